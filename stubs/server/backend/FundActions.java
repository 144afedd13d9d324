package backend;

import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import web.Http;

/**
 * The backend stand-in's actions for student-welfare fund applications (WelfareFragment, ThreeCommonActivity, ComeTrueSecondActivity).
 * applyType: 0 助梦金, 1 奖梦金, 2 圆梦金, 3 校园大使, 4 社团赞助. Picture type: 0 ID front, 1 ID back, the proof 6 (助梦金),
 * 4 (奖梦金) or 2 (the others). Each user's latest picture of each type is kept and served under /Upload/Grant/; the server
 * names them ImageType1 (front), ImageType17 (back) and ImageType3 (proof type 2). Once the user has applied, the
 * pictures are under review: CanModify "0".
 */
public final class FundActions {
	/** The proof picture type of each applyType. */
	static final String[] PROOF = { "6", "4", "2", "2", "2" };
	static final Map<AppBackend, FundActions> funds = new WeakHashMap<AppBackend, FundActions>();

	/** An application: the form of ThreeCommonActivity, its pictures (type → path) and, for 圆梦金 and 社团赞助, the plan. */
	public static class Application {
		public String applyType, trueName, schoolName, associationName, mobile, bankCardNo, plan = "";
		public final Map<String, String> pictures = new HashMap<String, String>();
	}

	/** Each user's applications, by user id. */
	public final Map<String, List<Application>> applications = new HashMap<String, List<Application>>();
	/** Each user's pictures (type → path), by user id. */
	final Map<String, Map<String, String>> pictures = new HashMap<String, Map<String, String>>();
	/** The bytes of each picture, by path. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** The fund applications a backend keeps, for the back office and the tests. */
	public static FundActions of(AppBackend backend) {
		return funds.get(backend);
	}

	static void register(AppBackend backend) {
		backend.paths.put("/Upload/Grant/", serve(backend));
		FundActions fund = new FundActions();
		funds.put(backend, fund);
		backend.on("grantimgsave", true, r -> {
			int applyType = applyType(r.get("applyType"));
			if (applyType < 0) {
				return refuse("申请类型有误");
			}
			if (!Arrays.asList("0", "1", PROOF[applyType]).contains(r.get("type"))) {
				return refuse("照片类型有误");
			}
			if (r.image == null || r.image.length == 0) {
				return refuse("请选择照片");
			}
			String path = "/Upload/Grant/" + r.user.id + "_" + backend.token() + ".jpg";
			fund.files.put(path, r.image);
			fund.picturesOf(r.user).put(r.get("type"), path);
			return AppBackend.ok("照片上传成功");
		});
		backend.on("getbenefitsuserinfo", true, r -> {
			Map<String, String> own = fund.picturesOf(r.user);
			JSONObject data = new JSONObject();
			data.put("ImageType1", value(own.get("0")));
			data.put("ImageType17", value(own.get("1")));
			data.put("ImageType3", value(own.get("2")));
			data.put("CanModify", fund.applications.containsKey(r.user.id) ? "0" : "1");
			return AppBackend.ok("").put("data", data);
		});
		backend.on("grantapply", true, r -> {
			int applyType = applyType(r.get("applyType"));
			if (applyType < 0) {
				return refuse("申请类型有误");
			}
			if (r.get("trueName").isEmpty() || r.get("schoolName").isEmpty() || r.get("bankCardNo").isEmpty()
					|| applyType == 4 && r.get("associationName").isEmpty()) {
				return refuse("请填写完整信息");
			}
			Map<String, String> own = fund.picturesOf(r.user);
			if (!own.containsKey("0") || !own.containsKey("1") || !own.containsKey(PROOF[applyType])) {
				return refuse("3张照片缺一不可");
			}
			Application application = new Application();
			application.applyType = r.get("applyType");
			application.trueName = r.get("trueName");
			application.schoolName = r.get("schoolName");
			application.associationName = r.get("associationName");
			application.mobile = r.get("mobile");
			application.bankCardNo = r.get("bankCardNo");
			for (String type : Arrays.asList("0", "1", PROOF[applyType])) {
				application.pictures.put(type, own.get(type));
			}
			if (!fund.applications.containsKey(r.user.id)) {
				fund.applications.put(r.user.id, new ArrayList<Application>());
			}
			fund.applications.get(r.user.id).add(application);
			return AppBackend.ok(applyType == 2 || applyType == 4 ? "资料已提交，请填写计划" : "申请已提交，请等待审核");
		});
		backend.on("grantapplyplan", true, r -> {
			if (r.get("plan").isEmpty()) {
				return refuse("请填写计划内容");
			}
			List<Application> own = fund.applications.get(r.user.id);
			for (int i = own == null ? -1 : own.size() - 1; i >= 0; i--) {
				if (own.get(i).applyType.equals(r.get("applyType")) && own.get(i).plan.isEmpty()) {
					own.get(i).plan = r.get("plan");
					return AppBackend.ok("申请已提交，请等待审核");
				}
			}
			return refuse("请先填写申请资料");
		});
	}

	/** Serves the uploaded pictures at their paths, under /Upload/Grant/. */
	static HttpHandler serve(AppBackend backend) {
		return exchange -> {
			byte[] file;
			synchronized (backend) {
				file = funds.get(backend).files.get(exchange.getRequestURI().getPath());
			}
			if (file == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			} else {
				Http.reply(exchange, "image/jpeg", file);
			}
		};
	}

	Map<String, String> picturesOf(AppBackend.User user) {
		if (!pictures.containsKey(user.id)) {
			pictures.put(user.id, new HashMap<String, String>());
		}
		return pictures.get(user.id);
	}

	static int applyType(String value) {
		return value.matches("[0-4]") ? Integer.parseInt(value) : -1;
	}

	static String value(String path) {
		return path == null ? "" : path;
	}

	/** ThreeCommonActivity shows info + reason of a refusal. */
	static JSONObject refuse(String reason) throws Exception {
		return AppBackend.refuse(reason).put("info", "");
	}
}
