// Stands in for the moods part of the app's server: moods with photos, a place and an audience, likes, comments and replies, and photo uploads.
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Moods {

	/** How far "nearby" moods reach, in km. */
	private static final double NEAR_KM = 50;
	/** Every mood, oldest first; permissionType 0 public, 1 private, 2 whitelist only, 3 all but the blacklist. */
	private static final List<JSONObject> MOODS = new ArrayList<>();
	private static int nextId = 1;

	static void routes() {
		StubServer.route("/mood/friends", c -> {
			int me = c.user().getInt("id");
			return list(c, m -> Friends.areFriends(me, m.getInt("userId")) && visible(m, me), Friends.position(me));
		});

		StubServer.route("/mood/mine", c -> {
			int me = c.user().getInt("id");
			return list(c, m -> m.getInt("userId") == me, Friends.position(me));
		});

		StubServer.route("/mood/user", c -> {
			int me = c.user().getInt("id");
			int userId = Integer.parseInt(c.arg("userId"));
			return list(c, m -> m.getInt("userId") == userId && visible(m, me), Friends.position(me));
		});

		StubServer.route("/mood/near", c -> {
			int me = c.user().getInt("id");
			double[] here = {Double.parseDouble(c.arg("lat")), Double.parseDouble(c.arg("lng"))};
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject mood : MOODS) {
				if (placed(mood) && visible(mood, me) && Friends.distance(here, place(mood)) <= NEAR_KM) {
					near.add(mood);
				}
			}
			near.sort(Comparator.comparingDouble(m -> Friends.distance(here, place(m))));
			return render(StubServer.page(near, c.arg("page"), StubServer.PAGE_SIZE), here);
		});

		StubServer.route("/mood/like", c -> {
			int me = c.user().getInt("id");
			JSONObject mood = find(Integer.parseInt(c.arg("moodId")), me);
			JSONArray likes = mood.getJSONArray("likes");
			for (int i = 0; i < likes.length(); i++) {
				if (likes.getJSONObject(i).getInt("userId") == me) {
					likes.remove(i);
					c.message = "已取消点钻";
					return null;
				}
			}
			likes.put(new JSONObject().put("id", nextId++).put("userId", me).put("moodId", mood.get("id")).put("add_time", now()));
			c.message = "点钻成功";
			return null;
		});

		StubServer.route("/mood/comment", c -> {
			int me = c.user().getInt("id");
			JSONObject body = c.body();
			JSONObject mood = find(body.getInt("moodId"), me);
			String content = body.optString("content").trim();
			if (content.isEmpty()) {
				throw new StubServer.Refused("请输入评论内容");
			}
			int replyUserId = body.optInt("replyUserId");
			if (replyUserId != 0 && Accounts.byField("id", "" + replyUserId) == null) {
				throw new StubServer.Refused("回复的用户不存在");
			}
			mood.getJSONArray("comments").put(new JSONObject().put("id", nextId++).put("userId", me).put("moodId", mood.get("id"))
					.put("add_time", now()).put("replyUserId", replyUserId == 0 ? JSONObject.NULL : replyUserId).put("content", content));
			c.message = "评论成功";
			return null;
		});

		StubServer.route("/mood/delete", c -> {
			JSONObject mood = find(Integer.parseInt(c.arg("id")), c.user().getInt("id"));
			if (mood.getInt("userId") != c.user().getInt("id")) {
				throw new StubServer.Refused("只能删除自己的动态");
			}
			MOODS.remove(mood);
			c.message = "删除成功";
			return null;
		});

		StubServer.route("/mood/submit", c -> {
			JSONObject body = c.body();
			JSONObject permission = body.getJSONObject("perMission");
			int type = permission.getInt("permissionType");
			String content = body.getString("content").trim();
			JSONArray photos = body.getJSONArray("photos");
			if (content.isEmpty()) {
				throw new StubServer.Refused("请输入分享内容");
			}
			if (type < 0 || type > 3 || photos.length() > 3) {
				throw new StubServer.Refused("动态内容不正确");
			}
			int id = nextId++;
			JSONArray pictures = new JSONArray();
			for (int i = 0; i < photos.length(); i++) {
				pictures.put(new JSONObject().put("id", nextId++).put("userId", c.user().get("id")).put("moodId", id).put("url", photos.getString(i)));
			}
			MOODS.add(new JSONObject().put("id", id).put("userId", c.user().get("id")).put("content", content).put("add_time", now())
					.put("lat", body.optDouble("lat", 0)).put("lng", body.optDouble("lng", 0)).put("poiName", body.optString("poiName"))
					.put("permissionType", type).put("whiteList", permission.optJSONArray("whiteList", new JSONArray()))
					.put("blackList", permission.optJSONArray("blackList", new JSONArray()))
					.put("photos", pictures).put("likes", new JSONArray()).put("comments", new JSONArray()));
			c.message = "发布成功";
			return null;
		});

		StubServer.route("/user/uploadphoto", c -> {
			JSONObject user = c.user();
			String contentType = c.exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			String data;
			try (InputStream in = c.exchange.getRequestBody()) {
				data = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			}
			String type = null;
			String path = null;
			Pattern header = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*?(\\.\\w+)?\")?");
			for (String part : data.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = header.matcher(split < 0 ? "" : part.substring(0, split));
				if (name.find()) {
					String value = part.substring(split + 4, part.length() - 2);
					if (name.group(2) == null && name.group(1).equals("type")) {
						type = value;
					} else if (name.group(2) != null && !value.isEmpty()) {
						path = StubServer.storeUpload(value.getBytes(StandardCharsets.ISO_8859_1), name.group(3) == null ? "jpg" : name.group(3).substring(1));
					}
				}
			}
			if (path == null || !"1".equals(type) && !"2".equals(type)) {
				throw new StubServer.Refused("图片上传失败");
			}
			if (type.equals("1")) {
				Profile.avatarUploaded(user, path);
			}
			c.message = "上传成功";
			return path;
		});
	}

	/** The photos of a user's moods that the viewer may see, newest first, with their times. */
	static JSONArray photos(int userId, int viewer) {
		JSONArray photos = new JSONArray();
		for (int i = MOODS.size() - 1; i >= 0; i--) {
			JSONObject mood = MOODS.get(i);
			if (mood.getInt("userId") == userId && visible(mood, viewer)) {
				for (Object photo : mood.getJSONArray("photos")) {
					photos.put(new JSONObject(((JSONObject) photo).toMap()).put("add_time", mood.get("add_time")));
				}
			}
		}
		return photos;
	}

	/** The place of a user's latest mood that names one, or "". */
	static String lastPlace(int userId) {
		for (int i = MOODS.size() - 1; i >= 0; i--) {
			if (MOODS.get(i).getInt("userId") == userId && !MOODS.get(i).getString("poiName").isEmpty()) {
				return MOODS.get(i).getString("poiName");
			}
		}
		return "";
	}

	private static boolean visible(JSONObject mood, int viewer) {
		int owner = mood.getInt("userId");
		if (owner == viewer) {
			return true;
		}
		switch (mood.getInt("permissionType")) {
		case 0:
			return !Friends.blocked(owner, viewer);
		case 2:
			return mood.getJSONArray("whiteList").toList().contains(viewer);
		case 3:
			return !Friends.blocked(owner, viewer) && !mood.getJSONArray("blackList").toList().contains(viewer);
		default:
			return false;
		}
	}

	private static JSONObject find(int id, int viewer) {
		for (JSONObject mood : MOODS) {
			if (mood.getInt("id") == id && visible(mood, viewer)) {
				return mood;
			}
		}
		throw new StubServer.Refused("动态不存在");
	}

	/** One page of the moods that pass the filter, newest first. */
	private static JSONArray list(StubServer.Call c, Predicate<JSONObject> filter, double[] from) {
		List<JSONObject> moods = new ArrayList<>();
		for (int i = MOODS.size() - 1; i >= 0; i--) {
			if (filter.test(MOODS.get(i))) {
				moods.add(MOODS.get(i));
			}
		}
		return render(StubServer.page(moods, c.arg("page"), StubServer.PAGE_SIZE), from);
	}

	/** Moods as the app reads them, with names and avatars as they are now and the distance from a position. */
	private static JSONArray render(List<JSONObject> moods, double[] from) {
		JSONArray body = new JSONArray();
		for (JSONObject mood : moods) {
			JSONObject owner = user(mood.getInt("userId"));
			JSONArray likes = new JSONArray();
			for (Object like : mood.getJSONArray("likes")) {
				likes.put(new JSONObject(((JSONObject) like).toMap()).put("nickName", Friends.name(user(((JSONObject) like).getInt("userId")))));
			}
			JSONArray comments = new JSONArray();
			for (Object item : mood.getJSONArray("comments")) {
				JSONObject comment = (JSONObject) item;
				comments.put(new JSONObject(comment, JSONObject.getNames(comment)).put("nickName", Friends.name(user(comment.getInt("userId"))))
						.put("replayNickName", comment.isNull("replyUserId") ? "" : Friends.name(user(comment.getInt("replyUserId")))));
			}
			body.put(new JSONObject().put("id", mood.get("id")).put("userId", owner.get("id")).put("nickName", Friends.name(owner))
					.put("content", mood.get("content")).put("add_time", mood.get("add_time")).put("avator", owner.get("avtor"))
					.put("distance", from == null || !placed(mood) ? 0 : Friends.distance(from, place(mood)))
					.put("photos", mood.get("photos")).put("likes", likes).put("comments", comments));
		}
		return body;
	}

	private static boolean placed(JSONObject mood) {
		return mood.getDouble("lat") != 0 || mood.getDouble("lng") != 0;
	}

	private static double[] place(JSONObject mood) {
		return new double[] {mood.getDouble("lat"), mood.getDouble("lng")};
	}

	private static JSONObject user(int id) {
		return Accounts.byField("id", "" + id);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
