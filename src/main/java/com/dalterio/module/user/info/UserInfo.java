/*
 * Plain mutable holder for a user's uid, token, sid, nickname and phone. Every field starts as
 * null and is read or written only through its getter and setter, with no checks.
 */
package com.dalterio.module.user.info;

/**
 * 用户信息实体
 */

public class UserInfo{
	private String uid;
	private String token;
	private String sid;
	private String nickname;
	private String phone;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}


}
