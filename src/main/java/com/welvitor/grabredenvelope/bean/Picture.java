/*
 * One picture entry: a url string and an int sortNum, each with a plain getter and setter.
 */
package com.welvitor.grabredenvelope.bean;

public class Picture {

	private int sortNum;
	private String url;

	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
