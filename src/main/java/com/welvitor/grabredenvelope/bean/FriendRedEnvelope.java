package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

/**
 * Serializable. Every field is a primitive or a String, so the whole object can be written without
 * further requirements.
 */
public class  FriendRedEnvelope implements Serializable
{




	/**
	 * id
	 */
	private int  id;

	/**
	 * 用户id
	 */
	private int  userId;

	/**
	 * 昵称
	 */
	private String  nickName;

	/**
	 * 钻
	 */
	private float  coin;

	/**
	 * 支付方式 1余额 2第三方支付
	 */
	private int  PayType;

	/**
	 * 祝福语
	 */
	private String  Wishies;

	/**
	 * 中奖次数(随机到什么个数的时候中奖)
	 */
	private double  envelopeTime;







	/**
	 * Empty public finalize; calling it has no effect.
	 */
	public void finalize() throws Throwable {

	}




	/**
	 * @return userId
	 */
	public int getuserId() {
		return userId;
	}

	/**
	 * @param newVal userId to set
	 */
	public void setuserId(int newVal) {
		userId = newVal;
	}



	/**
	 * @return coin
	 */
	public float getcoin() {
		return coin;
	}

	/**
	 * @param newVal coin to set
	 */
	public void setcoin(float newVal) {
		coin = newVal;
	}




	/**
	 * @return 支付方式
	 */
	public int getPayType() {
		return PayType;
	}

	/**
	 * @param newVal 支付方式 to set
	 */
	public void setPayType(int newVal) {
		PayType = newVal;
	}






	/**
	 * @return Wishies
	 */
	public String getWishies() {
		return Wishies;
	}

	/**
	 * @param newVal Wishies to set
	 */
	public void setWishies(String newVal) {
		Wishies = newVal;
	}








	/**
	 * @return envelopeTime
	 */
	public double getenvelopeTime() {
		return envelopeTime;
	}

	/**
	 * @param newVal envelopeTime to set
	 */
	public void setenvelopeTime(double newVal) {
		envelopeTime = newVal;
	}



	/**
	 * @return id
	 */
	public int getid() {
		return id;
	}

	/**
	 * @param newVal id to set
	 */
	public void setid(int newVal) {
		id = newVal;
	}



	/**
	 * @return  nickName
	 */
	public String getNickName() {
		// Spelled getNickName with a capital N, unlike getnickName in the other beans; callers
		// must use this spelling.
		return nickName;
	}

	/**
	 * @param newVal  nickName to set
	 */
	public void setNickName(String newVal) {
		nickName = newVal;
	}
}
