package com.ralvivio.xzyd.service;

import android.content.Context;

import com.ralvivio.xzyd.utils.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 服务端接口：各参数(用户 id 与 identification 之外已由调用方加密)以表单 POST 到对应的 .ashx 动作，
 * 图片以 multipart 上传，返回服务端的(加密)结果，请求失败返回 ""。
 * 设置了系统属性 xzyd.server(如 http://127.0.0.1:8080)时，所有请求都发往该服务器(路径与参数不变)。
 * */
public class AppService {
	/** 应用的 Context，由 BaseActivity / BaseFragment 设置，initTaobaoOrLoadCount 由它取当前用户 */
	public static Context context;
	/**
	 * Each base ends in "action=", so callers append only the action name.
	 */
	private static final String USERS = "https://www.api.example/Api/Users/Users.ashx?action=";
	private static final String FUND = "https://www.api.example/Api/Users/BenefitsFund.ashx?action=";
	private static final String LOAN = "https://www.api.example/Api/Users/UserLoan.ashx?action=";

	/** 意见反馈 */
	public static String opinion(String id, String identification, String content) {
		return post(USERS + "opinion", null, "buyerId", id, "buyerIdentification", identification, "content", content);
	}

	/** 添加银行卡 */
	public static String addBankCard(String id, String identification, String bankCardNo, String bankName, String province, String city) {
		return post(USERS + "addbankcard", null, "buyerId", id, "buyerIdentification", identification,
				"bankCardNo", bankCardNo, "bankName", bankName, "province", province, "city", city);
	}

	/** 注册 */
	public static String register(String mobile, String code, String qq, String password) {
		return post(USERS + "register", null, "mobile", mobile, "code", code, "qq", qq, "password", password);
	}

	/** 登录 */
	public static String login(String mobile, String password) {
		return post(USERS + "login", null, "mobile", mobile, "password", password);
	}

	/** 忘记密码：用短信验证码设置新密码 */
	public static String forgetPassword(String mobile, String code, String password) {
		return post(USERS + "forgetpassword", null, "mobile", mobile, "code", code, "password", password);
	}

	/** 申请借款：金额、期限、用途、还款方式 */
	public static String applyLoan(String id, String identification, String money, String term, String purpose, String repaymentType) {
		return post(LOAN + "applyloan", null, "buyerId", id, "buyerIdentification", identification,
				"money", money, "term", term, "purpose", purpose, "repaymentType", repaymentType);
	}

	/** 发送验证码(getcode)或检查手机号能否注册(checkmobile) */
	public static String getVerifyCode(String mobile, String url) {
		// url is the full action address, so this one method serves both getcode and checkmobile.
		return post(url, null, "mobile", mobile);
	}

	/** 运营商服务密码重置(checkinfosave5 开始，checkinfosave7 重发验证码) */
	public static String resetServerPsd(String url, String id, String identification, String token, String website) {
		return post(url, null, "buyerId", id, "buyerIdentification", identification, "token", token, "website", website);
	}

	/** 运营商服务密码重置：新密码和验证码 */
	public static String resetServerPsdWithCode(String id, String identification, String token, String website, String password, String code) {
		return post(USERS + "resetserverpsdwithcode", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "website", website, "password", password, "code", code);
	}

	/** 淘宝授权：账号和密码 */
	public static String taobaoVerifyNoCode(String id, String identification, String token, String loginName, String password) {
		return post(USERS + "taobaoverify", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "loginName", loginName, "password", password);
	}

	/** 淘宝授权：带短信验证码 */
	public static String taobaoVerifyYesCode(String id, String identification, String token, String loginName, String password, String code) {
		return post(USERS + "taobaoverifywithcode", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "loginName", loginName, "password", password, "code", code);
	}

	/** 淘宝授权：重发短信验证码 */
	public static String taobaoVerifyYesCodeRepeat(String id, String identification, String token, String loginName, String password) {
		return post(USERS + "taobaoresendcode", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "loginName", loginName, "password", password);
	}

	/** 运营商授权：服务密码 */
	public static String mobileVerifyNoCode(String id, String identification, String token, String website, String password) {
		return post(USERS + "mobileverify", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "website", website, "password", password);
	}

	/** 运营商授权：带短信验证码 */
	public static String mobileVerifyYesCode(String id, String identification, String token, String website, String password, String code) {
		return post(USERS + "mobileverifywithcode", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "website", website, "password", password, "code", code);
	}

	/** 运营商授权：重发短信验证码 */
	public static String mobileVerifyYesCodeRepeat(String id, String identification, String token, String website, String password) {
		return post(USERS + "mobileresendcode", null, "buyerId", id, "buyerIdentification", identification,
				"token", token, "website", website, "password", password);
	}

	/** 更改手机号：给新号码发验证码 */
	public static String updateMobileCode(String id, String identification, String mobile) {
		return post(USERS + "updatemobilecode", null, "buyerId", id, "buyerIdentification", identification, "mobile", mobile);
	}

	/** 更改手机号 */
	public static String updateMobile(String id, String identification, String mobile, String code, String password) {
		return post(USERS + "updatemobile", null, "buyerId", id, "buyerIdentification", identification,
				"mobile", mobile, "code", code, "password", password);
	}

	/** 修改头像 */
	public static String updateAvatar(String path, String id, String identification) {
		return post(USERS + "updateavatar", path, "buyerId", id, "buyerIdentification", identification);
	}

	/** 上传我的资料图片(身份证正反面、活体照片) */
	public static String uploadMyInfoPic(String id, String identification, String type, String path) {
		return post(USERS + "uploadmyinfopic", path, "buyerId", id, "buyerIdentification", identification, "type", type);
	}

	/** 保存实名认证的姓名和身份证号 */
	public static String saveNameIdNo(String id, String identification, String name, String idCardNo) {
		return post(USERS + "savenameidno", null, "buyerId", id, "buyerIdentification", identification,
				"name", name, "idCardNo", idCardNo);
	}

	/** 当前登录用户对 url 的查询(淘宝认证状态等) */
	public static String initTaobaoOrLoadCount(String url) {
		// Uses the context set by BaseActivity, so it must not run before the first activity's
		// onCreate.
		Map<String, String> map = UserInfo.getUserInfo(context);
		return commonMethod(url, map.get("id"), map.get("identification"));
	}

	/** 只需用户身份的请求 */
	public static String commonMethod(String url, String id, String identification) {
		return post(url, null, "buyerId", id, "buyerIdentification", identification);
	}

	/** 充值、提现记录 */
	public static String chargeWithdrawMoveRecord(String url, String id, String identification, String pageNum, String pageSize) {
		return post(url, null, "buyerId", id, "buyerIdentification", identification, "pageNum", pageNum, "pageSize", pageSize);
	}

	/** 公益基金申请 */
	public static String grantApply(String id, String identification, String applyType, String trueName, String schoolName,
			String associationName, String mobile, String bankCardNo) {
		return post(FUND + "grantapply", null, "buyerId", id, "buyerIdentification", identification, "applyType", applyType,
				"trueName", trueName, "schoolName", schoolName, "associationName", associationName, "mobile", mobile,
				"bankCardNo", bankCardNo);
	}

	/** 公益基金申请的图片 */
	public static String grantImgSave(String path, String id, String identification, String applyType, String type) {
		return post(FUND + "grantimgsave", path, "buyerId", id, "buyerIdentification", identification,
				"applyType", applyType, "type", type);
	}

	/** 借款记录 */
	public static String loanRecord(String id, String identification, String pageNum, String pageSize) {
		return post(LOAN + "loanrecord", null, "buyerId", id, "buyerIdentification", identification, "pageNum", pageNum, "pageSize", pageSize);
	}

	/** 一笔借款的分期：state 0 未还，1 已还 */
	public static String refundDetail(String id, String identification, String state, String loadId, String pageNum, String pageSize) {
		return post(LOAN + "refunddetail", null, "buyerId", id, "buyerIdentification", identification, "state", state,
				"loadId", loadId, "pageNum", pageNum, "pageSize", pageSize);
	}

	/** 立即还款，可带抵用券 */
	public static String rightNowRefund(String id, String identification, String refundId, String cashVoucherId) {
		return post(LOAN + "rightnowrefund", null, "buyerId", id, "buyerIdentification", identification,
				"refundId", refundId, "cashVoucherId", cashVoucherId);
	}

	/** 借款合同 */
	public static String seeLoadProtocol(String id, String identification, String loadId) {
		return post(LOAN + "loanprotocol", null, "buyerId", id, "buyerIdentification", identification, "loadId", loadId);
	}

	/** 提现 */
	public static String withdraw(String id, String identification, String bankCardId, String money) {
		return post(LOAN + "withdraw", null, "buyerId", id, "buyerIdentification", identification,
				"bankCardId", bankCardId, "money", money);
	}

	/** 充值：服务端生成签名的商户订单(支付插件的 xml) */
	public static String charge(String id, String identification, String money) {
		return post(LOAN + "charge", null, "buyerId", id, "buyerIdentification", identification, "money", money);
	}

	/** 公益基金申请第二步：圆梦金、社团赞助的计划 */
	public static String grantApplyPlan(String id, String identification, String applyType, String plan) {
		return post(FUND + "grantapplyplan", null, "buyerId", id, "buyerIdentification", identification,
				"applyType", applyType, "plan", plan);
	}

	/** 保存我的资料(学历、年级)，返回运营商授权所需的 token、website、resetpwd */
	public static String saveMyInfo(String id, String identification, String education, String grade) {
		return post(USERS + "savemyinfo", null, "buyerId", id, "buyerIdentification", identification,
				"education", education, "grade", grade);
	}

	/** 设置了 xzyd.server 时，把地址的协议、主机和端口换成它 */
	public static String serverUrl(String url) throws IOException {
		// An unset or empty property leaves the address unchanged.
		String server = System.getProperty("xzyd.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return new URL(new URL(server), new URL(url).getFile()).toString();
	}

	/** 以表单 POST 参数(名、值交替)，有图片路径时以 multipart 上传，字段名 image */
	private static String post(String url, String path, String... params) {
		HttpURLConnection conn = null;
		try {
			// serverUrl can throw MalformedURLException, which is an IOException, so a bad
			// xzyd.server value ends in "" like any failed request.
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			// Connecting may take 15 s and reading 30 s; a timeout throws and returns "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			// The whole body, image included, is built in memory first. It is written in one go
			// after every header is set, because headers cannot change once getOutputStream
			// connects.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (path == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// params must come in name, value pairs. An odd count throws
				// ArrayIndexOutOfBoundsException, which is not caught here and reaches the caller.
				for (int i = 0; i < params.length; i += 2) {
					// A null value is sent as an empty field, never as the text "null".
					String value = params[i + 1] == null ? "" : params[i + 1];
					// Only the first pair has no leading "&". Values are URL-encoded as UTF-8, so
					// "a b" becomes "a+b"; names are sent as given.
					body.write(((i == 0 ? "" : "&") + params[i] + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
				}
			} else {
				// The boundary contains the current time in milliseconds.
				String boundary = "----xzyd" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (int i = 0; i < params.length; i += 2) {
					String value = params[i + 1] == null ? "" : params[i + 1];
					// Multipart values go in as raw UTF-8 text, without encoding.
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
							+ value + "\r\n").getBytes("UTF-8"));
				}
				File file = new File(path);
				// The file always comes after the text fields, under the name image, and is always
				// labelled image/jpeg.
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				// copy closes the file stream even when reading fails.
				copy(new FileInputStream(file), body);
				// The leading CRLF ends the file data before the closing boundary.
				body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			// Any status other than 200 gives "", the same as a network failure, so callers cannot
			// tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(conn.getInputStream(), result);
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, including the early "" returns.
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies until end of stream and then closes only in; out stays open for the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
