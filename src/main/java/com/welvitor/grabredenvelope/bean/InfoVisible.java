/*
 * Lists profile visibility levels, each with a display name and a code from 0 to 3; the
 * constructor takes the name first and the code second.
 */
package com.welvitor.grabredenvelope.bean;

public enum InfoVisible {

	ALL("所有人可见", 0), RECHARGE("不出现在附近", 1), SENDRED("仅好友可", 2), RECEIVERED(
			"屏蔽所有人", 3);

	private int Code;
	private String Name;

	public String getName() {
		return Name;
	}

	public int getCode() {
		return Code;
	}

	InfoVisible(String errMessage, int errID) {
		this.Code = errID;
		this.Name = errMessage;
	}

}
