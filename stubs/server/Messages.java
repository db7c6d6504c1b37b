// Stands in for the messages part of the app's server: each user's messages (friend requests, red envelopes from friends) and their answers.
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Messages {

	/** Each user's messages, oldest first; status -1 until handled, then 0 refused, 1 opened, 2 agreed. */
	private static final Map<Integer, List<JSONObject>> INBOX = new HashMap<>();
	private static int nextId = 1;

	static void routes() {
		StubServer.route("/message/list", c -> {
			List<JSONObject> newest = new ArrayList<>(inbox(c.user().getInt("id")));
			Collections.reverse(newest);
			JSONArray body = new JSONArray();
			for (JSONObject message : StubServer.page(newest, c.arg("page"), StubServer.PAGE_SIZE)) {
				JSONObject from = Accounts.byField("id", "" + message.getInt("userId"));
				body.put(new JSONObject(message, JSONObject.getNames(message)).put("nickName", Friends.name(from)).put("avater", from.get("avtor")));
			}
			return body;
		});

		StubServer.route("/message/delete", c -> {
			inbox(c.user().getInt("id")).remove(find(c.user(), Integer.parseInt(c.arg("id"))));
			c.message = "删除成功";
			return null;
		});

		StubServer.route("/message/answer", c -> {
			JSONObject message = find(c.user(), Integer.parseInt(c.arg("id")));
			if (message.getInt("messageType") != 2 || message.getInt("status") != -1) {
				throw new StubServer.Refused("该请求已处理");
			}
			boolean agree = c.arg("agree").equals("2");
			if (agree) {
				Friends.befriend(c.user().getInt("id"), message.getInt("userId"));
			}
			message.put("status", agree ? 2 : 0);
			c.message = agree ? "已同意" : "已拒绝";
			return null;
		});

		StubServer.route("/envelope/receive", c -> {
			JSONObject user = c.user();
			JSONObject envelope = Envelopes.ENVELOPES.get(Integer.parseInt(c.arg("id")));
			if (envelope == null || envelope.getInt("toUserId") != user.getInt("id")) {
				throw new StubServer.Refused("红包不存在");
			}
			if (envelope.getBoolean("opened")) {
				throw new StubServer.Refused("红包已领取");
			}
			Wallet.credit(user, Envelopes.coin(envelope.getInt("payType")), envelope.getDouble("coin"), "领取好友红包");
			envelope.put("opened", true);
			for (JSONObject message : inbox(user.getInt("id"))) {
				if (message.getInt("messageType") == 1 && message.getInt("contextId") == envelope.getInt("id")) {
					message.put("status", 1);
				}
			}
			c.message = "领取成功";
			return new JSONObject().put("id", envelope.get("id")).put("userId", envelope.get("userId"))
					.put("nickName", Friends.name(Accounts.byField("id", "" + envelope.getInt("userId")))).put("coin", envelope.get("coin"))
					.put("payType", envelope.get("payType")).put("wishies", envelope.get("wishies")).put("envelopeTime", envelope.get("time"));
		});
	}

	/** A message to a user (type 1 red envelope, 2 friend request); returns its id. */
	static int add(int toUserId, JSONObject fromUser, int messageType, String content, int contextId) {
		JSONObject message = new JSONObject().put("id", nextId++).put("userId", fromUser.getInt("id")).put("messageType", messageType)
				.put("content", content).put("contextId", contextId).put("messageTime", System.currentTimeMillis() / 1000).put("status", -1);
		inbox(toUserId).add(message);
		return message.getInt("id");
	}

	private static List<JSONObject> inbox(int userId) {
		return INBOX.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	private static JSONObject find(JSONObject user, int id) {
		for (JSONObject message : inbox(user.getInt("id"))) {
			if (message.getInt("id") == id) {
				return message;
			}
		}
		throw new StubServer.Refused("消息不存在");
	}
}
