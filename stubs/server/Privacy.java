// Stands in for the privacy part of the app's server: privacy mode, the price and fields of paid privacy, and who paid it.
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Privacy {

	/** The fields a friend sees once the price is paid. */
	private static final String[] FIELDS = {"mobile", "sex", "location", "email", "birthday", "qq", "weixin", "affection"};
	/** Each user's mode: 0 seen by all, 1 not in nearby, 2 friends only, 3 hidden from all. */
	private static final Map<Integer, Integer> MODES = new HashMap<>();

	/** 0 seen by all, 1 not in nearby lists, 2 seen by friends only, 3 hidden from all. */
	static int mode(int userId) {
		return MODES.getOrDefault(userId, 0);
	}
	private static final Map<Integer, JSONObject> SETTINGS = new HashMap<>();
	/** "payer:owner" for each payment made to see more. */
	private static final Set<String> PAID = new HashSet<>();

	static void routes() {
		StubServer.route("/privacy/mode", c -> MODES.getOrDefault(c.user().getInt("id"), 0));

		StubServer.route("/privacy/setmode", c -> {
			int mode = Integer.parseInt(c.arg("mode"));
			if (mode < 0 || mode > 3) {
				throw new StubServer.Refused("隐私模式不正确");
			}
			MODES.put(c.user().getInt("id"), mode);
			c.message = "设置成功";
			return null;
		});

		StubServer.route("/privacy/money", c -> settings(c.user().getInt("id")));

		StubServer.route("/privacy/setmoney", c -> {
			JSONObject body = c.body();
			double redCoin = body.getDouble("redCoin");
			if (redCoin < 0 || redCoin > 10) {
				throw new StubServer.Refused("隐私费用须在0到10红钻之间");
			}
			JSONObject settings = settings(c.user().getInt("id")).put("redCoin", redCoin);
			for (String field : FIELDS) {
				settings.put(field, body.optBoolean(field, settings.getBoolean(field)));
			}
			c.message = "设置成功";
			return null;
		});

		StubServer.route("/privacy/friend", c -> {
			int userId = Integer.parseInt(c.arg("userId"));
			if (Accounts.byField("id", "" + userId) == null) {
				throw new StubServer.Refused("用户不存在");
			}
			return new JSONObject().put("privacy", settings(userId)).put("visible", MODES.getOrDefault(userId, 0));
		});

		StubServer.route("/privacy/issended", c -> PAID.contains(c.user().getInt("id") + ":" + c.arg("userId")));

		StubServer.route("/privacy/pay", c -> {
			JSONObject user = c.user();
			JSONObject body = c.body();
			int userId = body.getInt("userId");
			if (!Friends.areFriends(user.getInt("id"), userId)) {
				throw new StubServer.Refused("你们还不是好友哦");
			}
			Envelopes.send(user, c.arg("payPassword"), userId, settings(userId).getDouble("redCoin"), 1, body.getString("wishies"));
			PAID.add(user.getInt("id") + ":" + userId);
			c.message = "发红包成功";
			return null;
		});
	}

	/** A user's paid-privacy price and fields; at first free and showing none. */
	private static JSONObject settings(int userId) {
		return SETTINGS.computeIfAbsent(userId, k -> {
			JSONObject settings = new JSONObject().put("redCoin", 0);
			for (String field : FIELDS) {
				settings.put(field, false);
			}
			return settings;
		});
	}
}
