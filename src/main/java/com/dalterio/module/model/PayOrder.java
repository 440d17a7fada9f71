package com.dalterio.module.model;

/**
 * 实名认证信息（real_name、id_number、age）
 */
public class PayOrder {

    //真实姓名
    public String realName;

    //身份证号
    public String idNumber;

    //年龄
    public String age;
}
