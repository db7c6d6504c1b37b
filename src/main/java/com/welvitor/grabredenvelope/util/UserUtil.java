/*
 * Reads the current user from the in-memory Common.USER and from persisted user info, tells
 * whether an id is the current user or in the loaded friend list, and logs out. It also maps
 * province, city and district ids to names and back through XML files in assets. Each lookup
 * parses its file again with XmlParserHandler and uses the ordered name list it returns; a name's
 * position plus one is its id. Nothing is cached, so every call pays for a full parse.
 */
package com.welvitor.grabredenvelope.util;

import android.content.Context;
import android.content.Intent;

import com.welvitor.grabredenvelope.activity.HelloPage;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.PersistenceKey;
import com.welvitor.grabredenvelope.service.XmlParserHandler;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 类说明：当前用户与省市区查询
 */
public class UserUtil {

	public static boolean isLoginSuccess(Context context) {
		// Logged in means a cookie is held in memory; a stored name and password alone don't
		// count.
		return Common.USER.getCookie() != null;
	}

	public static String getUserName(Context context) {
		return Common.getUserInfoString(context, PersistenceKey.USER_NAME, "");
	}

	public static String getPassword(Context context) {
		return Common.getUserInfoString(context, PersistenceKey.PASS_WORD, "");
	}

	public static int getUserId(Context context) {
		return Common.USER.getid();
	}

	public static String getNickName(Context context) {
		return String.valueOf(Common.USER.getnickName());
	}

	public static boolean isMySelf(int userId, Context context) {
		return userId == getUserId(context);
	}

	public static boolean isFriend(int userId) {
		// A linear scan of the static friend list, so the answer depends on what MainActivity has
		// put into that list so far.
		for (int i = 0; i < MainActivity.listMyFriend.size(); i++) {
			if (MainActivity.listMyFriend.get(i).getid() == userId) {
				return true;
			}
		}
		return false;
	}

	public static void logout(Context context) {
		// Both the persisted login and the in-memory user are cleared, so neither a saved login
		// nor the current session survives.
		Common.saveUserInfo(context, PersistenceKey.USER_NAME, "");
		Common.saveUserInfo(context, PersistenceKey.PASS_WORD, "");
		Common.USER.cleanUserInfo();
		// NEW_TASK together with CLEAR_TASK drops every activity in the task and leaves HelloPage
		// as its only screen; the NEW_TASK flag also lets a non-Activity context start it.
		context.startActivity(new Intent(context, HelloPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	public static String searchProvince(int id, Context context) {
		return searchName("province_data.xml", id, context);
	}

	public static String searchCity(int id, Context context) {
		return searchName("city_data.xml", id, context);
	}

	public static String searchDistricts(int id, Context context) {
		return searchName("district_data.xml", id, context);
	}

	public static int searchProvinceId(String name, Context context) {
		// indexOf gives -1 for an unknown name, so 0 means not found. A repeated name maps to the
		// id of its first entry; for example, the third entry gives 3.
		return getNames("province_data.xml", context).indexOf(name) + 1;
	}

	public static int searchCityId(String name, Context context) {
		return getNames("city_data.xml", context).indexOf(name) + 1;
	}

	public static int searchDistrictsId(String name, Context context) {
		return getNames("district_data.xml", context).indexOf(name) + 1;
	}

	// 文件中ID从1连续编号，名称列表第id-1项即为该ID
	private static String searchName(String file, int id, Context context) {
		List<String> names = getNames(file, context);
		// Ids out of range, 0 and negatives included, give "" rather than an exception; id 1
		// returns names.get(0).
		return id >= 1 && id <= names.size() ? names.get(id - 1) : "";
	}

	private static List<String> getNames(String file, Context context) {
		XmlParserHandler handler = new XmlParserHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(context.getAssets().open(file), handler);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<String>();
		}
		return handler.getDataList();
	}
}
