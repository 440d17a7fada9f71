/*
 * Plain data holder for avatar and nickname strings, no behaviour.
 */
package com.dalterio.module.model;

/**
 * 用户中心基本信息：头像、昵称
 */
public class ShareItem {

    public String avatar;

    public String nickname;

}
