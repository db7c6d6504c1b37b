/*
 * Read-only holder of gold and money values, kept as strings with no setters.
 */
package com.welvitor.grabredenvelope.bean;

public class GoldAndMoney {

	private String gold;
	private String money;

	public String getGold() {
		return gold;
	}

	public String getMoney() {
		return money;
	}
}
