// Stands in for the account part of the app's server: users, registration, login, SMS and e-mail codes.
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Accounts {

	/** The profile fields a user sets, each with its value while unset. */
	static final Map<String, Object> PROFILE = new LinkedHashMap<>();
	static final List<JSONObject> USERS = new ArrayList<>();
	private static final Map<String, String> MOBILE_CODES = new HashMap<>();
	private static int nextId = 1;

	static {
		for (String field : new String[] {"nickName", "avtor", "mobile", "email", "personalWords", "qq", "weixin", "descs", "affection", "hobby"}) {
			PROFILE.put(field, JSONObject.NULL);
		}
		for (String field : new String[] {"sex", "provinceId", "cityId", "district", "birthday"}) {
			PROFILE.put(field, 0);
		}
	}

	static void routes() throws Exception {
		try (InputStream in = Accounts.class.getResourceAsStream("/accounts.json")) {
			JSONArray seed = new JSONObject(new JSONTokener(in)).getJSONArray("users");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject fields = seed.getJSONObject(i);
				JSONObject user = create(fields.getString("userName"), fields.getString("password"), fields, null);
				for (String key : fields.keySet()) {
					user.put(key, fields.get(key));
				}
			}
		}

		StubServer.route("/user/login", c -> {
			JSONObject user = find(c.arg("userName"));
			if (user == null || !user.getString("password").equals(c.arg("password"))) {
				throw new StubServer.Refused("用户名或密码错误");
			}
			c.session(true).user = user;
			c.message = "登录成功";
			return info(user);
		});

		StubServer.route("/user/checkusername", c -> {
			if (find(c.arg("userName")) != null) {
				throw new StubServer.Refused("该账号已被注册");
			}
			c.message = "该账号可以注册";
			return null;
		});

		StubServer.route("/user/getmobilecode", c -> {
			String mobile = c.arg("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw new StubServer.Refused("手机号格式不正确");
			}
			String code = StubServer.randomCode(6);
			MOBILE_CODES.put(mobile, code);
			// No SMS is sent here; the code is only written to the server log.
			StubServer.log("SMS code for " + mobile + ": " + code);
			c.message = "验证码已发送";
			return null;
		});

		StubServer.route("/user/phoneregister", c -> {
			JSONObject body = c.body();
			String mobile = body.getString("mobile");
			if (!body.getString("code").equals(MOBILE_CODES.get(mobile))) {
				throw new StubServer.Refused("验证码错误");
			}
			if (find(mobile) != null) {
				throw new StubServer.Refused("该手机号已注册");
			}
			JSONObject inviter = byField("inviteCode", body.getString("inviteCode"));
			if (inviter == null) {
				throw new StubServer.Refused("邀请码无效");
			}
			MOBILE_CODES.remove(mobile);
			JSONObject user = create(mobile, body.getString("password"), new JSONObject().put("mobile", mobile), inviter);
			user.put("mobileBound", true);
			c.message = "注册成功";
			return info(user);
		});

		StubServer.route("/user/register", c -> {
			JSONObject body = c.body();
			String userName = body.getString("userName");
			if (find(userName) != null) {
				throw new StubServer.Refused("该账号已被注册");
			}
			String inviteCode = body.optString("inviteCode");
			JSONObject inviter = byField("inviteCode", inviteCode);
			if (!inviteCode.isEmpty() && inviter == null) {
				throw new StubServer.Refused("邀请码无效");
			}
			c.message = "注册成功";
			return info(create(userName, body.getString("password"), body, inviter));
		});

		StubServer.route("/user/getemailcode", c -> {
			String email = c.arg("email");
			if (byField("email", email) == null) {
				throw new StubServer.Refused("该邮箱未绑定账号");
			}
			String code = StubServer.randomCode(6);
			StubServer.Session session = c.session(true);
			session.values.put("email", email);
			session.values.put("emailCode", code);
			// Likewise no mail is sent; the code is only logged and kept in the caller's session.
			StubServer.log("E-mail code for " + email + ": " + code);
			c.message = "验证码已发送至邮箱";
			return null;
		});

		StubServer.route("/user/emailresetpassword", c -> {
			StubServer.Session session = c.session(false);
			if (session == null || !c.arg("code").equals(session.values.get("emailCode"))) {
				throw new StubServer.Refused("验证码错误");
			}
			byField("email", (String) session.values.get("email")).put("password", c.arg("password"));
			session.values.remove("emailCode");
			c.message = "密码重置成功";
			return null;
		});

		StubServer.route("/user/info", c -> info(c.user()));
	}

	/** A new user with the given profile fields; the inviter, if any, becomes its parent. */
	static JSONObject create(String userName, String password, JSONObject fields, JSONObject inviter) {
		JSONObject user = new JSONObject().put("id", nextId++).put("userName", userName).put("password", password);
		for (Map.Entry<String, Object> field : PROFILE.entrySet()) {
			user.put(field.getKey(), fields.has(field.getKey()) ? fields.get(field.getKey()) : field.getValue());
		}
		String inviteCode;
		do {
			inviteCode = StubServer.randomCode(6);
		} while (byField("inviteCode", inviteCode) != null);
		user.put("mobileBound", false).put("emailBound", false).put("groupid", 1).put("inviteCode", inviteCode)
				.put("inviterId", inviter == null ? JSONObject.NULL : inviter.get("id"));
		USERS.add(user);
		return user;
	}

	/** The user whose account name or mobile number this is. */
	static JSONObject find(String name) {
		JSONObject user = byField("userName", name);
		return user != null ? user : byField("mobile", name);
	}

	static JSONObject byField(String field, String value) {
		for (JSONObject user : USERS) {
			if (!value.isEmpty() && value.equals(user.optString(field))) {
				return user;
			}
		}
		return null;
	}

	/** The user as the app reads it: every field but the password and the inviter. */
	static JSONObject info(JSONObject user) {
		JSONObject info = new JSONObject(user, JSONObject.getNames(user));
		info.remove("password");
		info.remove("inviterId");
		return info;
	}
}
