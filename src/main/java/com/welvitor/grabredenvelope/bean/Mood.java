/*
 * Data holder for one posted mood: author id, nickname and avatar, text, distance, posting time,
 * and lists of photos, likes and comments. Scalar accessors keep the field's own spelling after
 * get or set (getid, setadd_time), while distance and the lists use the capitalised form. The list
 * setters keep the caller's list object itself, so later changes to that list show through the
 * getters.
 */
package com.welvitor.grabredenvelope.bean;

import java.util.List;

public class Mood {

	private int id;
	private int userId;
	private String nickName;
	private String content;
	private float distance;
	private long add_time;
	private String avator;
	private List<Photo> photos;
	private List<Likes> likes;
	private List<Comment> comments;

	public int getid() {
		return id;
	}

	public void setid(int newVal) {
		id = newVal;
	}

	public int getuserId() {
		return userId;
	}

	public void setuserId(int newVal) {
		userId = newVal;
	}

	public String getnickName() {
		return nickName;
	}

	public void setnickName(String newVal) {
		nickName = newVal;
	}

	public String getcontent() {
		return content;
	}

	public void setcontent(String newVal) {
		content = newVal;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public long getadd_time() {
		return add_time;
	}

	public void setadd_time(long newVal) {
		add_time = newVal;
	}

	public String getavator() {
		return avator;
	}

	public void setavator(String newVal) {
		avator = newVal;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public List<Likes> getLikes() {
		return likes;
	}

	public void setLikes(List<Likes> likes) {
		this.likes = likes;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
