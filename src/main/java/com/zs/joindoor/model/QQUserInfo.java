package com.zs.joindoor.model;

/**
 * A QQ user's profile as far as it is read: the nickname.
 */
public class QQUserInfo {
	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
