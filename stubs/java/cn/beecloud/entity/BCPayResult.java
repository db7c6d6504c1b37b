// Stand-in for the BeeCloud payment SDK: the outcome of a payment, "SUCCESS", "CANCEL" or "FAIL".
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {

	private String result;
	private String id;

	public BCPayResult(String result, String id) {
		this.result = result;
		this.id = id;
	}

	public String getResult() {
		return result;
	}

	public String getId() {
		return id;
	}
}
