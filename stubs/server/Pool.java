// Stands in for the red-envelope pool part of the app's server: hourly pools with the envelopes given to them,
// grabs and the winners, and the ad shown at start.
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pool {

	static final long SLOT = 3600;
	/** What the platform puts in each new pool. */
	static final int PLATFORM_COIN = 500;
	private static final int PAGE_SIZE = 10;

	private static final TreeMap<Long, Slot> SLOTS = new TreeMap<>();
	private static final List<JSONObject> GRABS = new ArrayList<>();
	private static String adPath;

	static class Slot {
		final int id;
		final long begin;
		double total;
		final List<JSONObject> envelopes = new ArrayList<>();
		final Set<Integer> grabbed = new HashSet<>();

		Slot(int id, long begin) {
			this.id = id;
			this.begin = begin;
		}

		double rest() {
			double rest = 0;
			for (JSONObject envelope : envelopes) {
				rest += envelope.getDouble("coin");
			}
			return Math.round(rest * 100) / 100.0;
		}

		JSONObject json() {
			return new JSONObject().put("id", id).put("betinTime", begin).put("endTime", begin + SLOT - 1)
					.put("totalCoin", total).put("restCoin", rest());
		}
	}

	static void routes() throws Exception {
		try (InputStream in = Pool.class.getResourceAsStream("/ad_bg.png")) {
			adPath = StubServer.storeUpload(in.readAllBytes(), "png");
		}
		slots();

		StubServer.route("/ad/bg", c -> adPath);

		StubServer.route("/pool/list", c -> {
			JSONArray list = new JSONArray();
			for (Slot slot : slots()) {
				list.put(slot.json());
			}
			return list;
		});

		StubServer.route("/pool/canrob", c -> {
			int grapable = grapable(slot(c.arg("id")), c.user());
			return grapable == 0 ? null : new JSONObject().put("grapable", grapable);
		});

		StubServer.route("/pool/grab", c -> {
			JSONObject user = c.user();
			Slot slot = slot(c.arg("id"));
			int grapable = grapable(slot, user);
			if (grapable != 0) {
				throw new StubServer.Refused(grapable == 1 ? "您的资格用完了" : grapable == 2 ? "来晚了，红包抢完了" : "来晚了，红包已过期");
			}
			JSONObject envelope = slot.envelopes.remove(StubServer.RANDOM.nextInt(slot.envelopes.size()));
			slot.grabbed.add(user.getInt("id"));
			String nickName = user.optString("nickName");
			JSONObject grab = new JSONObject().put("id", GRABS.size() + 1).put("userId", user.get("id"))
					.put("nickName", nickName.isEmpty() ? user.getString("userName") : nickName).put("poolRedEvenlopeId", slot.id)
					.put("coin", envelope.getDouble("coin")).put("coinType", envelope.getInt("coinType"))
					.put("grapTime", System.currentTimeMillis() / 1000);
			GRABS.add(grab);
			Wallet.credit(user, envelope.getInt("coinType") == 1 ? "redCoin" : "goldCoin", envelope.getDouble("coin"), "抢到红包池红包");
			return grab;
		});

		StubServer.route("/pool/rest", c -> new JSONObject().put("restCoin", slot(c.arg("id")).rest()));

		StubServer.route("/pool/send", c -> {
			JSONObject user = c.user();
			JSONObject body = c.body();
			int coin = body.getInt("coin");
			int group = user.getInt("groupid");
			if (coin == 100 ? group != 2 && group != 3 : coin != 500 || group != 3) {
				throw new StubServer.Refused(coin == 100 ? "非会员不能发红包到红包池" : "VIP会员才能选择该项");
			}
			String type = body.getInt("payType") == 1 ? "redCoin" : "goldCoin";
			Wallet.pay(user, c.arg("payPassword"), type, coin, "发红包到红包池");
			give(user, type, coin, body.optString("wishies"));
			c.message = "发到红包池成功";
			return null;
		});

		StubServer.route("/pool/history", c -> {
			List<JSONObject> newest = new ArrayList<>(GRABS);
			Collections.reverse(newest);
			JSONArray list = new JSONArray();
			for (JSONObject grab : StubServer.page(newest, c.arg("page"), PAGE_SIZE)) {
				list.put(new JSONObject().put("id", grab.get("id")).put("envelopeId", grab.get("poolRedEvenlopeId"))
						.put("coin", grab.get("coin")).put("grapTime", grab.get("grapTime")).put("title", grab.get("nickName")));
			}
			return list;
		});
	}

	/** Puts coins into the pool running now, split into envelopes of about ten coins each. */
	static void give(JSONObject user, String coin, double amount, String wishies) {
		Slot slot = SLOTS.get(System.currentTimeMillis() / 1000 / SLOT * SLOT);
		if (slot == null) {
			slots();
			slot = SLOTS.get(System.currentTimeMillis() / 1000 / SLOT * SLOT);
		}
		fill(slot, coin.equals("redCoin") ? 1 : 2, amount, wishies);
	}

	private static void fill(Slot slot, int coinType, double amount, String wishies) {
		int count = Math.max(1, (int) (amount / 10));
		double[] weights = new double[count];
		double sum = 0;
		for (int i = 0; i < count; i++) {
			weights[i] = 0.5 + StubServer.RANDOM.nextDouble();
			sum += weights[i];
		}
		double left = amount;
		for (int i = 0; i < count; i++) {
			double coin = i == count - 1 ? left : Math.round(amount * weights[i] / sum * 100) / 100.0;
			left = Math.round((left - coin) * 100) / 100.0;
			slot.envelopes.add(new JSONObject().put("coin", coin).put("coinType", coinType).put("wishies", wishies));
		}
		slot.total += amount;
	}

	/** The pools from the last hour to two hours ahead, each made with the platform's coins when first needed. */
	private static List<Slot> slots() {
		long now = System.currentTimeMillis() / 1000 / SLOT * SLOT;
		List<Slot> list = new ArrayList<>();
		for (long begin = now - SLOT; begin <= now + 2 * SLOT; begin += SLOT) {
			Slot slot = SLOTS.get(begin);
			if (slot == null) {
				slot = new Slot(SLOTS.size() + 1, begin);
				fill(slot, 1, PLATFORM_COIN, "恭喜发财，大吉大利！");
				SLOTS.put(begin, slot);
			}
			list.add(slot);
		}
		return list;
	}

	private static Slot slot(String id) {
		for (Slot slot : SLOTS.values()) {
			if (String.valueOf(slot.id).equals(id)) {
				return slot;
			}
		}
		throw new StubServer.Refused("红包池不存在");
	}

	/** 0 may grab, 1 has grabbed in this pool, 2 nothing left, 3 the pool is not running. */
	private static int grapable(Slot slot, JSONObject user) {
		long now = System.currentTimeMillis() / 1000;
		if (now < slot.begin || now >= slot.begin + SLOT) {
			return 3;
		}
		if (slot.grabbed.contains(user.getInt("id"))) {
			return 1;
		}
		return slot.envelopes.isEmpty() ? 2 : 0;
	}
}
