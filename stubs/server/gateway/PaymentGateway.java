package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import sms.Outbox;
import web.Http;

/**
 * Stand-in for the payment gateway that the Welsalia plugin talks to (Constants.mobilePayUrl), on a free
 * loopback port: the six service_types of POST /MobilePay and GET /express_agreement.html.
 * It decrypts each request's RSA "signature" with the private key of stubs/keys, checks the merchant's
 * MD5 order sign, keeps orders, SMS codes (sent to the outbox, sms.Outbox) and the cards bound to each
 * mobile number, and answers XML signed SHA1withRSA.
 * A paid order is notified by a POST to its notify_url, MD5-signed with the merchant's key.
 */
public class PaymentGateway {

	/** A merchant: its MD5 key, its name, and the gateway its orders go to (010 order form, 020 UnionPay). */
	public static class Merchant {
		final String key, name, gatewayId;

		public Merchant(String key, String name, String gatewayId) {
			this.key = key;
			this.name = name;
			this.gatewayId = gatewayId;
		}
	}

	static class Card {
		String bindId, bankCode, bankName, cardNo, cardType;
	}

	static class Order {
		Merchant merchant;
		Map<String, String> params;
		String token, orderKey, orderId, mobile, smsCode, tradeNo;
		Card card;
		boolean paid;
	}

	/** Supported banks: code, name, card types ("1" credit, "0" debit). */
	static final String[][] BANKS = { { "ICBC", "工商银行", "10" }, { "CCB", "建设银行", "10" }, { "CMB", "招商银行", "10" },
			{ "ABC", "农业银行", "0" }, { "BOC", "中国银行", "1" } };

	public final Map<String, Merchant> merchants = new HashMap<String, Merchant>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final Map<String, List<Card>> boundCards = new HashMap<String, List<Card>>();
	final SecureRandom random = new SecureRandom();
	final PrivateKey privateKey;
	HttpServer server;
	/** The service_type of the request being answered. */
	String service;

	public PaymentGateway() throws Exception {
		byte[] key = Base64.getDecoder().decode(new String(Files.readAllBytes(Paths.get("stubs/keys/gateway_private.b64"))).trim());
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
		merchants.put("MERCHANT_CODE", new Merchant("YOUR_MERCHANT_KEY", "示例商户", "010"));
	}

	/** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:PORT */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/MobilePay", this::mobilePay);
		server.createContext("/express_agreement.html", exchange -> Http.reply(exchange, "text/html",
				"<html><body><h3>示例快捷支付协议</h3><p>持卡人同意以本卡在示例商户快捷支付，短信验证码即为本人授权。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to a mobile number, as the outbox shows it. */
	public synchronized String codeSentTo(String mobile) {
		String code = null;
		for (Order order : orders.values()) {
			if (mobile.equals(order.mobile) && order.smsCode != null) {
				code = order.smsCode;
			}
		}
		return code;
	}

	/** The full numbers of the cards bound to a mobile number. */
	public synchronized List<String> cardsBoundTo(String mobile) {
		List<String> numbers = new ArrayList<String>();
		for (Card card : cards(mobile)) {
			numbers.add(card.cardNo);
		}
		return numbers;
	}

	/** Binds a card to a mobile number, as a payment with a new card does. */
	public synchronized void bindCard(String mobile, String bankCode, String cardNo, String cardType) {
		Card card = new Card();
		card.bindId = "B" + (100000 + random.nextInt(900000));
		card.bankCode = bankCode;
		card.bankName = bankName(bankCode);
		card.cardNo = cardNo;
		card.cardType = cardType;
		cards(mobile).add(card);
	}

	List<Card> cards(String mobile) {
		if (!boundCards.containsKey(mobile)) {
			boundCards.put(mobile, new ArrayList<Card>());
		}
		return boundCards.get(mobile);
	}

	static String bankName(String code) {
		for (String[] bank : BANKS) {
			if (bank[0].equals(code)) {
				return bank[1];
			}
		}
		return null;
	}

	void mobilePay(HttpExchange exchange) throws IOException {
		Map<String, String> form = Http.form(Http.body(exchange));
		Map<String, String> answer;
		synchronized (this) {
			service = form.get("service_type");
			try {
				Map<String, String> sig;
				try {
					sig = parseSignature(decrypt(form.get("signature")));
				} catch (Exception e) {
					sig = null;
				}
				answer = sig == null ? refuse("DECRYPT_DATA_ERROR", "") : sig.isEmpty() ? refuse("SIGN_PARAMETER_IS_FORMAT_ERROR", "") : serve(form, sig);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><welsalia><response>");
		for (Map.Entry<String, String> field : answer.entrySet()) {
			if (!field.getKey().startsWith("card:") && !field.getKey().startsWith("bank:")) {
				xml.append(element(field.getKey(), field.getValue()));
			} else {
				xml.append(field.getValue());
			}
		}
		Http.reply(exchange, "text/xml", xml.append("</response></welsalia>").toString().getBytes(StandardCharsets.UTF_8));
	}

	Map<String, String> serve(Map<String, String> form, Map<String, String> sig) throws Exception {
		if ("mobile_pay".equals(service)) {
			return channel(form, sig);
		}
		Order order = orders.get(sig.get("merchant_code") + "/" + sig.get("order_no"));
		if (order == null || !order.token.equals(sig.get("token"))) {
			return refuse("MOBILE_ILLEGAL_OR_NO_VALID", sig.get("token"));
		}
		if ("mobile_pay_getSign".equals(service)) {
			return boundCardQuery(order, sig);
		} else if ("mobile_pay_getgateway_channels".equals(service)) {
			return bankList(order);
		} else if ("mobile_pay_plus".equals(service)) {
			return sendSms(order, sig);
		} else if ("mobile_pay_getcode".equals(service)) {
			return resendSms(order, sig);
		} else if ("mobile_pay_verify".equals(service)) {
			return pay(order, sig);
		}
		return refuse("ILLEGAL_SERVICE_TYPE", "");
	}

	/** mobile_pay: checks the merchant and its order sign, opens the order and names its gateway. */
	Map<String, String> channel(Map<String, String> form, Map<String, String> sig) throws Exception {
		Map<String, String> params = new TreeMap<String, String>(form);
		params.remove("service_type");
		params.remove("signature");
		params.putAll(sig);
		Merchant merchant = merchants.get(params.get("merchant_code"));
		if (merchant == null) {
			return refuse("ILLEGAL_MERCHANT_CODE", "");
		}
		String sign = params.remove("sign");
		params.remove("sign_type");
		if (!md5Sign(params, merchant.key).equals(sign)) {
			return refuse("ILLEGAL_SIGN", "");
		}
		String id = params.get("merchant_code") + "/" + params.get("order_no");
		if (orders.containsKey(id) && orders.get(id).paid) {
			return refuse("ORDERNO_IS_ALREADY_EXISTS", "");
		}
		Order order = new Order();
		order.merchant = merchant;
		order.params = params;
		order.token = hex(16);
		order.orderKey = hex(8);
		orders.put(id, order);
		Map<String, String> answer = answer("is_success", "T");
		answer.put("gateway_id", merchant.gatewayId);
		if (merchant.gatewayId.equals("020")) {
			answer.put("tn", rsaPrivateEncrypt("TN" + System.currentTimeMillis()));
			answer.put("sign", sign("T" + merchant.gatewayId + answer.get("tn")));
		} else {
			answer.put("token", order.token);
			answer.put("order_key", order.orderKey);
			answer.put("merchant_name", merchant.name);
			answer.put("sign", sign("T" + order.token + merchant.gatewayId + order.orderKey));
		}
		return answer;
	}

	Map<String, String> boundCardQuery(Order order, Map<String, String> sig) throws Exception {
		if (!sig.get("mobile_num").matches("1\\d{10}")) {
			return refuse("mobileno_is_wrong", order.token);
		}
		Map<String, String> answer = answer("status", "T");
		answer.put("token", order.token);
		answer.put("sign", sign("T" + order.token));
		int i = 0;
		for (Card card : cards(sig.get("mobile_num"))) {
			String masked = card.cardNo.substring(0, 4) + " **** **** " + card.cardNo.substring(card.cardNo.length() - 4);
			answer.put("card:" + i++, "<card>" + element("bank_code", card.bankCode) + element("bank_name", card.bankName)
					+ element("card_no", masked) + element("card_type", card.cardType) + element("bind_id", card.bindId) + "</card>");
		}
		return answer;
	}

	Map<String, String> bankList(Order order) {
		Map<String, String> answer = answer("status", "T");
		answer.put("token", order.token);
		for (String[] bank : BANKS) {
			for (char type : bank[2].toCharArray()) {
				answer.put("bank:" + bank[0] + type, "<bank>" + element("bank_code", bank[0]) + element("bank_name", bank[1])
						+ element("card_type", String.valueOf(type)) + element("channel_id", bank[0] + "-" + type) + "</bank>");
			}
		}
		return answer;
	}

	/** mobile_pay_plus: checks the card (a bound one by bind_id, or a new one's details) and sends the SMS code. */
	Map<String, String> sendSms(Order order, Map<String, String> sig) throws Exception {
		String mobile = sig.get("mobile_num");
		Card card = null;
		if (sig.containsKey("bind_id")) {
			for (Card bound : cards(mobile)) {
				if (bound.bindId.equals(sig.get("bind_id"))) {
					card = bound;
				}
			}
			if (card == null) {
				return refuse("MOBILE_QUERY_FAIL", order.token);
			}
		} else {
			String refusal = checkNewCard(sig);
			if (refusal != null) {
				return refuse(refusal, order.token);
			}
			card = new Card();
			card.bankCode = sig.get("bank_code");
			card.bankName = bankName(card.bankCode);
			card.cardNo = sig.get("act_id");
			card.cardType = sig.get("card_type");
		}
		order.card = card;
		order.mobile = mobile;
		order.orderId = "O" + System.currentTimeMillis() + random.nextInt(10);
		sendCode(order);
		Map<String, String> answer = answer("status", "T");
		answer.put("token", order.token);
		answer.put("order_no", order.params.get("order_no"));
		answer.put("order_id", order.orderId);
		answer.put("mobile_num", mobile);
		answer.put("sign", sign("T" + order.token + order.params.get("order_no") + order.orderId + mobile));
		return answer;
	}

	/** The details a new card needs: number, name, ID number, and for a credit card its expiry (YYMM) and CVV2. */
	static String checkNewCard(Map<String, String> sig) {
		if (bankName(sig.get("bank_code")) == null) {
			return "BANKCODE_IS_WRONG";
		}
		if (!String.valueOf(sig.get("act_id")).matches("[1-9]\\d{10,19}")) {
			return "cardno_is_wrong";
		}
		if ("1".equals(sig.get("card_type"))) {
			String expire = String.valueOf(sig.get("expire"));
			if (!expire.matches("\\d{4}") || expire.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0
					|| Integer.parseInt(expire.substring(2)) < 1 || Integer.parseInt(expire.substring(2)) > 12) {
				return "expdate_is_wrong";
			}
			if (!String.valueOf(sig.get("cvv")).matches("\\d{3}")) {
				return "CVV2_is_wrong";
			}
		}
		if (sig.get("real_name") == null || sig.get("real_name").trim().isEmpty() || "null".equals(sig.get("real_name"))) {
			return "realname_is_wrong";
		}
		if (!String.valueOf(sig.get("id_code")).matches("\\d{15}|\\d{17}[\\dXx]")) {
			return "idno_is_wrong";
		}
		return null;
	}

	Map<String, String> resendSms(Order order, Map<String, String> sig) throws Exception {
		if (order.orderId == null || !order.orderId.equals(sig.get("order_id"))) {
			return refuse("MOBILE_ORDER_NOT_EXSIT", order.token);
		}
		sendCode(order);
		Map<String, String> answer = answer("status", "T");
		answer.put("token", order.token);
		answer.put("sign", sign("T" + order.token));
		return answer;
	}

	/** mobile_pay_verify: pays with the SMS code, binds a new card, notifies the merchant. */
	Map<String, String> pay(Order order, Map<String, String> sig) throws Exception {
		if (order.orderId == null || !order.orderId.equals(sig.get("order_id"))) {
			return refuse("MOBILE_ORDER_NOT_EXSIT", order.token);
		}
		if (order.paid) {
			return refuse("ORDERNO_IS_ALREADY_EXISTS", order.token);
		}
		if (!order.smsCode.equals(sig.get("verify_code"))) {
			return refuse("MOBILE_VERIFYCODE_NOT_RIGHT", order.token);
		}
		order.paid = true;
		order.tradeNo = "T" + System.currentTimeMillis();
		if (order.card.bindId == null) {
			bindCard(order.mobile, order.card.bankCode, order.card.cardNo, order.card.cardType);
		}
		notifyMerchant(order);
		String orderNo = order.params.get("order_no");
		String amount = order.params.get("order_amount");
		Map<String, String> answer = answer("status", "T");
		answer.put("token", order.token);
		answer.put("merchant_name", order.merchant.name);
		answer.put("order_no", orderNo);
		answer.put("trade_no", order.tradeNo);
		answer.put("order_amount", amount);
		answer.put("order_date", order.params.get("order_time"));
		answer.put("sign", sign("T" + order.merchant.name + orderNo + order.tradeNo + amount));
		return answer;
	}

	void sendCode(Order order) throws IOException {
		order.smsCode = String.valueOf(100000 + random.nextInt(900000));
		Outbox.send(order.mobile, "【示例支付】验证码" + order.smsCode + "，用于订单" + order.params.get("order_no") + "的快捷支付。");
	}

	/** POSTs the paid order to its notify_url; an unreachable merchant is not retried. */
	void notifyMerchant(Order order) {
		Map<String, String> notice = new TreeMap<String, String>();
		for (String name : new String[] { "merchant_code", "order_no", "order_amount", "order_time", "extra_return_param" }) {
			if (order.params.get(name) != null) {
				notice.put(name, order.params.get(name));
			}
		}
		notice.put("trade_no", order.tradeNo);
		notice.put("trade_status", "SUCCESS");
		try {
			notice.put("sign", md5Sign(notice, order.merchant.key));
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : notice.entrySet()) {
				body.append(body.length() > 0 ? "&" : "").append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "utf-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(order.params.get("notify_url")).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.toString().getBytes("utf-8"));
			conn.getResponseCode();
		} catch (Exception e) {
			System.out.println("notify " + order.params.get("notify_url") + " failed: " + e);
		}
	}

	/** MD5 of name=value& for each non-empty parameter, sorted by name, then key=KEY. */
	public static String md5Sign(Map<String, String> params, String key) throws Exception {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (param.getValue() != null && !param.getValue().isEmpty()) {
				data.append(param.getKey()).append('=').append(param.getValue()).append('&');
			}
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(data.append("key=").append(key).toString().getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, md5));
	}

	/** A refusal, signed over what the plugin checks for this service_type. */
	Map<String, String> refuse(String errorCode, String token) throws Exception {
		boolean channel = "mobile_pay".equals(service);
		Map<String, String> answer = answer(channel ? "is_success" : "status", "F");
		answer.put("error_code", errorCode);
		answer.put("token", token);
		if ("mobile_pay_getgateway_channels".equals(service)) {
			answer.put("sign", sign("F"));
		} else if (channel || "mobile_pay_getSign".equals(service)) {
			answer.put("sign", sign("F" + errorCode));
		} else {
			// an empty token element reads as null in the plugin
			answer.put("sign", sign("F" + (token == null || token.isEmpty() ? null : token) + errorCode));
		}
		return answer;
	}

	static Map<String, String> answer(String name, String value) {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put(name, value);
		return answer;
	}

	String sign(String plain) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(privateKey);
		signature.update(plain.getBytes());
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(blocks(Base64.getMimeDecoder().decode(data), cipher, 128));
	}

	String rsaPrivateEncrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return Base64.getEncoder().encodeToString(blocks(data.getBytes(), cipher, 117));
	}

	static byte[] blocks(byte[] data, Cipher cipher, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += size) {
			out.write(cipher.doFinal(data, i, Math.min(size, data.length - i)));
		}
		return out.toByteArray();
	}

	/** The plugin's signature text: {name:"value",...} with unquoted names; empty when malformed. */
	static Map<String, String> parseSignature(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (!text.matches("\\{\\w+:\"[^\"]*\"(,\\w+:\"[^\"]*\")*\\}")) {
			return values;
		}
		Matcher m = Pattern.compile("(\\w+):\"([^\"]*)\"").matcher(text);
		while (m.find()) {
			values.put(m.group(1), m.group(2));
		}
		return values;
	}

	static String element(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;")) + "</" + name + ">";
	}

	String hex(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		return String.format("%0" + bytes * 2 + "x", new BigInteger(1, value));
	}

}
