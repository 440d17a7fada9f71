/*
 * Plain data holder with three public string fields and no behaviour.
 */
package com.dalterio.module.model;

/**
 * 绑定信息（手机、邮箱、实名），未绑定的字段为 null
 */
public class BindInfo {

    public String mobile;

    public String email;

    public String id;

}
