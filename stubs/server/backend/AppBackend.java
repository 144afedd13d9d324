package backend;

import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sms.Outbox;
import web.Http;

/**
 * Stand-in for the app's own backend: the ASP.NET handlers under /Api/Users/ (Users.ashx, BenefitsFund.ashx,
 * UserLoan.ashx, each ?action=...), on a free loopback port that the system property xzyd.server points at.
 * Each parameter arrives encrypted with the app's DES scheme (DataEncryptDecrypt) and is decrypted here; each
 * answer is JSON, encrypted the same way. State is kept in memory. SMS codes go to the outbox (sms.Outbox).
 * This file holds the core (users, sign-in, registration, passwords, the user summary, the chat page);
 * the other files of this package add the actions of their screens through {@link #on}.
 */
public class AppBackend {

	/** One action: computes its answer from the request and the backend's state. */
	public interface Action {
		JSONObject run(Request request) throws Exception;
	}

	/** A request: its decrypted parameters, its uploaded picture, and the signed-in user it names. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] image;
		public User user;

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** A user of the app. */
	public static class User {
		public String id, identification, mobile, password, qq, trueName = "", idCardNo = "", avatar = "";
		public double balance;
		public boolean faceChecked, jxlChecked, taobaoChecked, hasLoan;
		public final List<Voucher> vouchers = new ArrayList<Voucher>();
	}

	/** A cash voucher (抵用券), given at registration. */
	public static class Voucher {
		public String id;
		public double amount;
		public boolean used;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, Action> actions = new HashMap<String, Action>();
	final Map<String, Boolean> needsUser = new HashMap<String, Boolean>();
	final SecureRandom random = new SecureRandom();
	HttpServer server;
	int ids;
	/** Plain (not encrypted) paths an area serves, e.g. the payment gateway's notice; added by start(). */
	final Map<String, HttpHandler> paths = new HashMap<String, HttpHandler>();

	public AppBackend() {
		on("checkmobile", false, r -> {
			if (!r.get("mobile").matches("1\\d{10}")) {
				return refuse("手机号码格式不正确");
			}
			return users.containsKey(r.get("mobile")) ? refuse("该手机号已注册") : ok("该手机号可以注册");
		});
		on("getcode", false, r -> {
			if (!r.get("mobile").matches("1\\d{10}")) {
				return refuse("手机号码格式不正确");
			}
			sendCode(r.get("mobile"));
			return ok("验证码已发送");
		});
		on("register", false, this::register);
		on("login", false, this::login);
		on("forgetpassword", false, r -> {
			User user = users.get(r.get("mobile"));
			if (user == null) {
				return refuse("该手机号未注册");
			}
			if (!checkCode(r.get("mobile"), r.get("code"))) {
				return refuse("验证码错误");
			}
			user.password = r.get("password");
			return ok("密码修改成功");
		});
		on("userinfo", true, r -> {
			User user = r.user;
			JSONObject data = new JSONObject();
			data.put("Amount", String.format("%.2f", user.balance));
			data.put("CompleteInfo", "已完善" + (!user.faceChecked ? 0 : user.jxlChecked ? 100 : 25) + "%");
			data.put("CanModify", user.faceChecked && user.jxlChecked ? 0 : 1);
			data.put("AppIsOkFace", user.faceChecked);
			data.put("JxlIsOkCheck", user.jxlChecked);
			data.put("IsFirstApply", !user.hasLoan);
			data.put("TrueName", user.trueName);
			data.put("IdCardNo", user.idCardNo);
			return ok("").put("data", data);
		});
		SettingsActions.register(this);
		MoneyActions.register(this);
		LoanActions.register(this);
		ProfileActions.register(this);
		FundActions.register(this);
	}

	/** Adds an action; with needsUser, it answers only a signed-in user (buyerId and buyerIdentification). */
	public void on(String action, boolean needsUser, Action body) {
		actions.put(action, body);
		this.needsUser.put(action, needsUser);
	}

	JSONObject register(Request r) throws Exception {
		String mobile = r.get("mobile");
		if (mobile.isEmpty() || r.get("code").isEmpty() || r.get("qq").isEmpty() || r.get("password").isEmpty()) {
			return refuse("请填写完整信息");
		}
		if (users.containsKey(mobile)) {
			return refuse("该手机号已注册");
		}
		if (!checkCode(mobile, r.get("code"))) {
			return refuse("验证码错误");
		}
		addUser(mobile, r.get("password")).qq = r.get("qq");
		return ok("注册成功，已赠送20元抵用券");
	}

	/** A new user, with the register gift: a 20元 cash voucher. */
	public synchronized User addUser(String mobile, String password) {
		User user = new User();
		user.id = String.valueOf(++ids);
		user.identification = token();
		user.mobile = mobile;
		user.password = password;
		Voucher gift = new Voucher();
		gift.id = "V" + user.id;
		gift.amount = 20;
		user.vouchers.add(gift);
		users.put(mobile, user);
		return user;
	}

	JSONObject login(Request r) throws Exception {
		User user = users.get(r.get("mobile"));
		if (user == null || !user.password.equals(r.get("password"))) {
			return refuse("手机号或密码错误");
		}
		user.identification = token();
		JSONObject data = new JSONObject();
		data.put("Id", DataEncryptDecrypt.encryptAsDoNet(user.id));
		data.put("Identification", DataEncryptDecrypt.encryptAsDoNet(user.identification));
		data.put("Mobile", DataEncryptDecrypt.encryptAsDoNet(user.mobile));
		data.put("TrueName", DataEncryptDecrypt.encryptAsDoNet(user.trueName));
		data.put("Avatar", DataEncryptDecrypt.encryptAsDoNet(user.avatar));
		return ok("登录成功").put("data", data);
	}

	/** A random 6-digit number, for SMS codes and texted passwords. */
	String sixDigits() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	/** Sends a new 6-digit code to the mobile number's outbox. */
	public void sendCode(String mobile) throws IOException {
		String code = sixDigits();
		codes.put(mobile, code);
		Outbox.send(mobile, "【学子易贷】您的验证码是" + code + "，请勿告诉他人。");
	}

	/** The last code sent to the number, as the outbox shows it. */
	public synchronized String codeSentTo(String mobile) {
		return codes.get(mobile);
	}

	/** A code is good once. */
	boolean checkCode(String mobile, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	String token() {
		return Long.toHexString(random.nextLong());
	}

	public static JSONObject ok(String info) throws Exception {
		return new JSONObject().put("success", true).put("info", info);
	}

	public static JSONObject refuse(String reason) throws Exception {
		return new JSONObject().put("success", false).put("reason", reason);
	}

	/** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:PORT */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Api/Users/", this::handle);
		server.createContext("/Chat/", exchange -> Http.reply(exchange, "text/html",
				"<html><body><h3>学子易贷在线客服</h3><p>客服工作时间 9:00-21:00，请留言，我们会尽快回复您。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
		paths.forEach(server::createContext);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String action = query == null ? "" : query.replaceFirst("^.*action=([^&]*).*$", "$1");
		String answer;
		synchronized (this) {
			try {
				Request request = parse(exchange);
				Action body = actions.get(action);
				JSONObject json;
				if (body == null) {
					json = refuse("未知的请求：" + action);
				} else if (needsUser.get(action) && (request.user = signedIn(request)) == null) {
					json = refuse("请重新登录");
				} else {
					json = body.run(request);
				}
				answer = DataEncryptDecrypt.encryptAsDoNet(json.toString());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		Http.reply(exchange, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
	}

	User signedIn(Request request) {
		for (User user : users.values()) {
			if (user.id.equals(request.get("buyerId")) && user.identification.equals(request.get("buyerIdentification"))) {
				return user;
			}
		}
		return null;
	}

	/** Form or multipart parameters, each decrypted; the multipart part "image" is the picture. */
	static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		byte[] body = Http.body(exchange);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = Http.multipart(type, body);
			request.image = parts.remove("image");
			for (Map.Entry<String, byte[]> part : parts.entrySet()) {
				request.params.put(part.getKey(), decrypt(new String(part.getValue(), StandardCharsets.UTF_8)));
			}
		} else {
			for (Map.Entry<String, String> param : Http.form(body).entrySet()) {
				request.params.put(param.getKey(), decrypt(param.getValue()));
			}
		}
		return request;
	}

	static String decrypt(String value) {
		String plain = DataEncryptDecrypt.decryptDoNet(value);
		return plain == null ? "" : plain;
	}
}
