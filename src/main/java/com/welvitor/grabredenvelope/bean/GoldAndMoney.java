package com.welvitor.grabredenvelope.bean;

public class GoldAndMoney {

	private String gold;
	private String money;

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
