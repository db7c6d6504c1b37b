/*
 * Short user record for lists: id, avatar, nickname, personal words, sex and a friend flag, each
 * with a plain getter and setter.
 */
package com.welvitor.grabredenvelope.bean;

public class UsersShortInfo {

	private int id;
	private String avator;
	private String nickName;
	private String personalWords;
	private int sex;
	private boolean isFriend;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPersonalWords() {
		return personalWords;
	}

	public void setPersonalWords(String personalWords) {
		this.personalWords = personalWords;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * The boolean getter is named getIsFriend, mirroring the setter, rather than taking the
	 * isFriend form.
	 */
	public boolean getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
}
