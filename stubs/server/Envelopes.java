// Stands in for the red-envelope part of the app's server: envelopes between friends, paid from the sender's wallet.
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Envelopes {

	/** Envelopes by id; the receiver opens each once (Messages' /envelope/receive). */
	static final Map<Integer, JSONObject> ENVELOPES = new HashMap<>();

	static void routes() {
		StubServer.route("/envelope/send", c -> {
			JSONObject user = c.user();
			JSONObject body = c.body();
			int toUserId = body.getInt("userId");
			if (!Friends.areFriends(user.getInt("id"), toUserId)) {
				throw new StubServer.Refused("你们还不是好友哦");
			}
			send(user, c.arg("payPassword"), toUserId, body.getDouble("coin"), body.getInt("payType"), body.getString("wishies"));
			c.message = "发红包成功";
			return null;
		});
	}

	/** Pays an envelope from the sender's wallet and tells the receiver with a red-envelope message. */
	static void send(JSONObject from, String payPassword, int toUserId, double coin, int payType, String wishies) {
		if (coin <= 0 || payType < 1 || payType > 2) {
			throw new StubServer.Refused("红包金额不正确");
		}
		Wallet.pay(from, payPassword, coin(payType), coin, "发红包");
		int id = ENVELOPES.size() + 1;
		ENVELOPES.put(id, new JSONObject().put("id", id).put("userId", from.getInt("id")).put("toUserId", toUserId).put("coin", coin)
				.put("payType", payType).put("wishies", wishies).put("time", System.currentTimeMillis() / 1000).put("opened", false));
		Messages.add(toUserId, from, 1, wishies, id);
	}

	/** The wallet coin of a pay type: 1 red diamonds, 2 gold coins. */
	static String coin(int payType) {
		return payType == 1 ? "redCoin" : "goldCoin";
	}
}
