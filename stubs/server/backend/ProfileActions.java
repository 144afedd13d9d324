package backend;

import static backend.AppBackend.ok;
import static backend.AppBackend.refuse;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import backend.AppBackend.Request;
import backend.AppBackend.User;
import sms.Outbox;

/**
 * The backend stand-in's actions for profile verification: my data, ID card pictures, face check, my info, carrier and
 * Taobao data (MyDataActivity, the faceplusplus screens, MyInfoActivity, TelephoneVerifyActivity,
 * ResetServerPsdActivity, TaoBaoVerifyActivity). It also plays JXL, the data collector behind the backend, with the
 * carriers and Taobao it signs in to. Its rules:
 * - savemyinfo keeps education and grade and opens a collection: a new token (the user's earlier one lapses), the
 *   carrier of the mobile number as website (chinamobile, chinaunicom, chinatelecom) and the carrier's way of
 *   resetting a service password as resetpwd (China Mobile 2: code and new password; China Unicom 1: code, and the
 *   carrier texts the new password; else 0: none).
 * - A number's service password is, until reset, the number's last six digits.
 * - Each answer's type: -1 the token has lapsed (start again from my info); 2 an SMS code went to the user's mobile
 *   (China Mobile after the service password, Taobao after the account and password, and each reset step);
 *   3 the carrier data is collected and Taobao data is still wanted; 1 done (a reset: the new service password holds).
 * - Taobao data is wanted (checkinfosave0's JXL_Taobao) until the user has given it; Taobao takes no e-mail account.
 */
public final class ProfileActions {
	static final Map<AppBackend, ProfileActions> all = new WeakHashMap<AppBackend, ProfileActions>();
	static final String MOBILE = "134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198";
	static final String UNICOM = "130 131 132 145 155 156 166 175 176 185 186";

	/** One collection of carrier and Taobao data. */
	static class Collection {
		User user;
		String token, website, resetpwd, carrier;
		boolean carrierDone;
	}

	final AppBackend backend;
	/** Uploaded pictures by user id, then type: 1 card front, 17 card back, 0 face. */
	public final Map<String, Map<String, byte[]>> pictures = new HashMap<String, Map<String, byte[]>>();
	/** Education and grade by user id. */
	public final Map<String, String[]> myInfo = new HashMap<String, String[]>();
	final Map<String, Collection> collections = new HashMap<String, Collection>();
	final Map<String, String> servicePasswords = new HashMap<String, String>();

	ProfileActions(AppBackend backend) {
		this.backend = backend;
	}

	public static ProfileActions of(AppBackend backend) {
		return all.get(backend);
	}

	static void register(AppBackend backend) {
		ProfileActions profile = new ProfileActions(backend);
		all.put(backend, profile);
		backend.on("checkinfosave0", true, r -> ok("").put("JXL_Taobao", !r.user.taobaoChecked));
		backend.on("uploadmyinfopic", true, r -> {
			if (r.image == null) {
				return refuse("请选择图片");
			}
			profile.pictures.computeIfAbsent(r.user.id, id -> new HashMap<String, byte[]>()).put(r.get("type"), r.image);
			return ok("图片上传成功");
		});
		backend.on("updateappfacecheck", true, r -> {
			r.user.faceChecked = true;
			return ok("人脸识别成功");
		});
		backend.on("savenameidno", true, r -> {
			r.user.trueName = r.get("name");
			r.user.idCardNo = r.get("idCardNo");
			return ok("实名认证成功");
		});
		backend.on("savemyinfo", true, profile::saveMyInfo);
		backend.on("mobileverify", true, r -> profile.carrier(r, 0));
		backend.on("mobileverifywithcode", true, r -> profile.carrier(r, 1));
		backend.on("mobileresendcode", true, r -> profile.carrier(r, 2));
		backend.on("checkinfosave5", true, profile::resetCode);
		backend.on("checkinfosave7", true, profile::resetCode);
		backend.on("resetserverpsdwithcode", true, r -> {
			Collection c = profile.collection(r);
			if (c == null) {
				return lapsed();
			}
			if (!backend.checkCode(c.user.mobile, r.get("code"))) {
				return refuse("动态密码错误");
			}
			String password = r.get("password");
			if (c.resetpwd.equals("1")) {
				password = backend.sixDigits();
				Outbox.send(c.user.mobile, "【" + c.carrier + "】您的服务密码已重置为" + password + "。");
			}
			profile.servicePasswords.put(c.user.mobile, password);
			return ok("重置服务密码成功").put("type", 1);
		});
		backend.on("taobaoverify", true, r -> profile.taobao(r, false));
		backend.on("taobaoverifywithcode", true, r -> profile.taobao(r, true));
		backend.on("taobaoresendcode", true, r -> profile.taobao(r, false));
	}

	JSONObject saveMyInfo(Request r) throws Exception {
		if (r.get("education").isEmpty() || r.get("grade").isEmpty()) {
			return refuse("请填写完整信息");
		}
		myInfo.put(r.user.id, new String[] { r.get("education"), r.get("grade") });
		collections.values().removeIf(c -> c.user == r.user);
		Collection c = new Collection();
		c.user = r.user;
		c.token = backend.token();
		String prefix = r.user.mobile.substring(0, 3);
		int carrier = MOBILE.contains(prefix) ? 0 : UNICOM.contains(prefix) ? 1 : 2;
		c.website = new String[] { "chinamobile", "chinaunicom", "chinatelecom" }[carrier];
		c.carrier = new String[] { "中国移动", "中国联通", "中国电信" }[carrier];
		c.resetpwd = String.valueOf(2 - carrier);
		collections.put(c.token, c);
		return ok("资料保存成功").put("token", c.token).put("website", c.website).put("resetpwd", c.resetpwd);
	}

	/** The user's open collection that the request's token names, or null when it has lapsed. */
	Collection collection(Request r) {
		Collection c = collections.get(r.get("token"));
		return c != null && c.user == r.user ? c : null;
	}

	static JSONObject lapsed() throws Exception {
		return ok("采集已失效，请重新填写资料").put("type", -1);
	}

	/** Step 0 the service password, 1 with the SMS code, 2 the code again. */
	JSONObject carrier(Request r, int step) throws Exception {
		Collection c = collection(r);
		if (c == null) {
			return lapsed();
		}
		String mobile = c.user.mobile;
		if (!r.get("password").equals(servicePasswords.getOrDefault(mobile, mobile.substring(mobile.length() - 6)))) {
			return refuse("服务密码错误");
		}
		if (step == 2 || step == 0 && c.website.equals("chinamobile")) {
			return send(c, c.carrier, "短信验证码已发送");
		}
		if (step == 1 && !backend.checkCode(mobile, r.get("code"))) {
			return refuse("短信验证码错误");
		}
		c.carrierDone = true;
		if (!c.user.taobaoChecked) {
			return ok("运营商数据采集完毕，请进行淘宝授权").put("type", 3);
		}
		c.user.jxlChecked = true;
		collections.remove(c.token);
		return ok("数据采集完毕").put("type", 1);
	}

	JSONObject resetCode(Request r) throws Exception {
		Collection c = collection(r);
		if (c == null) {
			return lapsed();
		}
		return c.resetpwd.equals("0") ? refuse("该运营商不支持重置服务密码") : send(c, c.carrier, "动态密码已发送");
	}

	JSONObject taobao(Request r, boolean withCode) throws Exception {
		Collection c = collection(r);
		if (c == null || !c.carrierDone) {
			return lapsed();
		}
		if (r.get("loginName").contains("@")) {
			return refuse("不能使用淘宝邮箱账号登录");
		}
		if (!withCode) {
			return send(c, "淘宝网", "短信验证码已发送");
		}
		if (!backend.checkCode(c.user.mobile, r.get("code"))) {
			return refuse("短信验证码错误");
		}
		c.user.taobaoChecked = c.user.jxlChecked = true;
		collections.remove(c.token);
		return ok("淘宝授权成功，资料已完善").put("type", 1);
	}

	/** Sends a new code to the user's mobile, as the sender; answers type 2. */
	JSONObject send(Collection c, String sender, String info) throws Exception {
		String code = backend.sixDigits();
		backend.codes.put(c.user.mobile, code);
		Outbox.send(c.user.mobile, "【" + sender + "】您的验证码是" + code + "，请勿告诉他人。");
		return ok(info).put("type", 2);
	}
}
