package backend;

import com.sun.net.httpserver.HttpExchange;
import com.welsalia.plugin.constants.Md5Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.AppBackend.Request;
import backend.AppBackend.User;

import web.Http;

/**
 * The backend stand-in's actions for bank cards, recharge, withdrawals and their records (AddBankCardActivity,
 * MyBankCardActivity, WithdrawChargeActivity and its fragments). For a recharge the backend is the merchant of the
 * payment gateway: it signs the order (the plugin's order XML, as TestActivity makes it, MD5 with the merchant key)
 * with a notify_url on itself, /Api/Pay/Notify.ashx, where the gateway's notice (a plain form POST, MD5-signed with
 * the same key) credits the user's balance and marks the charge paid. A withdrawal lowers the balance at once and
 * waits for the back office: the admin method {@link #approveWithdrawal}.
 */
public final class MoneyActions {
	/** The app's merchant code and MD5 key at the payment gateway (the gateway stand-in is given them, see StandIns). */
	public static final String MERCHANT_CODE = "XZYD_APP", MERCHANT_KEY = "XZYD_MERCHANT_KEY";
	static final Map<AppBackend, MoneyActions> all = new WeakHashMap<AppBackend, MoneyActions>();

	static class Card {
		String id, bankName, cardNo, province, city;
	}

	/** A recharge: Status 0 未支付, 2 已支付. */
	static class Charge {
		User user;
		String orderNo, time;
		double money;
		int status;
	}

	/** A withdrawal: Status 0 审核中, 2 提款成功. */
	static class Withdrawal {
		User user;
		String id, bankName, time;
		double money;
		int status;
	}

	final AppBackend backend;
	final Map<String, List<Card>> cards = new HashMap<String, List<Card>>();
	final List<Charge> charges = new ArrayList<Charge>();
	final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	int serial;

	MoneyActions(AppBackend backend) {
		this.backend = backend;
	}

	static void register(AppBackend backend) {
		MoneyActions money = new MoneyActions(backend);
		all.put(backend, money);
		backend.on("addbankcard", true, money::addBankCard);
		backend.on("banklist", true, r -> {
			JSONArray items = new JSONArray();
			for (Card card : money.cards(r.user)) {
				items.put(new JSONObject().put("Id", card.id).put("BankName", card.bankName).put("BankCardNo", card.cardNo));
			}
			return AppBackend.ok("").put("items", items);
		});
		backend.on("charge", true, money::charge);
		backend.on("withdraw", true, money::withdraw);
		backend.on("userchargelistapp", true, r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Charge charge : money.charges) {
				if (charge.user == r.user) {
					rows.add(0, new JSONObject().put("ChargeMoney", amount(charge.money)).put("PayTime", charge.time).put("Status", charge.status));
				}
			}
			return page(r, rows);
		});
		backend.on("drawmoneylistapp", true, r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Withdrawal withdrawal : money.withdrawals) {
				if (withdrawal.user == r.user) {
					rows.add(0, new JSONObject().put("DrawMoney", amount(withdrawal.money)).put("BankName", withdrawal.bankName)
							.put("ApplyTime", withdrawal.time).put("Status", withdrawal.status));
				}
			}
			return page(r, rows);
		});
		backend.paths.put("/Api/Pay/", money::notice);
	}

	/** The money actions of a backend, for its admin methods. */
	public static MoneyActions of(AppBackend backend) {
		return all.get(backend);
	}

	List<Card> cards(User user) {
		if (!cards.containsKey(user.id)) {
			cards.put(user.id, new ArrayList<Card>());
		}
		return cards.get(user.id);
	}

	JSONObject addBankCard(Request r) throws Exception {
		for (Card card : cards(r.user)) {
			if (card.cardNo.equals(r.get("bankCardNo"))) {
				return AppBackend.refuse("该银行卡已添加");
			}
		}
		Card card = new Card();
		card.id = String.valueOf(++serial);
		card.cardNo = r.get("bankCardNo");
		card.bankName = r.get("bankName");
		card.province = r.get("province");
		card.city = r.get("city");
		cards(r.user).add(card);
		return AppBackend.ok("添加成功");
	}

	/** A new unpaid charge and its signed order for the payment plugin. */
	JSONObject charge(Request r) throws Exception {
		double money = number(r.get("money"));
		if (!(money > 0)) {
			return AppBackend.refuse("请输入正确的充值金额");
		}
		Charge charge = new Charge();
		charge.user = r.user;
		charge.money = money;
		charge.time = now();
		charge.orderNo = "CZ" + System.currentTimeMillis() + (++serial);
		charges.add(charge);
		Map<String, String> order = new TreeMap<String, String>();
		order.put("merchant_code", MERCHANT_CODE);
		order.put("notify_url", "http://127.0.0.1:" + backend.server.getAddress().getPort() + "/Api/Pay/Notify.ashx");
		order.put("interface_version", "V3.0");
		order.put("order_no", charge.orderNo);
		order.put("order_time", charge.time);
		order.put("order_amount", amount(money));
		order.put("product_name", "账户充值");
		order.put("redo_flag", "1");
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><welsalia><request>" + element(order, "merchant_code")
				+ element(order, "notify_url") + element(order, "interface_version") + "<sign_type>MD5</sign_type><sign>" + sign(order)
				+ "</sign><trade>" + element(order, "order_no") + element(order, "order_time") + element(order, "order_amount")
				+ element(order, "product_name") + element(order, "redo_flag")
				+ "<product_code></product_code><product_num></product_num><product_desc></product_desc>"
				+ "<extra_return_param></extra_return_param></trade></request></welsalia>";
		return AppBackend.ok("").put("xml", xml);
	}

	/** The payment gateway's notice: a good sign for a charge of this amount credits it once; answers success or fail. */
	void notice(HttpExchange exchange) throws IOException {
		Map<String, String> form = new TreeMap<String, String>(Http.form(Http.body(exchange)));
		String answer = "fail";
		synchronized (backend) {
			String sign = form.remove("sign");
			for (Charge charge : charges) {
				if (charge.orderNo.equals(form.get("order_no")) && amount(charge.money).equals(form.get("order_amount"))
						&& MERCHANT_CODE.equals(form.get("merchant_code")) && "SUCCESS".equals(form.get("trade_status"))
						&& sign(form).equals(sign)) {
					if (charge.status == 0) {
						charge.status = 2;
						charge.time = now();
						charge.user.balance += charge.money;
					}
					answer = "success";
				}
			}
		}
		Http.reply(exchange, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
	}

	JSONObject withdraw(Request r) throws Exception {
		Card card = null;
		for (Card mine : cards(r.user)) {
			if (mine.id.equals(r.get("bankCardId"))) {
				card = mine;
			}
		}
		double money = number(r.get("money"));
		if (card == null) {
			return AppBackend.refuse("请先绑定银行卡");
		}
		if (!(money >= 10)) {
			return AppBackend.refuse("最少提现10元");
		}
		if (money > r.user.balance) {
			return AppBackend.refuse("余额不足");
		}
		Withdrawal withdrawal = new Withdrawal();
		withdrawal.user = r.user;
		withdrawal.id = String.valueOf(++serial);
		withdrawal.bankName = card.bankName;
		withdrawal.money = money;
		withdrawal.time = now();
		withdrawals.add(withdrawal);
		r.user.balance = LoanActions.cents(r.user.balance - money);
		return AppBackend.ok("操作成功，等待审核");
	}

	/** Admin: the ids of the withdrawals under review, oldest first. */
	public List<String> pendingWithdrawals() {
		synchronized (backend) {
			List<String> ids = new ArrayList<String>();
			for (Withdrawal withdrawal : withdrawals) {
				if (withdrawal.status == 0) {
					ids.add(withdrawal.id);
				}
			}
			return ids;
		}
	}

	/** Admin: approves a withdrawal under review; the money, already taken from the balance, goes to the card. */
	public boolean approveWithdrawal(String id) {
		synchronized (backend) {
			for (Withdrawal withdrawal : withdrawals) {
				if (withdrawal.id.equals(id) && withdrawal.status == 0) {
					withdrawal.status = 2;
					return true;
				}
			}
			return false;
		}
	}

	/** Page pageNum (from 1) of pageSize rows. */
	static JSONObject page(Request r, List<JSONObject> rows) throws Exception {
		int size = (int) number(r.get("pageSize")), from = ((int) number(r.get("pageNum")) - 1) * size;
		JSONArray data = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) {
			data.put(rows.get(i));
		}
		return AppBackend.ok("").put("data", data);
	}

	/** MD5 of name=value& for each non-empty parameter, sorted by name, then key=MERCHANT_KEY (the gateway's scheme). */
	static String sign(Map<String, String> params) throws IOException {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (param.getValue() != null && !param.getValue().isEmpty()) {
				data.append(param.getKey()).append('=').append(param.getValue()).append('&');
			}
		}
		return Md5Utils.md5Hex(data.append("key=").append(MERCHANT_KEY).toString().getBytes("UTF-8"));
	}

	static String element(Map<String, String> values, String name) {
		return "<" + name + ">" + values.get(name) + "</" + name + ">";
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String amount(double money) {
		return String.format("%.2f", money);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
