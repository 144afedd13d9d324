/*
 * Holds the plugin's shared settings as public static fields: protocol values, addresses, gateway
 * type codes, dialog texts, image paths, and a table that maps error codes to messages. All values
 * are set when the class first initializes. Field initializers run in textual order, so
 * errorMessages already holds an empty HashMap when the static block fills it. The top-level and
 * DialogText fields are not final, so any code can reassign them, while a field copied from
 * another field at initialization keeps the value it got then. token, cardNumber and
 * enteredCardNumber start null, and nothing in this class sets them.
 */
package com.welsalia.plugin.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is final and has only static members, so it works as a namespace, with one copy of its
 * state per class loader.
 */
public final class Constants {
    /**
     * Null until code outside this class assigns it; it is static and unsynchronized, so one value
     * is shared by every caller and thread, and a later assignment replaces the earlier one.
     */
    public static String token;
    public static String cardNumber;
    /**
     * Kept apart from cardNumber; nothing here copies one into the other or keeps the two in step.
     */
    public static String enteredCardNumber;
    /**
     * 错误映射
     */
    public static Map errorMessages = new HashMap();

    //版本
    public static String version = "V3.0";
    //签名方式
    public static String signType = "MD5";

    //时间格式
    public static String dateFormat = "yyyy-MM-dd HH:mm:ss";

    //手机支付地址
    public static String mobilePayUrl = "https://pay.payment.example/MobilePay";
    //快捷卡签约地址
    public static String expressAgreementUrl = "https://pay.payment.example/express_agreement.html";

    //手机支付标识
    public static String mobilePayKey = "mobile_pay";
    /**
     * The codes are strings with leading zeros and must be compared as strings: "10".equals("010")
     * is false, although both parse to the number 10.
     */
    public static String typeCode020 = "020";
    public static String typeCode030 = "030";
    public static String typeCode010 = "010";
    public static String typeCode301 = "301";
    //网关类型
    public static String ORDER_FORM_GATEWAY = typeCode010;
    /**
     * Each gateway field copies the value its typeCode field holds at class initialization, so
     * UNIONPAY_GATEWAY starts as "020"; assigning typeCode020 later leaves UNIONPAY_GATEWAY
     * unchanged, and the reverse holds too.
     */
    public static String UNIONPAY_GATEWAY = typeCode020;
    public static String UNAVAILABLE_GATEWAY = typeCode030;
    public static String UNSUPPORTED_GATEWAY = typeCode301;

    /**
     * 初始化错误提示
     */
    static {

        // The map is raw and unsynchronized, and every key put here is a String; a lookup for a
        // code that is not present returns null, so callers need their own fallback text. When a
        // key is put twice, HashMap.put keeps only the later value.
        errorMessages.put("SERVICE_TYPE_IS_NULL", "业务类型不能为空");
        errorMessages.put("ILLEGAL_SERVICE_TYPE", "非法的服务类型参数");
        errorMessages.put("MERCHANT_CODE_IS_NULL", "商家号不能为空");
        errorMessages.put("MERCHANT_CODE_TOO_LONG", "商家号太长");
        errorMessages.put("NOTIFY_URL_IS_NULL", "通知地址不能为空");
        errorMessages.put("NOTIFY_URL_IS_TOO_LONG", "后台通知地址太长");
        errorMessages.put("ILLEGAL_URL_FORMAT", "通知地址格式不正确");
        errorMessages.put("INTERFACE_VERSION_IS_NULL", "接口版本号不能为空");
        errorMessages.put("ILLEGAL_INTERFACE_VERSION", "接口版本号不正确");
        errorMessages.put("SIGN_TYPE_IS_NULL", "签名类型不能为空");
        errorMessages.put("ILLEGAL_SIGN_TYPE", "不支持的签名类型");
        errorMessages.put("SIGN_IS_NULL", "签名数据不能为空");
        errorMessages.put("ORDER_NO_IS_NULL", "商家订单号不能为空");
        errorMessages.put("ORDER_NO_IS_TOO_LONG", "商家订单号太长");
        errorMessages.put("ORDER_NO_IS_FORMAT", "商家订单号格式错误");
        errorMessages.put("ORDER_TIME_IS_NULL", "商家订单时间不能为空");
        errorMessages.put("ILLEGAL_ORDER_TIME_FORMAT", "商家订单时间格式错误");
        errorMessages.put("ORDER_AMOUNT_IS_NULL", "商家订单总金额不能为空");
        errorMessages.put("ILLEGAL_ORDER_AMOUNT_FORMAT", "商家订单金额格式不合法");
        errorMessages.put("ORDER_AMOUNT_IS_TOO_LARGE", "订单金额太大");
        errorMessages.put("ORDER_AMOUNT_ZERO", "订单总金额必须大于0");
        errorMessages.put("PRODUCT_NAME_IS_NULL", "商品名称不能为空");
        errorMessages.put("PRODUCT_NAME_IS_TOO_LONG", "商品名称超过长度限制");
        errorMessages.put("ILLEGAL_PRODUCT_NUM_FORMAT", "商品数量格式不合法");
        errorMessages.put("ILLEGAL_PRODUCT_TOO_LONG", "商品数量超长度限制");
        errorMessages.put("PRODUCT_CODE_IS_TOO_LONG", "商品编号超过长度限制");
        errorMessages.put("PRODUCT_DESC_IS_TOO_LONG", "商品描述超过长度限制");
        errorMessages.put("EXTRA_RETURN_PARAM_IS_TOO_LONG", "公用回传参数超过长度限制");
        // PARAMETER_ILL is put again further down with different text, which replaces this one, so
        // lookups return the later message.
        errorMessages.put("PARAMETER_ILL", "请求参数中含有非法字符");
        errorMessages.put("ILLEGAL_REDO_FLAG", "redo_flag参数不正确");
        errorMessages.put("ORDERNO_IS_ALREADY_EXISTS", "该订单不支持重复提交");
        errorMessages.put("ORDER_VALIDATION_FAILURE", "订单校验失败");
        errorMessages.put("REQDATA_IS_NULL", "请求数据不能为空");
        errorMessages.put("DECRYPT_DATA_ERROR", "非法请求,数据解密失败");
        // This key is also put again later, and the later text is the one lookups return.
        errorMessages.put("SIGN_PARAMETER_IS_FORMAT_ERROR", "签名内容格式不正确");
        errorMessages.put("ILLEGAL_MERCHANT_CODE", "商家号不正确，未注册的商家号");
        errorMessages.put("MERCHANT_STATUS_INVALID", "商家状态不正常，禁止访问");
        errorMessages.put("ILLEGAL_ACCESS_SERVICE", "该商家不允许访问该服务接口，可能未开通该业务");
        errorMessages.put("ILLEGAL_ACCESS_WEBSITE", "非法的商家接入网站，可能是黑名单网站");
        errorMessages.put("ILLEGAL_SIGN", "签名不正确");
        errorMessages.put("ILLEGAL_MD5_KEY", "商家密钥未设置");
        errorMessages.put("ILLEGAL_PAY_CLASS", "无效的支付类型");
        errorMessages.put("ILLEGAL_PAY_BUSINESS", "业务未开启，请联系业务人员");
        errorMessages.put("ILLEGAL_REQUEST", "非法请求");
        errorMessages.put("TIMEOUT_OR_ILLEGAL_REQUEST", "非法请求或请求超时");
        errorMessages.put("YEEPAY_AMT_MORE_LITTLE", "金额太小,请重新提交一笔订单");
        // Three distinct codes share one message, so the text alone cannot tell which code was
        // reported.
        errorMessages.put("SYSTEM_ERROR", "系统异常错误");
        errorMessages.put("PAMERR", "系统异常错误");
        errorMessages.put("SYSERR", "系统异常错误");
        //商家鉴权接口
        errorMessages.put("csp.merchantAuthService.version-is-null", "接口版本号不能为空");
        // These dotted keys repeat conditions covered by uppercase keys above; each form is its
        // own entry, and a lookup only hits on an exact, case-sensitive match.
        errorMessages.put("csp.merchantAuthService.merchant-code-is-null", "商家号不能为空");
        errorMessages.put("csp.merchantAuthService.illegal-merchant-code", "商家号不正确，未注册的商家号");
        errorMessages.put("csp.merchantAuthService.merchant-status-invalid", "商家状态不正常，禁止访问");
        errorMessages.put("csp.merchantAuthService.MD5-key-is-null", "商家密钥未设置");
        errorMessages.put("csp.merchantAuthService.service-type-is-null", "无效的支付类型");
        errorMessages.put("csp.merchantAuthService.sign-type-is-null", "签名类型不能为空");
        errorMessages.put("csp.merchantAuthService.illegal-sign", "签名不正确");
        errorMessages.put("csp.merchantAuthService.illegal-character", "参数中带非法字符");

        // These keys join words with underscores after the csp prefix, unlike the dotted service
        // keys above, so a caller must pass exactly this spelling.
        errorMessages.put("csp.merchant_order_id_count_over_limit", "商家订单号重复次数超过最大限制");
        errorMessages.put("csp.merchant_order_no_duplicate_submit", "商家订单号重复提交");
        errorMessages.put("csp.orderService.prepay-create-order-failure", "生成订单失败");

        errorMessages.put("csp.orderService.call-countcharge-exception", "计算手续费保证金错误");
        errorMessages.put("csp.orderService.charges-less-than-zero", "手续费小于0");

        // Numeric codes are stored as String keys; since the map is raw, get(50) with an Integer
        // compiles but returns null, and only get("50") finds this entry. "50" and "53" share one
        // text.
        errorMessages.put("50", "订单不存在");
        errorMessages.put("53", "订单不存在");
        errorMessages.put("900", "账户滞留金不足");
        errorMessages.put("8029", "交易信息丢失");
        // Each 812xx code is looked up on its own; neighbours such as "81209" to "81211" have no
        // entry and return null.
        errorMessages.put("81206", "验证码已过期,请重新在商户端提交一笔订单");
        errorMessages.put("81207", "验证码校验失败");
        errorMessages.put("81208", "验证码不存在");
        errorMessages.put("81213", "验证码参数有误");
        errorMessages.put("10026", "扣费账户日累计交易次数大于企业规定的最大日累计交易次数");
        errorMessages.put("10011", "扣费账户月累计交易次数大于企业规定的最大月累计交易次数");
        errorMessages.put("WEB_INFORM_URL_IS_NULL", "页面通知地址为空");
        errorMessages.put("PAY_SUCCESS_CONFIRM_RETURN_MESSAGE_IS_NULL", "支付成功确认返回信息为空");
        errorMessages.put("BANK_RETURN_MESSAGE__IS_NULL", "银行返回信息为空");
        //快捷签约
        errorMessages.put("expressSign_is_exception", "快速签约异常");
        // The same key is put again a few entries below with different text, which replaces this
        // one.
        errorMessages.put("pay_yes_expresssign_no", "支付失败签约成功");
        errorMessages.put("pay_failure", "支付失败");
        errorMessages.put("pay_success", "支付成功");
        errorMessages.put("expresssign_failure", "签约失败");
        errorMessages.put("pay_success_tran_failure", "支付成功确认失败");
        errorMessages.put("pay_yes_expresssign_no", "支付失败签约失败");
        errorMessages.put("get_verifycode_failure", "获取效验码失败");
        errorMessages.put("query_expresssign_exception", "查询签约ID异常");
        errorMessages.put("query_instructionsignid_exception", "查询指令签约ID异常");
        errorMessages.put("query_bankcode_exception", "查询银行代码异常");
        errorMessages.put("express_count_month_exception", "该证件号码支持的月签约成功次数检查超限");
        errorMessages.put("mobile_is_error", "对不起，您申请验证码的手机号码不正确，请核实后再交易");
        errorMessages.put("mobile_bank_is_error", "对不起，手机号与银行卡预留手机号不符，请核实后重试");
        errorMessages.put("write_bank_or_argno", "请输入银行卡号或者协议号");
        errorMessages.put("bank_is_upgrade", "对不起，银行系统升级，暂无法使用");
        errorMessages.put("mobile_not_unanimous", "手机号码不一致");
        errorMessages.put("ccb_recharge_failure", "对不起，建行快捷充值请求失败");
        errorMessages.put("card_bank_not_match", "输入的卡号与你选择的签约银行不匹配");
        errorMessages.put("cardnum_bank_not_match", "输入的银行卡号与您选择的签约银行不匹配，请核实后重试");
        errorMessages.put("the_money_is_lack", "对不起，账户余额不足");
        errorMessages.put("card_money_is_lack", "对不起，银行卡余额不足");
        errorMessages.put("realname_is_wrong", "姓名不正确");
        errorMessages.put("idno_is_wrong", "身份证号码不正确");
        errorMessages.put("cardno_is_wrong", "银行卡不正确");
        errorMessages.put("mobileno_is_wrong", "手机号码不正确");
        errorMessages.put("CVV2_is_wrong", "信用卡CVV2码不正确");
        errorMessages.put("expdate_is_wrong", "信用卡有效期不正确");
        errorMessages.put("short_message_is_wrong", "短信验证码输入错误");
        errorMessages.put("pay_count_exception", "您绑定的卡今日支付次数已超过限制次数");
        // These are separate from the ORDER_AMOUNT_* keys above; both sets stay in the map and are
        // looked up independently.
        errorMessages.put("AMOUNT_ILL", "金额格式不正确");
        errorMessages.put("AMOUNT_IS_ZERO", "金额不能小于0");
        errorMessages.put("AMOUNT_IS_LARGE", "金额过大");
        errorMessages.put("CHANNEL_IS_NULL", "通道标示不能为空");
        errorMessages.put("BANKCODE_IS_WRONG", "通道名称错误");
        errorMessages.put("CARDTYPE_IS_WRONG", "未知卡类型");
        // Replaces the text stored earlier for PARAMETER_ILL.
        errorMessages.put("PARAMETER_ILL", "参数存在非法字符");
        errorMessages.put("GET_SMSCODE_ERROR", "获取短信验证码失败");
        errorMessages.put("GET_SMSCODE_OFTEN", "系统检测到您操作过行频繁，请于60秒后重新获取");
        errorMessages.put("GATEWAYID_IS_WRONG", "网关标识错误");
        // Replaces the text stored earlier for SIGN_PARAMETER_IS_FORMAT_ERROR.
        errorMessages.put("SIGN_PARAMETER_IS_FORMAT_ERROR", "签名参数格式错误");
        errorMessages.put("GATEWAY_ID_IS_NULL", "网关标识参数不能为空");
        errorMessages.put("MOBILE_IS_NULL", "手机号码参数不能为空");
        errorMessages.put("MOBILE_ORDERID_IS_NULL", "订单号参数不能为空");
        errorMessages.put("MOBILE_SIGNATURE_IS_NULL", "加密信息参数不能为空");
        errorMessages.put("MOBILE_QUERY_FAIL", "查询签约信息失败");
        errorMessages.put("MOBILE_VERIFYCODE_OVER_MAX", "超过最大短信验证码获取次数,请稍后再试");
        errorMessages.put("MOBILE_VERIFYCODE_OVER_MAXERROR", "短信验证码错误次数达到限制次数");
        errorMessages.put("MOBILE_VERIFYCODE_NOT_RIGHT", "验证码不正确,请确认后重新填写");
        errorMessages.put("MOBILE_ORDER_NOT_EXSIT", "订单记录不存在");
        errorMessages.put("MOBILE_CARDTYPE_IS_NULL", "卡类型参数不能为空");
        errorMessages.put("MOBILE_MERCHANTCODE_IS_NULL", "商户号参数不能为空");
        errorMessages.put("MOBILE_EXCEPTION_OR_BUSINESS_NOT_OPEN", "业务未开启或查询异常,请联系商家");
        errorMessages.put("MOBILE_ILLEGAL_REQUEST", "非法请求,未找到相关参数");
        errorMessages.put("MOBILE_ILLEGAL_OR_NO_VALID", "订单时效已过期或非法请求, 请在商户端重新提交一笔订单");
        errorMessages.put("MOBILE_MER_ORDER_NO_DUPLICATE", "商家订单号重复提交, 请联系商家");
        errorMessages.put("MOBILE_MER_ORDER_COUNT_OVER_LIMIT", "商家订单号重复提交次数超过最大限制, 请在商家手机客户端重新提交一笔订单");

        // Matching is by whole key, not by prefix: "8" finds this entry, "8013" finds only its own
        // entry below, and "801" finds nothing.
        errorMessages.put("8", "金额无效,请重新提交一笔订单支付");
        errorMessages.put("18", "此卡余额不足");
        errorMessages.put("61", "银行创建订单异常,请稍后再试");
        errorMessages.put("66", "金额太小,请重新提交一笔订单");
        errorMessages.put("90", "不支持的银行卡,请更换银行卡");
        errorMessages.put("3002", "银行创建订单异常,请稍后再试");
        errorMessages.put("3003", "交易存在风险订单被风控拦截,请更换银行卡");
        errorMessages.put("3006", "银行返回失败信息,请稍后再试");
        errorMessages.put("3008", "卡号规则不符合,请重新填写");
        errorMessages.put("3009", "找不到银行,请更换银行卡");
        errorMessages.put("3011", "日期格式错误,请重新填写");
        errorMessages.put("8013", "交易金额过小,请重新提交一笔订单");
        errorMessages.put("8026", "超过单笔交易限额");
        errorMessages.put("8036", "信用卡号格式错误,请重新填写");
        errorMessages.put("8037", "此卡非信用卡或属于不支持银行,请更换银行卡");
        errorMessages.put("8038", "信用卡有效期不正确,请重新填写");
        errorMessages.put("8039", "持卡人姓名有误,请重新填写");
        errorMessages.put("8040", "CVV 为空或格式有误,请重新填写");
        errorMessages.put("8041", "证件号码为空或格式有误,请重新填写");
        errorMessages.put("8042", "手机号码为空或格式有误,请重新填写");
        errorMessages.put("8000", "银行返回系统异常,请稍后再试");
        errorMessages.put("8001", "银行返回错误信息,请稍后再试");
        errorMessages.put("80101", "该笔交易可能存在风险,扣款失败");
        errorMessages.put("80203", "单笔消费超过限额");
        errorMessages.put("80204", "单日累计消费超过限额");
        errorMessages.put("81205", "此银行不支持生成并发送验证码,请更换银行卡");
        errorMessages.put("81212", "银行发送验证码失败,请稍后再试");
        errorMessages.put("82001", "交易失败，请确认信息或换卡重试");
        errorMessages.put("88010", "卡号信息错误,请确认卡号后重新提交交易");
        errorMessages.put("88011", "该卡不在该银行无卡支付业务范围内，请持卡人联系发卡行");
        errorMessages.put("88013", "卡状态不正常，请持卡人联系发卡行");
        errorMessages.put("88014", "卡BIN校验失败,请确认信息或换卡重试");
        errorMessages.put("88015", "不支持的卡片,请确认信息或换卡重试");
        errorMessages.put("88020", "该卡有作弊嫌疑或已没收,请持卡人联系发卡行");
        errorMessages.put("88021", "该卡已挂失,请持卡人联系发卡行");
        errorMessages.put("88022", "该卡已过期或作废,请持卡人联系发卡行");
        // Two codes share one message here, as "88030" and "88031" both map to the same text.
        errorMessages.put("88030", "卡片校验失败,请确认后重新提交交易");
        errorMessages.put("88031", "卡片校验失败,请确认后重新提交交易");
        errorMessages.put("88032", "银行卡开户姓名有误,请重新填写");
        errorMessages.put("88034", "银行预留手机号有误,请确认后重新提交交易");
        errorMessages.put("88035", "卡信息有误，请确认后重新提交交易");
        errorMessages.put("88040", "卡信息输入错误次数超限,请持卡人联系发卡行解锁后进行交易");
        errorMessages.put("88050", "卡内余额或信用额度不足,请确认卡内有足够额度后再进行交易");
        errorMessages.put("88051", "交易金额超限，支付失败,如需再进行交易，请选择其他银行卡进行支付");
        errorMessages.put("88060", "该卡超过服务次数限制,请持卡人联系发卡行");
        errorMessages.put("88061", "交易失败,请持卡人联系发卡行");
        errorMessages.put("88071", "银行系统维护中,请稍后再试");
        errorMessages.put("88072", "银行系统异常,请稍后再试");
        errorMessages.put("88073", "银行响应超时,请稍后再试");
        errorMessages.put("10805", "该笔交易可能存在风险,扣款失败");
        errorMessages.put("88973", "银行响应超时,请稍后再试");
        errorMessages.put("30001", "填写的信息格式有误,请稍后再试");
        errorMessages.put("90000", "短信验证码发送失败,请稍后重新获取验证码");
        //---其他错误
        errorMessages.put("60011", "非法请求或请求超时");
        // Entries here sit among earlier ones only in the source; a HashMap keeps no insertion
        // order, so iterating the map won't list them in this order.
        errorMessages.put("50011", "系统繁忙,请稍后再试");
        // This repeats the "90000" entry above with identical text, so the lookup result stays the
        // same; the next line does the same for "60011".
        errorMessages.put("90000", "短信验证码发送失败,请稍后重新获取验证码");
        errorMessages.put("60011", "非法请求或请求超时");
    }

    /**
     * The nested class holds mutable strings; assigning one changes the text every later reader
     * gets, as there is a single static copy.
     */
    public static final class DialogText {
        public static String noNetworkText ="当前没有可用网络";
        public static String loadingText = "正在为您加载...";
        public static String cancelText = "取消";
        public static String confirmText = "确定";
        public static String reminderTitle = "温馨提示";
    }

    public static final class DrawableIds {
        /**
         * basePath ends with "/" so a bare file name can be appended: basePath + "img_back.png"
         * gives "/com/welsalia/plugin/resource/drawable/img_back.png".
         */
        public static  String basePath = "/com/welsalia/plugin/resource/drawable/";
        /**
         * basePath is not final, so these concatenations run once at class initialization and are
         * not folded at compile time; reassigning basePath afterwards changes none of the final
         * paths below.
         */
        public static final String welsaliaBgPath = basePath + "welsalia_bg.png";
        public static final String welsaliaLoadingPath = basePath + "welsalia_loading.png";
        public static final String welsaliaDialogBgPath = basePath + "welsalia_dialog_bg.9.png";
        public static final String checkboxFalsePath = basePath + "checkbox_false.png";
        public static final String checkboxTruePath = basePath + "checkbox_true.png";
        public static final String clearEditNormalPath = basePath + "clear_edit_n.png";
        public static final String filterCheckedPath = basePath + "filter_checked.png";
        public static final String imgBackPath = basePath + "img_back.png";
        public static final String imgBtnBgNormalPath = basePath + "img_btnbg_n.9.png";
        public static final String imgBtnBgPressedPath = basePath + "img_btnbg_p.9.png";
        public static final String imgDetailPath = basePath + "img_detail.9.png";
        public static final String imgWelsaliaLogoPath = basePath + "img_welsalia_logo.png";
        public static final String topTitleBgPath = basePath + "top_title_bg.9.png";
        public static final String btnBlackTruePath = basePath + "btn_black_true.9.png";
        public static final String itemClickTruePath = basePath + "item_click_true.9.png";
        /**
         * Each alias holds the same String as the field it copies; titleBackground and
         * titleBarBackground both name the title image, so pointing one at a new file means
         * editing its initializer here.
         */
        public static final String titleBackground = topTitleBgPath;
        public static final String titleBarBackground = topTitleBgPath;
        public static final String backIcon = imgBackPath;
        /**
         * Three names share the logo image; giving one of them its own image needs a new path
         * field, since changing imgWelsaliaLogoPath would move all three.
         */
        public static final String helpIcon = imgWelsaliaLogoPath;
        public static final String logoIcon = imgWelsaliaLogoPath;
        public static final String titleRightIcon = imgWelsaliaLogoPath;
        public static final String arrowIcon = imgDetailPath;
        public static final String listBackground = itemClickTruePath;
        /**
         * This names the same loading image as welsaliaLoadingPath; the aliases add names but no
         * new files.
         */
        public static final String progressDrawable = welsaliaLoadingPath;
    }

}
