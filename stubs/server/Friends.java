// Stands in for the friends part of the app's server: friendships and requests, the friend graph, positions for "nearby", search, remarks and blacklists.
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friends {

	/** The deepest contact degree the app asks for (level 6). */
	private static final int MAX_DEGREE = 6;
	private static final Map<Integer, Set<Integer>> FRIENDS = new HashMap<>();
	/** Pending requests as "from:to". */
	private static final Set<String> REQUESTS = new HashSet<>();
	/** Remark names as "me:friend". */
	private static final Map<String, String> REMARKS = new HashMap<>();
	private static final Map<Integer, Set<Integer>> BLACK = new HashMap<>();
	/** Each user's last position: latitude, longitude, time in seconds. */
	private static final Map<Integer, double[]> POSITIONS = new HashMap<>();

	static void routes() {
		StubServer.route("/user/position", c -> {
			POSITIONS.put(c.user().getInt("id"), new double[] {Double.parseDouble(c.arg("lat")), Double.parseDouble(c.arg("lng")),
					System.currentTimeMillis() / 1000});
			return null;
		});

		StubServer.route("/user/near", c -> {
			int me = c.user().getInt("id");
			double[] here = POSITIONS.get(me);
			if (here == null) {
				throw new StubServer.Refused("请先定位");
			}
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject user : Accounts.USERS) {
				int id = user.getInt("id");
				int mode = Privacy.mode(id);
				if (id != me && POSITIONS.containsKey(id) && !blocked(me, id)
						&& (mode == 0 || mode == 2 && areFriends(me, id))) {
					near.add(user);
				}
			}
			near.sort(Comparator.comparingDouble(u -> distance(here, POSITIONS.get(u.getInt("id")))));
			JSONArray body = new JSONArray();
			for (JSONObject user : StubServer.page(near, c.arg("page"), StubServer.PAGE_SIZE)) {
				body.put(new JSONObject().put("id", user.get("id")).put("avator", user.get("avtor")).put("nickName", name(user))
						.put("personalWords", user.get("personalWords")).put("sex", user.get("sex"))
						.put("friend", areFriends(me, user.getInt("id"))));
			}
			return body;
		});

		StubServer.route("/user/search", c -> {
			String keyWord = c.arg("keyWord").trim();
			JSONObject user = Accounts.find(keyWord);
			if (user == null) {
				user = Accounts.byField("nickName", keyWord);
			}
			if (user == null) {
				return null;
			}
			return shortInfo(user).put("id", user.get("id"));
		});

		StubServer.route("/user/stranger", c -> profile(c.user(), other(c), false));

		StubServer.route("/friend/list", c -> {
			int me = c.user().getInt("id");
			int level = Integer.parseInt(c.arg("level"));
			List<JSONObject> users = new ArrayList<>();
			for (Map.Entry<Integer, Integer> reached : degrees(me).entrySet()) {
				if (reached.getValue() == level) {
					users.add(Accounts.byField("id", "" + reached.getKey()));
				}
			}
			JSONArray body = new JSONArray();
			for (JSONObject user : StubServer.page(users, c.arg("page"), StubServer.PAGE_SIZE)) {
				body.put(shortInfo(user).put("userId", user.get("id")).put("degree", level).put("markName", remark(me, user.getInt("id"))));
			}
			return body;
		});

		StubServer.route("/friend/search", c -> {
			int me = c.user().getInt("id");
			String keyWord = c.arg("keyWord").trim();
			JSONArray body = new JSONArray();
			for (Map.Entry<Integer, Integer> reached : degrees(me).entrySet()) {
				JSONObject user = Accounts.byField("id", "" + reached.getKey());
				if (user.getString("userName").contains(keyWord) || user.optString("nickName").contains(keyWord)
						|| REMARKS.getOrDefault(me + ":" + reached.getKey(), "").contains(keyWord)) {
					body.put(shortInfo(user).put("userId", user.get("id")).put("degree", reached.getValue()));
				}
			}
			return body;
		});

		StubServer.route("/friend/parent", c -> {
			int me = c.user().getInt("id");
			int target = other(c).getInt("id");
			Map<Integer, Integer> parents = new HashMap<>();
			ArrayDeque<Integer> queue = new ArrayDeque<>();
			parents.put(me, me);
			queue.add(me);
			while (!queue.isEmpty() && !parents.containsKey(target)) {
				int id = queue.poll();
				for (int friend : friendsOf(id)) {
					if (!parents.containsKey(friend)) {
						parents.put(friend, id);
						queue.add(friend);
					}
				}
			}
			List<Integer> chain = new ArrayList<>();
			for (Integer id = target; parents.containsKey(id) && chain.size() <= MAX_DEGREE + 1; id = parents.get(id)) {
				chain.add(id);
				if (id == me) {
					break;
				}
			}
			JSONArray body = new JSONArray();
			if (chain.contains(me)) {
				for (int i = 0; i < chain.size(); i++) {
					JSONObject user = Accounts.byField("id", "" + chain.get(i));
					body.put(shortInfo(user).put("userId", user.get("id")).put("degree", Math.max(chain.size() - 2 - i, 0)));
				}
			}
			return body;
		});

		StubServer.route("/friend/contacts", c -> {
			int me = c.user().getInt("id");
			Set<String> mobiles = new HashSet<>();
			for (String mobile : c.arg("mobiles").split(",")) {
				mobiles.add(mobile.replace(" ", "").replace("-", ""));
			}
			JSONArray body = new JSONArray();
			for (JSONObject user : Accounts.USERS) {
				if (user.getInt("id") != me && mobiles.contains(user.optString("mobile"))) {
					body.put(shortInfo(user).put("userID", user.get("id")).put("mobile", user.get("mobile"))
							.put("friend", areFriends(me, user.getInt("id"))));
				}
			}
			return body;
		});

		StubServer.route("/friend/add", c -> {
			JSONObject user = c.user();
			int me = user.getInt("id");
			int other = other(c).getInt("id");
			if (other == me) {
				throw new StubServer.Refused("不能加自己为好友哟");
			}
			if (areFriends(me, other)) {
				throw new StubServer.Refused("你们已经是好友了");
			}
			if (blocked(me, other)) {
				throw new StubServer.Refused("无法添加该用户");
			}
			if (!REQUESTS.add(me + ":" + other)) {
				throw new StubServer.Refused("已发送过好友申请，请等待对方同意");
			}
			Messages.add(other, user, 2, c.arg("message"), me);
			c.message = "申请成功";
			return null;
		});

		StubServer.route("/friend/info", c -> {
			JSONObject user = c.user();
			JSONObject friend = other(c);
			if (!areFriends(user.getInt("id"), friend.getInt("id"))) {
				throw new StubServer.Refused("你们还不是好友哦");
			}
			return profile(user, friend, true);
		});

		StubServer.route("/friend/eightimg", c -> {
			int userId = Integer.parseInt(c.arg("userId"));
			return Profile.album(userId == -1 ? c.user().getInt("id") : other(c).getInt("id"));
		});

		StubServer.route("/friend/remark", c -> {
			int me = c.user().getInt("id");
			int friend = other(c).getInt("id");
			if (!areFriends(me, friend)) {
				throw new StubServer.Refused("你们还不是好友哦");
			}
			REMARKS.put(me + ":" + friend, c.arg("remark").trim());
			c.message = "设置备注成功";
			return null;
		});

		StubServer.route("/friend/black", c -> {
			int me = c.user().getInt("id");
			int other = other(c).getInt("id");
			BLACK.computeIfAbsent(me, k -> new HashSet<>()).add(other);
			unfriend(me, other);
			c.message = "设置黑名单成功";
			return null;
		});

		StubServer.route("/friend/delete", c -> {
			int me = c.user().getInt("id");
			int other = other(c).getInt("id");
			if (!areFriends(me, other)) {
				throw new StubServer.Refused("你们还不是好友哦");
			}
			unfriend(me, other);
			c.message = "删除好友成功";
			return null;
		});
	}

	static boolean areFriends(int a, int b) {
		return friendsOf(a).contains(b);
	}

	/** Makes two users friends; their pending requests to each other are answered by it. */
	static void befriend(int a, int b) {
		FRIENDS.computeIfAbsent(a, k -> new HashSet<>()).add(b);
		FRIENDS.computeIfAbsent(b, k -> new HashSet<>()).add(a);
		REQUESTS.remove(a + ":" + b);
		REQUESTS.remove(b + ":" + a);
	}

	/** Whether either user has blacklisted the other. */
	static boolean blocked(int a, int b) {
		return BLACK.getOrDefault(a, Set.of()).contains(b) || BLACK.getOrDefault(b, Set.of()).contains(a);
	}

	static double[] position(int userId) {
		return POSITIONS.get(userId);
	}

	/** The distance in km between two positions (latitude, longitude first), to two decimals. */
	static double distance(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLng = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(12742 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
	}

	/** The name a user shows to others: the nick name, or the account name while it is unset. */
	static Object name(JSONObject user) {
		return user.isNull("nickName") ? user.get("userName") : user.get("nickName");
	}

	private static Set<Integer> friendsOf(int userId) {
		return FRIENDS.getOrDefault(userId, Set.of());
	}

	private static void unfriend(int a, int b) {
		friendsOf(a).remove(b);
		friendsOf(b).remove(a);
	}

	/** Everyone reached from a user through the friend graph, with degree 0 for friends up to MAX_DEGREE. */
	private static Map<Integer, Integer> degrees(int me) {
		Map<Integer, Integer> degrees = new LinkedHashMap<>();
		List<Integer> ring = List.of(me);
		Set<Integer> seen = new HashSet<>(ring);
		for (int degree = 0; degree <= MAX_DEGREE && !ring.isEmpty(); degree++) {
			List<Integer> next = new ArrayList<>();
			for (int id : ring) {
				for (int friend : friendsOf(id)) {
					if (seen.add(friend)) {
						next.add(friend);
						degrees.put(friend, degree);
					}
				}
			}
			ring = next;
		}
		return degrees;
	}

	private static JSONObject other(StubServer.Call c) {
		JSONObject user = Accounts.byField("id", c.arg("userId"));
		if (user == null) {
			throw new StubServer.Refused("用户不存在");
		}
		return user;
	}

	private static Object remark(int me, int friend) {
		return REMARKS.containsKey(me + ":" + friend) ? REMARKS.get(me + ":" + friend) : JSONObject.NULL;
	}

	private static JSONObject shortInfo(JSONObject user) {
		return new JSONObject().put("nickName", name(user)).put("personal_words", user.get("personalWords")).put("avator", user.get("avtor"));
	}

	/** A user's card as another user sees it; a friend's also holds the profile fields. */
	private static JSONObject profile(JSONObject viewer, JSONObject user, boolean friend) {
		int id = user.getInt("id");
		double[] here = POSITIONS.get(viewer.getInt("id"));
		double[] there = POSITIONS.get(id);
		JSONObject card = shortInfo(user).put("id", id).put("album", Moods.photos(id, viewer.getInt("id")))
				.put("active_time", there == null ? 0 : (long) there[2]).put("distance", here == null || there == null ? 0 : distance(here, there))
				.put("userName", user.get("userName")).put("mobile", user.get("mobile")).put("markName", remark(viewer.getInt("id"), id))
				.put("sex", user.get("sex")).put("lat", there == null ? 0 : there[0]).put("lng", there == null ? 0 : there[1])
				.put("poiName", Moods.lastPlace(id));
		if (friend) {
			for (String field : new String[] {"provinceId", "cityId", "district", "email", "qq", "weixin", "descs", "hobby", "birthday"}) {
				card.put(field, user.get(field));
			}
			card.put("affection", user.optInt("affection"));
		}
		return card;
	}
}
