package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

/**
 * Serializable, which GrapResult needs because it serializes a GrapInfo inside itself.
 */
public class GrapInfo implements Serializable {



	private int id;

	private int userId;

	private String nickName;

	private String title;

	private int poolRedEvenlopeId;

	/**
	 * A float, so text built from it shows a decimal point: 3 prints as 3.0.
	 */
	private float coin;

	private int coinType;

	/**
	 * Seconds since the epoch; the record adapter appends "000" to get milliseconds. An int holds
	 * at most 2147483647 seconds.
	 */
	private int grapTime;




	public void finalize() throws Throwable {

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
	 * @return nickName
	 */
	public String getnickName() {
		return nickName;
	}

	/**
	 * @param newVal nickName to set
	 */
	public void setnickName(String newVal) {
		nickName = newVal;
	}





	/**
	 * @return title
	 */
	public String gettitle() {
		return title;
	}

	/**
	 * @param newVal title to set
	 */
	public void settitle(String newVal) {
		title = newVal;
	}






	/**
	 * @return poolRedEvenlopeId
	 */
	public int getpoolRedEvenlopeId() {
		return poolRedEvenlopeId;
	}

	/**
	 * @param newVal poolRedEvenlopeId to set
	 */
	public void setpoolRedEvenlopeId(int newVal) {
		poolRedEvenlopeId = newVal;
	}





	/**
	 * @return 获得的钻
	 */
	public float getcoin() {
		return coin;
	}

	/**
	 * @param newVal 获得的钻 to set
	 */
	public void setcoin(float newVal) {
		coin = newVal;
	}






	/**
	 * @return 获得的类型:1红钻，2金币
	 */
	public int getcoinType() {
		return coinType;
	}

	/**
	 * @param newVal 获得的类型 to set
	 */
	public void setcoinType(int newVal) {
		coinType = newVal;
	}





	/**
	 * @return grapTime
	 */
	public int getgrapTime() {
		return grapTime;
	}

	/**
	 * @param newVal grapTime to set
	 */
	public void setgrapTime(int newVal) {
		grapTime = newVal;
	}


}
