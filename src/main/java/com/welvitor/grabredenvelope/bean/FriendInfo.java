package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, and the album is written along with it. Every Photo in album must therefore be
 * serializable too, or writing the object throws NotSerializableException.
 */
public class FriendInfo implements Serializable {

	/**
	 * 好友信息
	 */
	/**
	 * 好友id
	 */
	private int id;

	/**
	 * 红包备注名
	 */
	private String markName;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 昵称
	 */
	private String nickName;

	/**
	 * 头像
	 */
	private String avator;

	/**
	 * 相册
	 */
	private List<Photo> album;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * 距离
	 */
	private float distance;

	/**
	 * 用户活动时间(抢红包,个人信息修改等操作行为产生时更新) 10位数时间戳
	 */
	private long active_time;

	/**
	 * 个性签名
	 */
	private String personal_words;

	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * 地区id
	 */
	private int district;

	/**
	 * 城市id
	 */
	private int cityId;

	/**
	 * 省id
	 */
	private int provinceId;

	/**
	 * 性别:1男,2女，3保密(默认)
	 */
	private int sex;

	/**
	 * 用户经度
	 */
	private float lng;

	/**
	 * 用户纬度
	 */
	private float lat;


	private String poiName;

	/**
	 * 生日
	 */
	private String birthday;

	/**
	 * 学历:1高中,2大专,3本科,4硕士,5博士,6其他
	 */
	private int degree;

	/**
	 * 是否被选中
	 */
	private boolean isSelect;





    private String qq;

    private String weixin;

    private String descs;

    /**
     * An Integer rather than an int, so it can be null when unset; unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer affection;

    private String hobby;

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        // Trims leading and trailing whitespace and keeps null as null. "  abc " becomes "abc",
        // and an all-blank value becomes an empty string.
        this.qq = qq == null ? null : qq.trim();
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin == null ? null : weixin.trim();
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs == null ? null : descs.trim();
    }

    public Integer getAffection() {
        return affection;
    }

    public void setAffection(Integer affection) {
        this.affection = affection;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby == null ? null : hobby.trim();
    }





	/**
	 * Empty override that makes finalize public; calling it has no effect.
	 */
	@Override
	public void finalize() throws Throwable {

	}

	/**
	 * @return email
	 */
	public String getemail() {
		return email;
	}

	/**
	 * @param newVal
	 *            email to set
	 */
	public void setemail(String newVal) {
		// Unlike the trimming setters, this setter and the other newVal setters store the value
		// exactly as given, surrounding spaces included.
		email = newVal;
	}


	/**
	 * @return id
	 */
	public int getid() {
		return id;
	}

	/**
	 * @param newVal
	 *            id to set
	 */
	public void setid(int newVal) {
		id = newVal;
	}

	/**
	 * @return nickName
	 */
	public String getnickName() {
		return nickName;
	}

	/**
	 * @param newVal
	 *            nickName to set
	 */
	public void setnickName(String newVal) {
		nickName = newVal;
	}

	/**
	 * @return userName
	 */
	public String getuserName() {
		return userName;
	}

	/**
	 * @param newVal
	 *            userName to set
	 */
	public void setuserName(String newVal) {
		userName = newVal;
	}

	/**
	 * @return avator
	 */
	public String getavator() {
		return avator;
	}

	/**
	 * @param newVal
	 *            avator to set
	 */
	public void setavator(String newVal) {
		avator = newVal;
	}

	/**
	 * @return IsSelect
	 */
	public boolean getIsSelect() {
		// False until set. The friend picker reads and flips this flag to draw each row's check
		// box.
		return isSelect;
	}

	/**
	 * @param newVal
	 *            isSelect to set
	 */
	public void setIsSelect(boolean newVal) {
		isSelect = newVal;
	}

	/**
	 * @return album
	 */
	public List<Photo> getalbum() {
		return album;
	}

	/**
	 * @param newVal
	 *            album to set
	 */
	public void setalbum(List<Photo> newVal) {
		album = newVal;
	}

	/**
	 * @return distance
	 */
	public float getdistance() {
		return distance;
	}

	/**
	 * @param newVal
	 *            distance to set
	 */
	public void setdistance(float newVal) {
		distance = newVal;
	}

	/**
	 * @return active_time
	 */
	public long getactive_time() {
		// Multiply by 1000 before passing this to anything that takes milliseconds, for example
		// 1400000000 to 1400000000000.
		return active_time;
	}

	/**
	 * @param newVal
	 *            active_time to set
	 */
	public void setactive_time(long newVal) {
		active_time = newVal;
	}

	/**
	 * @return personal_words
	 */
	public String getpersonal_words() {
		return personal_words;
	}

	/**
	 * @param newVal
	 *            personal_words to set
	 */
	public void setpersonal_words(String newVal) {
		personal_words = newVal;
	}

	/**
	 * @return mobile
	 */
	public String getmobile() {
		return mobile;
	}

	/**
	 * @param newVal
	 *            mobile to set
	 */
	public void setmobile(String newVal) {
		mobile = newVal;
	}

	/**
	 * @return markName
	 */
	public String getmarkName() {
		return markName;
	}

	/**
	 * @param newVal
	 *            markName to set
	 */
	public void setmarkName(String newVal) {
		markName = newVal;
	}

	/**
	 * @return 性别
	 */
	public int getsex() {
		return sex;
	}

	/**
	 * @param newVal
	 *            性别 to set
	 */
	public void setsex(int newVal) {
		sex = newVal;
	}

	/**
	 * @return lng
	 */
	public float getlng() {
		return lng;
	}

	/**
	 * @param newVal
	 *            lng to set
	 */
	public void setlng(float newVal) {
		lng = newVal;
	}

	/**
	 * @return lat
	 */
	public float getlat() {
		return lat;
	}

	/**
	 * @param newVal
	 *            lat to set
	 */
	public void setlat(float newVal) {
		lat = newVal;
	}

	/**
	 * @return poiName
	 */
	public String getpoiName() {
		return poiName;
	}

	/**
	 * @param newVal
	 *            poiName to set
	 */
	public void setpoiName(String newVal) {
		poiName = newVal;
	}

	/**
	 * @param newVal
	 *            provinceId to set
	 */
	public void setprovinceId(int newVal) {
		provinceId = newVal;
	}

	/**
	 * @return provinceId
	 */
	public int getprovinceId() {
		return provinceId;
	}

	/**
	 * @return cityId
	 */
	public int getcityId() {
		return cityId;
	}

	/**
	 * @param newVal
	 *            cityId to set
	 */
	public void setcityId(int newVal) {
		cityId = newVal;
	}

	/**
	 * @return district
	 */
	public int getdistrict() {
		return district;
	}

	/**
	 * @param newVal
	 *            district to set
	 */
	public void setdistrict(int newVal) {
		district = newVal;
	}

	/**
	 * @return birthday
	 */
	public String getbirthday() {
		return birthday;
	}

	/**
	 * @param birthday
	 *            birthday to set
	 */
	public void setbirthday(String birthday) {
		  // Trimmed like qq and hobby, so null stays null and blank input becomes an empty string.
		  this.birthday = birthday == null ? null : birthday.trim();
	}

	/**
	 * @return degree
	 */
	public int getdegree() {
		return degree;
	}

	/**
	 * @param newVal
	 *            degree to set
	 */
	public void setdegree(int newVal) {
		degree = newVal;
	}

}
