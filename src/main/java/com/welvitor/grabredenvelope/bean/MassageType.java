/*
 * Names two message kinds, red envelope and add-friend, with codes 1 and 2; the constructor takes
 * the name first.
 */
package com.welvitor.grabredenvelope.bean;

public enum MassageType {

	REDENVELOPE("红包消息", 1), ADDFRIEND("添加好友消息", 2);

	private int Code;
	private String Name;

	public String getName() {
		return Name;
	}

	public int getCode() {
		return Code;
	}

	MassageType(String errMessage, int errID) {
		this.Code = errID;
		this.Name = errMessage;
	}

}
