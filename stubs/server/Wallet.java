// Stands in for the wallet part of the app's server: balances, the pay password, recharge orders, trades,
// exchange, cash-out, membership and the menu switches.
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallet {

	static final String[] COINS = {"redCoin", "goldCoin", "virtualCoin"};
	static final int MIN_REDCOIN = 100;
	static final double VIRTUAL_RATE = 10;
	static final int MEMBER_REDCOIN = 100;
	static final int VIP_REDCOIN = 1000;
	/** The BeeCloud merchant account the orders are paid to. */
	static final String PAY_APP_ID = "stub-beecloud-app";
	static final String PAY_APP_SECRET = "stub-beecloud-secret";
	private static final int PAGE_SIZE = 10;

	private static final Map<Integer, Map<String, Double>> BALANCES = new HashMap<>();
	private static final Map<Integer, String> PAY_PASSWORDS = new HashMap<>();
	private static final Map<Integer, String[]> PAY_CODES = new HashMap<>();
	private static final Map<Long, JSONObject> ORDERS = new HashMap<>();
	private static final List<JSONObject> TRADES = new ArrayList<>();
	private static long nextOrder = 1;

	static void routes() {
		StubServer.route("/wallet/money", c -> money(c.user()));

		StubServer.route("/app/showbtn", c -> new JSONObject().put("wallet_tag", 0).put("grab_red_user", 0).put("grab_red_pool", 0)
				.put("user_upgrade", 0));

		StubServer.route("/wallet/paypasswordcode", c -> {
			JSONObject user = c.user();
			String mobile = c.arg("mobile");
			if (!user.getString("password").equals(c.arg("password"))) {
				throw new StubServer.Refused("登录密码错误");
			}
			if (user.optBoolean("mobileBound") && !mobile.equals(user.optString("mobile"))) {
				throw new StubServer.Refused("请输入绑定的手机号");
			}
			String code = StubServer.randomCode(6);
			PAY_CODES.put(user.getInt("id"), new String[] {mobile, code});
			StubServer.log("SMS code for " + mobile + ": " + code);
			c.message = "验证码已发送";
			return null;
		});

		StubServer.route("/wallet/setpaypassword", c -> {
			int id = c.user().getInt("id");
			String[] sent = PAY_CODES.get(id);
			if (sent == null || !sent[1].equals(c.arg("code"))) {
				throw new StubServer.Refused("验证码错误");
			}
			String payPassword = c.arg("payPassword");
			if (payPassword.isBlank()) {
				throw new StubServer.Refused("请设置支付密码");
			}
			PAY_CODES.remove(id);
			PAY_PASSWORDS.put(id, payPassword);
			c.message = "设置支付密码成功";
			return null;
		});

		StubServer.route("/wallet/order", c -> {
			JSONObject user = c.user();
			int money = number(c.arg("money"));
			int payType = number(c.arg("payType"));
			if (money < 10) {
				throw new StubServer.Refused("充值数量至少是10");
			}
			if (payType != 1 && payType != 2) {
				throw new StubServer.Refused("暂不支持该支付方式");
			}
			long id = nextOrder++;
			JSONObject order = new JSONObject().put("id", id).put("title", "充值" + money + "红钻").put("totalPrice", money)
					.put("pay_sn", "RC" + System.currentTimeMillis() + id).put("appId", PAY_APP_ID).put("appSecret", PAY_APP_SECRET)
					.put("pay_channel", payType == 1 ? "WX_APP" : "ALI_APP");
			ORDERS.put(id, new JSONObject().put("userId", user.get("id")).put("redCoin", money).put("paid", false));
			return order;
		});

		StubServer.route("/wallet/ispaid", c -> {
			JSONObject user = c.user();
			JSONObject order = ORDERS.get((long) number(c.arg("orderId")));
			if (order == null || order.getInt("userId") != user.getInt("id") || order.getBoolean("paid")) {
				throw new StubServer.Refused("订单不存在或已支付");
			}
			order.put("paid", true);
			trade(user, "redCoin", order.getDouble("redCoin"), 1, "充值");
			c.message = "支付成功";
			return null;
		});

		StubServer.route("/wallet/exchange", c -> {
			JSONObject user = c.user();
			int redCoin = number(c.arg("redCoin"));
			if (redCoin < MIN_REDCOIN || redCoin % 10 != 0) {
				throw new StubServer.Refused("红钻数必须大于等于" + MIN_REDCOIN + "并且是10的倍数");
			}
			pay(user, c.arg("payPassword"), "redCoin", redCoin, "红钻兑换B&R币");
			credit(user, "virtualCoin", redCoin * VIRTUAL_RATE, "红钻兑换B&R币");
			c.message = "兑换成功";
			return null;
		});

		StubServer.route("/wallet/cash", c -> {
			JSONObject user = c.user();
			int num = number(c.arg("num"));
			String account = c.arg("account");
			if (num < 1000) {
				throw new StubServer.Refused("导出数量至少为1000");
			}
			if (account.isBlank() || c.arg("realName").isBlank()) {
				throw new StubServer.Refused("请输入您的账号");
			}
			check(user, c.arg("payPassword"), "virtualCoin", num);
			trade(user, "virtualCoin", -num, 4, "导出到" + (c.arg("payType").equals("2") ? "微信" : "支付宝") + "账号" + account);
			c.message = "导出成功";
			return null;
		});

		StubServer.route("/wallet/trades", c -> {
			int id = c.user().getInt("id");
			int kind = number(c.arg("kind"));
			List<JSONObject> mine = new ArrayList<>();
			for (int i = TRADES.size() - 1; i >= 0; i--) {
				JSONObject trade = TRADES.get(i);
				if (trade.getInt("userId") == id && (kind == 0 || trade.getInt("tradeType") == kind)) {
					mine.add(trade);
				}
			}
			return new JSONArray(StubServer.page(mine, c.arg("page"), PAGE_SIZE));
		});

		StubServer.route("/wallet/vip", c -> {
			JSONObject user = c.user();
			int select = number(c.arg("group"));
			int group = user.getInt("groupid");
			if (select == 1 && group == 1) {
				pay(user, c.arg("payPassword"), "redCoin", MEMBER_REDCOIN, "开通会员");
				Pool.give(user, "redCoin", MEMBER_REDCOIN, "开通会员的红包");
				user.put("groupid", 2);
			} else if (select == 2 && (group == 1 || group == 2)) {
				pay(user, c.arg("payPassword"), "redCoin", VIP_REDCOIN, "升级VIP会员");
				user.put("groupid", 3);
			} else {
				throw new StubServer.Refused("您不能升级为该会员");
			}
			c.message = "升级成功";
			return null;
		});
	}

	/**
	 * Takes coins from the user's wallet; refuses without a pay password, with a wrong one, or without
	 * enough coins.
	 */
	static void pay(JSONObject user, String payPassword, String coin, double amount, String what) {
		check(user, payPassword, coin, amount);
		trade(user, coin, -amount, 2, what);
	}

	static void credit(JSONObject user, String coin, double amount, String what) {
		trade(user, coin, amount, 3, what);
	}

	private static void check(JSONObject user, String payPassword, String coin, double amount) {
		String expected = PAY_PASSWORDS.get(user.getInt("id"));
		if (expected == null) {
			throw new StubServer.Refused("请先设置支付密码");
		}
		if (!expected.equals(payPassword)) {
			throw new StubServer.Refused("支付密码错误");
		}
		if (amount <= 0 || balances(user).get(coin) < amount) {
			throw new StubServer.Refused("余额不足");
		}
	}

	/** Changes a balance and records the trade (type 1 recharge, 2 paid, 3 received, 4 cash-out). */
	private static void trade(JSONObject user, String coin, double amount, int type, String what) {
		Map<String, Double> balances = balances(user);
		balances.put(coin, Math.round((balances.get(coin) + amount) * 100) / 100.0);
		long now = System.currentTimeMillis() / 1000;
		TRADES.add(new JSONObject().put("id", TRADES.size() + 1).put("userId", user.get("id")).put("tradeType", type)
				.put("addTime", now).put("updateTime", now).put("coin", amount).put("coinType", coin.equals("redCoin") ? 1 : coin.equals("goldCoin") ? 2 : 3)
				.put("content", what));
	}

	private static Map<String, Double> balances(JSONObject user) {
		return BALANCES.computeIfAbsent(user.getInt("id"), id -> {
			Map<String, Double> balances = new HashMap<>();
			for (String coin : COINS) {
				balances.put(coin, user.optDouble(coin, 0.0));
			}
			return balances;
		});
	}

	/** The wallet as the app reads it; first/second/third are the coins held by the user's invitees of each level. */
	private static JSONObject money(JSONObject user) {
		JSONObject body = new JSONObject().put("minRedcoin", MIN_REDCOIN).put("virtualRate", VIRTUAL_RATE)
				.put("memberRedcoin", MEMBER_REDCOIN).put("vipRedcoin", VIP_REDCOIN);
		for (String coin : COINS) {
			body.put(coin, balances(user).get(coin));
		}
		List<JSONObject> level = List.of(user);
		for (String rank : new String[] {"first", "second", "third"}) {
			List<JSONObject> invitees = new ArrayList<>();
			for (JSONObject other : Accounts.USERS) {
				for (JSONObject inviter : level) {
					if (other.opt("inviterId").equals(inviter.get("id"))) {
						invitees.add(other);
					}
				}
			}
			level = invitees;
			for (String coin : COINS) {
				double sum = 0;
				for (JSONObject invitee : level) {
					sum += balances(invitee).get(coin);
				}
				body.put(rank + Character.toUpperCase(coin.charAt(0)) + coin.substring(1), sum);
			}
		}
		return body;
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new StubServer.Refused("请输入正确的数量");
		}
	}
}
