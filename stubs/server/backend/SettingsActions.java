package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The backend stand-in's actions for account settings, change of phone number, avatar and feedback (AccountSetActivity, UpdateTelephoneActivity, AboutUsActivity). */
public final class SettingsActions {
	/** Each user's avatar picture (the uploaded JPEG) and feedback, kept per user. */
	static final Map<AppBackend.User, byte[]> avatars = new WeakHashMap<AppBackend.User, byte[]>();
	static final Map<AppBackend.User, List<String>> opinions = new WeakHashMap<AppBackend.User, List<String>>();

	static void register(AppBackend backend) {
		backend.on("updateavatar", true, r -> {
			if (r.image == null || r.image.length == 0) {
				return AppBackend.refuse("请选择头像图片");
			}
			synchronized (SettingsActions.class) {
				avatars.put(r.user, r.image);
			}
			r.user.avatar = "/Upload/Avatar/" + r.user.id + ".jpg";
			return AppBackend.ok("头像修改成功").put("Avatar", r.user.avatar);
		});
		backend.on("updatemobilecode", true, r -> {
			if (!r.get("mobile").matches("1\\d{10}")) {
				return AppBackend.refuse("手机号码格式不正确");
			}
			if (backend.users.containsKey(r.get("mobile"))) {
				return AppBackend.refuse("该手机号已注册");
			}
			backend.sendCode(r.get("mobile"));
			return AppBackend.ok("验证码已发送");
		});
		backend.on("updatemobile", true, r -> {
			String mobile = r.get("mobile");
			if (mobile.isEmpty() || r.get("code").isEmpty() || r.get("password").isEmpty()) {
				return AppBackend.refuse("请填写完整信息");
			}
			if (!r.user.password.equals(r.get("password"))) {
				return AppBackend.refuse("登录密码错误");
			}
			if (backend.users.containsKey(mobile)) {
				return AppBackend.refuse("该手机号已注册");
			}
			if (!backend.checkCode(mobile, r.get("code"))) {
				return AppBackend.refuse("验证码错误");
			}
			backend.users.remove(r.user.mobile);
			r.user.mobile = mobile;
			backend.users.put(mobile, r.user);
			return AppBackend.ok("手机号更改成功");
		});
		backend.on("opinion", true, r -> {
			if (r.get("content").trim().isEmpty()) {
				return AppBackend.refuse("还是提点意见吧");
			}
			synchronized (SettingsActions.class) {
				opinions.computeIfAbsent(r.user, u -> new ArrayList<String>()).add(r.get("content"));
			}
			return AppBackend.ok("反馈成功，感谢您的反馈");
		});
	}

	/** The user's avatar picture as uploaded, or null. */
	public static synchronized byte[] avatarOf(AppBackend.User user) {
		return avatars.get(user);
	}

	/** The feedback the user sent, oldest first (for a person reading it). */
	public static synchronized List<String> opinionsOf(AppBackend.User user) {
		return new ArrayList<String>(opinions.getOrDefault(user, new ArrayList<String>()));
	}
}
