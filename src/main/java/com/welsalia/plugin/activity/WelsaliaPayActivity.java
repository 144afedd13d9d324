/*
 * Drives a card-payment screen that is built entirely in code. onCreate lays out the order summary
 * and card form, parses the merchant's order XML from the intent, checks it and the network, and
 * then starts a background sign query. Results land in fields such as queryResult, smsResult,
 * resendResult, payResult and bankListResult. The static handle* methods read those fields, check
 * the returned sign through verifySignature, store the new Constants.token, and then switch form
 * rows or open the next screen. The static build* methods turn activity state into request texts,
 * each start* method hands one task to a fresh single-thread executor, and a 60-second countdown
 * gates resending the SMS code.
 */
package com.welsalia.plugin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsalia.plugin.model.BankCard;
import com.welsalia.plugin.model.BankListResult;
import com.welsalia.plugin.model.BindCardQueryResult;
import com.welsalia.plugin.model.OrderMessage;
import com.welsalia.plugin.model.PayResult;
import com.welsalia.plugin.model.SmsResendResult;
import com.welsalia.plugin.model.SmsSendResult;
import com.welsalia.plugin.constants.Constants.DrawableIds;
import com.welsalia.plugin.constants.ExpiryMonthValidator;
import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.OrderValidator;
import com.welsalia.plugin.constants.OrderXmlParser;
import com.welsalia.plugin.widget.CleanEditText;
import com.welsalia.plugin.widget.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Form and flow state lives in package-visible fields, so the static helpers below and the handler
 * and listener objects built with this can read and write it directly.
 */
public class WelsaliaPayActivity extends WelsaliaBaseActivity {

    /**
     * Set from the "ActivityName" extra in onCreate and forwarded unchanged to PayResultActivity.
     * Because it is static, the most recently created instance overwrites the value for every
     * instance.
     */
    public static String activityName;

    /**
     * Order parsed from the "xml" extra by OrderXmlParser. Every build* method reads its order
     * number and merchant code, so they all depend on onCreate having parsed it successfully.
     */
    public OrderMessage response;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only resultCode 1 is acted on, and requestCode is not checked. handleBankListResult
        // opens BankCardListActivity for a result; when that screen returns 1, all seven input
        // rows are revealed so a new card can be entered.
        if (resultCode == 1) {
            cardNumberRow.setVisibility(View.VISIBLE);
            expiryRow.setVisibility(View.VISIBLE);
            cvvRow.setVisibility(View.VISIBLE);
            nameRow.setVisibility(View.VISIBLE);
            idCardRow.setVisibility(View.VISIBLE);
            mobileRow.setVisibility(View.VISIBLE);
            smsRow.setVisibility(View.VISIBLE);

            // Uses the same emptiness rule as isEmpty. A real number is shown and locked;
            // otherwise the editor keeps whatever it already holds.
            boolean mobileEmpty = (mobileNumber == null || mobileNumber.trim().length() <= 0 ||
                    "null".equalsIgnoreCase(mobileNumber));
            if (mobileEmpty == false) {
                mobileEdit.setText(mobileNumber);
                mobileEdit.setEnabled(false);
            }

            // Reads the "isAddCard" flag, which defaults to "" when absent. Only "1" resets the
            // label text and writes "0" back, so the reset happens once for each time the flag is
            // set.
            SharedPreferences sp = getSharedPreferences("bankList", MODE_PRIVATE);
            String isChange = sp.getString("isAddCard", "");
            bankTypeLabel.setVisibility(View.VISIBLE);
            if (isChange.equals("1")) {
                bankTypeLabel.setText("银行及类型");
                SharedPreferences.Editor editor = getSharedPreferences("bankList", MODE_PRIVATE)
                        .edit();
                editor.putString("isAddCard", "0");
                // commit writes synchronously, so the cleared flag is already stored before this
                // method goes on.
                editor.commit();
            }
            // Shows the card-type view that onCreate started as GONE. The "nameType" extra becomes
            // the visible bank and type text.
            cardTypeValue.setVisibility(View.VISIBLE);
            bankTypeValue.setText(data.getStringExtra("nameType"));
            // These three values feed buildNewCardSmsJson and buildNewCardPayJson: cardType
            // becomes the card_type code, and bankCode and channelId go into bank_code and
            // channel_code_id.
            this.selectedCardType = data.getStringExtra("cardType");
            this.bankCodeFromIntent = data.getStringExtra("bankCode");
            this.channelId = data.getStringExtra("channelId");
        }
    }

    /**
     * Pay button; onCreate attaches touchListener to it rather than a click listener.
     */
    Button payButton = null;
    /**
     * Form rows. onCreate starts the card-number, expiry, CVV2, name and ID rows as GONE.
     * onActivityResult shows all seven rows, and handleSignQueryResult hides rows depending on
     * whether a bound card came back.
     */
    LinearLayout cardNumberRow = null;
    LinearLayout expiryRow = null;
    LinearLayout cvvRow = null;
    LinearLayout nameRow = null;
    LinearLayout idCardRow = null;
    LinearLayout mobileRow = null;
    LinearLayout smsRow = null;
    private LinearLayout bankTypeRow;
    LinearLayout rootLayout;
    private LinearLayout buttonRow;
    LinearLayout dividerRow;
    private ScrollView scrollView;

    /**
     * Input editors. validateCardInput and the build* methods copy their text into the String
     * fields below only when the text is not empty by isEmpty.
     */
    CleanEditText cardNumberEdit = null;
    CleanEditText expiryEdit = null;
    CleanEditText cvv2Edit = null;
    CleanEditText nameEdit = null;
    CleanEditText idCardEdit = null;
    CleanEditText mobileEdit = null;
    CleanEditText smsCodeEdit = null;
    private CheckBox agreeCheckBox;

    /**
     * Shown near the end of onCreate. Each handle* method dismisses it as soon as its result
     * object is non-null, and onDestroy dismisses it again.
     */
    ProgressDialog progressDialog = null;
    private LoadingDialog loadingDialog;

    /**
     * Set to true by handleSignQueryResult only when the verified query returned a card with a
     * bank code and a card number; set to false in the other successful case and by
     * resetHasBankCard.
     */
    boolean hasBankCard;

    private TextView merchantNameView;
    private TextView orderNoView;
    private TextView orderTimeView;
    private TextView orderAmountView;
    /**
     * Display copies of the parsed order, filled in onCreate from response.
     */
    private String orderNo;
    private String orderTime;
    private String orderAmount;
    /**
     * Shared by the countdown timer, which rewrites its text and clickability every second and on
     * finish.
     */
    private TextView sendCodeView;

    TextView bankTypeLabel;
    TextView cardTypeValue;
    TextView bankTypeValue;
    /**
     * Created at the end of onCreate, and only if every earlier check passes. It is started by
     * handleSmsResult and handleResendSmsResult after a verified success.
     */
    SmsCountDownTimer smsTimer;
    /**
     * 商家请求报文xml
     */
    private String requestXml;

    /**
     * Read from intent extras in onCreate. mobileNumber goes into every SMS and pay request and is
     * shown in the locked mobile editor.
     */
    String mobileNumber;
    String gatewayId;
    String orderKey;
    String merchantName;

    /**
     * New-card values. The editor-backed ones are filled by buildNewCardSmsJson,
     * buildBoundCardInfoJson or validateCardInput, and the last three come from onActivityResult.
     */
    String idCard;
    String realName;
    String cardNumber;
    String expiryInput;
    String cvv2;
    String expiry;
    String selectedCardType;
    String bankCodeFromIntent;
    String channelId;

    /**
     * Taken from the last card in the sign query's list. cardType starts as the server code and is
     * then replaced by the display text 信用卡 or 借记卡.
     */
    String bankCode;
    String cardNo;
    String cardType;
    String bindId;
    String verifyCode;

    /**
     * Copied from a verified successful payResult and passed on as PayResultActivity extras.
     */
    String payMerchantName;
    String payOrderNo;
    String payOrderDate;
    String payOrderAmount;
    String payStatus;

    /**
     * Each result object is consumed by its matching handle* method. The sms, resend and pay
     * handlers do nothing when theirs is null, while the sign-query and bank-list handlers show a
     * failure message instead.
     */
    BindCardQueryResult queryResult;

    SmsSendResult smsResult;

    SmsResendResult resendResult;

    PayResult payResult;

    BankListResult bankListResult;

    /**
     * 服务器返回的银行卡列表
     */
    List bankCardList = null;
    /**
     * 当前选中的银行卡信息
     */
    BankCard selectedBankCard = null;
    /**
     * 服务器返回的支持银行列表
     */
    List bankNameList = new ArrayList();

    private String defaultFlag = "0";

    Boolean firstQuery = false;
    /**
     * smsSent and bindSuccess are both set to true together, and only after a verified successful
     * SMS send result.
     */
    Boolean smsSent = false;
    Boolean bindSuccess = false;

    int agreementState = 1;

    /**
     * Popup of bound cards. onKeyDown dismisses it and clears the reference on back, so a later
     * back press finishes the activity instead.
     */
    PopupWindow bankPopup = null;
    /**
     * Replaced on every createPopupLayout call with the list inside that call's popup.
     */
    ListView popupListView = null;
    private View placeholderView = null;

    /**
     * Field initializers run before onCreate, so this handler and the listeners below already
     * exist when onCreate wires them to views.
     */
    Handler handler = new WelsaliaPayHandler(this);

    /*
     * 单击事件
     */
    View.OnClickListener clickListener = new WelsaliaPayClickListener(this);

    /**
     * Item listener built with this. Nothing in this class attaches it to popupListView; it is
     * kept here as a field.
     */
    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /*
     * 我接受 支付协议
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CheckedChangeListener(
            this);

    /*
     * 支付按钮touch监听器
     */
    private View.OnTouchListener touchListener = new PayButtonTouchListener(this);

    /** 为空、全空白或为字符串"null"时返回true */
    private static boolean isEmpty(String value) {
        // Examples: null gives true, "   " gives true, "Null" gives true because of
        // equalsIgnoreCase, and "0" gives false.
        return value == null || value.trim().length() <= 0 || "null".equalsIgnoreCase(value);
    }

    /**
     * Each call creates its own executor. shutdown right after execute still lets the submitted
     * task run to the end, then lets the thread die, and this method returns at once. Two calls in
     * a row therefore run on two separate threads.
     */
    static void startSmsRequest(WelsaliaPayActivity activity) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new PlusRequestTask(activity));
        executorService.shutdown();
    }

    /**
     * Builds brace-delimited text by hand, with unquoted keys and quoted values. Values are
     * appended as they are, so a null mobileNumber comes out as mobile_num:"null". The token is
     * whatever Constants.token holds at call time.
     */
    static String buildSignQueryJson(WelsaliaPayActivity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("gateway_id:\"").append(activity.gatewayId).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Needs selectedBankCard to be non-null, and handleSignQueryResult sets it to the last card in
     * the list. Here channel_code_id is the gateway id alone, unlike the new-card request.
     */
    static String buildBoundCardSmsJson(WelsaliaPayActivity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("order_key:\"").append(activity.orderKey).append("\",")
                .append("card_type:\"").append(activity.selectedBankCard.getCardType()).append("\",")
                .append("channel_code_id:\"").append(activity.gatewayId).append("\",")
                .append("bank_code:\"").append(activity.selectedBankCard.getBankCode()).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\",")
                .append("bind_id:\"").append(activity.selectedBankCard.getBindId()).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Each field is checked in turn and a toast is shown for an empty or bad value, but the method
     * goes on and always builds the text. When an editor is empty, its field keeps its earlier
     * value, which may be null.
     */
    static String buildNewCardSmsJson(WelsaliaPayActivity activity) {
        String idCardText = activity.idCardEdit.getText().toString();
        if (!isEmpty(idCardText)) {
            activity.idCard = activity.idCardEdit.getText().toString();
        } else {
            activity.showToast("身份证号为不为空");
        }
        String cardNumberText = activity.cardNumberEdit.getText().toString();
        if (!isEmpty(cardNumberText)) {
            activity.cardNumber = activity.cardNumberEdit.getText().toString();
            // Accepts 11 to 20 digits with a non-zero first digit. For example, 16 digits starting
            // with 6 passes, while anything starting with 0 or containing a space fails. Only a
            // number that passes is copied into the shared Constants.cardNumber.
            if (!Pattern.compile("^[1-9][0-9]{10,19}$").matcher(activity.cardNumber).matches()) {
                activity.showToast("银行卡号格式不正确！");
            } else {
                Constants.cardNumber = activity.cardNumber;
            }
        } else {
            activity.showToast("银行卡号不能为空！");
        }
        String expiryText = activity.expiryEdit.getText().toString();
        if (!isEmpty(expiryText)) {
            activity.expiryInput = activity.expiryEdit.getText().toString();
            // 输入为MMYY，提交时转为YYMM
            String month = activity.expiryInput.substring(0, 2);
            activity.expiry = activity.expiryInput.substring(2, 4) + month;
            if (!ExpiryMonthValidator.isValidExpiryMonth(activity.expiry)) {
                activity.showToast("信用卡有效期格式不正确！");
            }
        } else {
            activity.showToast("信用卡有效期不能为空！");
        }
        String nameText = activity.nameEdit.getText().toString();
        if (!isEmpty(nameText)) {
            activity.realName = activity.nameEdit.getText().toString();
        } else {
            activity.showToast("姓名不能为空！");
        }
        String cvv2Text = activity.cvv2Edit.getText().toString();
        if (!isEmpty(cvv2Text)) {
            activity.cvv2 = activity.cvv2Edit.getText().toString();
        } else {
            activity.showToast("cvv2码不能为空！");
        }
        // An empty bank code becomes null and is appended as the text null.
        String bankCodeValue = !isEmpty(activity.bankCodeFromIntent) ? activity.bankCodeFromIntent : null;
        // Maps the display text to a code: "信用卡" gives "1", any other non-empty text gives "0",
        // and an empty or "null" value gives null.
        String cardTypeCode = !isEmpty(activity.selectedCardType)
                ? activity.selectedCardType.equals("信用卡") ? "1" : "0" : null;
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("order_key:\"").append(activity.orderKey).append("\",")
                .append("card_type:\"").append(cardTypeCode).append("\",")
                .append("channel_code_id:\"").append(activity.gatewayId + "|" + activity.channelId).append("\",")
                .append("bank_code:\"").append(bankCodeValue).append("\",")
                .append("id_code:\"").append(activity.idCard).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\",")
                .append("real_name:\"").append(activity.realName).append("\",")
                .append("act_id:\"").append(activity.cardNumber).append("\",")
                .append("expire:\"").append(activity.expiry).append("\",")
                .append("cvv:\"").append(activity.cvv2).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Copies the ID, card number and name editors into fields only when they are non-empty,
     * without any toast or format check. The bank, card type and bind id come from
     * selectedBankCard, so that card must already be set.
     */
    static String buildBoundCardInfoJson(WelsaliaPayActivity activity) {
        String idCardText = activity.idCardEdit.getText().toString();
        if (!isEmpty(idCardText)) {
            activity.idCard = activity.idCardEdit.getText().toString();
        }
        String cardNumberText = activity.cardNumberEdit.getText().toString();
        if (!isEmpty(cardNumberText)) {
            activity.cardNumber = activity.cardNumberEdit.getText().toString();
        }
        String nameText = activity.nameEdit.getText().toString();
        if (!isEmpty(nameText)) {
            activity.realName = activity.nameEdit.getText().toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("order_key:\"").append(activity.orderKey).append("\",")
                .append("card_type:\"").append(activity.selectedBankCard.getCardType()).append("\",")
                .append("channel_code_id:\"").append(activity.gatewayId).append("\",")
                .append("bank_code:\"").append(activity.selectedBankCard.getBankCode()).append("\",")
                .append("id_code:\"").append(activity.idCard).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\",")
                .append("real_name:\"").append(activity.realName).append("\",")
                .append("act_id:\"").append(activity.cardNumber).append("\",")
                .append("bind_id:\"").append(activity.selectedBankCard.getBindId()).append("\",").append("}");
        return builder.toString();
    }

    /**
     * order_id comes from smsResult, so this can only run after an SMS request has produced a
     * result. verifyCode is read from the field as it stands.
     */
    static String buildBoundCardPayJson(WelsaliaPayActivity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("order_id:\"").append(activity.smsResult.getOrderId()).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\",")
                .append("card_type:\"").append(activity.selectedBankCard.getCardType()).append("\",")
                .append("verify_code:\"").append(activity.verifyCode).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Uses the same card-type mapping as buildNewCardSmsJson, so the pay request and the SMS
     * request send the same code for the same selection.
     */
    static String buildNewCardPayJson(WelsaliaPayActivity activity) {
        String cardTypeCode = !isEmpty(activity.selectedCardType)
                ? activity.selectedCardType.equals("信用卡") ? "1" : "0" : null;
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("order_id:\"").append(activity.smsResult.getOrderId()).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\",")
                .append("card_type:\"").append(cardTypeCode).append("\",")
                .append("verify_code:\"").append(activity.verifyCode).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Reuses the order_id from the first SMS result, so it needs smsResult to be non-null.
     */
    static String buildResendSmsJson(WelsaliaPayActivity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("token:\"").append(Constants.token).append("\",")
                .append("order_id:\"").append(activity.smsResult.getOrderId()).append("\",")
                .append("mobile_num:\"").append(activity.mobileNumber).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Smallest request: order number, merchant code and the current token only.
     */
    static String buildBankListJson(WelsaliaPayActivity activity) {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append("order_no:\"").append(activity.response.getOrderNo()).append("\",")
                .append("merchant_code:\"").append(activity.response.getMerchantCode()).append("\",")
                .append("token:\"").append(Constants.token).append("\"").append("}");
        return builder.toString();
    }

    /**
     * Verified the same way as the other results: the fields named for each status are joined as
     * strings, and the joined text and sign go to verifySignature. A false result shows 数据非法 and
     * changes no form state.
     */
    static void handleSignQueryResult(WelsaliaPayActivity activity) {
        if (activity.queryResult != null) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            String status = activity.queryResult.getStatus();
            String sign = activity.queryResult.getSign();
            // The new list is replaced on the next line by getCardList, so bankCardList can still
            // be null afterwards, and the check below covers that.
            activity.bankCardList = new ArrayList();
            activity.bankCardList = activity.queryResult.getCardList();
            if (activity.bankCardList != null && !activity.bankCardList.isEmpty()) {
                // Every card in turn overwrites the same fields, so the last one wins. With three
                // cards, selectedBankCard, bankCode, cardNo, cardType and bindId all come from
                // index 2.
                for (int i = 0; i < activity.bankCardList.size(); i++) {
                    activity.selectedBankCard = (BankCard) activity.bankCardList.get(i);
                    activity.bankCode = activity.selectedBankCard.getBankCode();
                    activity.cardNo = activity.selectedBankCard.getCardNumber();
                    activity.cardType = activity.selectedBankCard.getCardType();
                    activity.bindId = activity.selectedBankCard.getBindId();
                }
            }
            // On failure, the sign covers status + errorCode. The message comes from
            // Constants.errorMessages, with a generic retry text when there is no entry for that
            // code.
            if (!"T".equals(status)) {
                if (!activity.verifySignature(status + activity.queryResult.getErrorCode(), sign)) {
                    activity.showMessage("数据非法");
                } else {
                    String errorCode = activity.queryResult.getErrorCode();
                    String message = (String) Constants.errorMessages.get(errorCode);
                    activity.showMessage(message == null ? "系统错误,稍后再试" : message);
                }
            } else if (!activity.verifySignature(status + activity.queryResult.getToken(), sign)) {
                activity.showMessage("数据非法");
            } else {
                Constants.token = activity.queryResult.getToken();
                // A bound card counts only when the list is non-empty and the last card has both a
                // bank code and a card number. Otherwise the else branch runs even when the status
                // was successful.
                if (activity.bankCardList != null && !activity.bankCardList.isEmpty()
                        && activity.bankCode != null && activity.cardNo != null) {
                    activity.hasBankCard = true;
                    activity.cardNumberRow.setVisibility(View.GONE);
                    activity.expiryRow.setVisibility(View.GONE);
                    activity.cvvRow.setVisibility(View.GONE);
                    activity.nameRow.setVisibility(View.GONE);
                    activity.idCardRow.setVisibility(View.GONE);
                    // Converts the server code to display text: "1" gives 信用卡 and anything else
                    // gives 借记卡. After this line, cardType holds text rather than the code.
                    if (activity.selectedBankCard.getCardType().equals("1")) {
                        activity.cardType = "信用卡";
                    } else {
                        activity.cardType = "借记卡";
                    }
                    activity.bankTypeLabel.setText(activity.selectedBankCard.getBankName() + activity.cardType);
                    activity.bankTypeValue.setText(activity.selectedBankCard.getCardNumber());
                    activity.mobileEdit.setText(activity.mobileNumber);
                    activity.mobileEdit.setEnabled(false);
                    activity.cardTypeValue.setVisibility(View.GONE);
                } else {
                    // With no usable card, even the mobile and SMS rows are hidden, leaving the
                    // bank-type row as the way to go on to onActivityResult.
                    activity.hasBankCard = false;
                    activity.cardNumberRow.setVisibility(View.GONE);
                    activity.expiryRow.setVisibility(View.GONE);
                    activity.cvvRow.setVisibility(View.GONE);
                    activity.nameRow.setVisibility(View.GONE);
                    activity.idCardRow.setVisibility(View.GONE);
                    activity.mobileRow.setVisibility(View.GONE);
                    activity.smsRow.setVisibility(View.GONE);
                }
            }
        } else {
            activity.showMessage("查询签约信息失败，请稍后再试！");
        }
    }

    /**
     * A null smsResult does nothing at all, so the progress dialog stays up until something else
     * dismisses it.
     */
    static void handleSmsResult(WelsaliaPayActivity activity) {
        if (activity.smsResult != null) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            String status = activity.smsResult.getStatus();
            String sign = activity.smsResult.getSign();
            if (!"T".equals(status)) {
                // On failure, the sign covers status + token + errorCode. If it passes, the new
                // token is still stored before the error message is shown as a toast.
                if (!activity.verifySignature(status + activity.smsResult.getToken()
                        + activity.smsResult.getErrorCode(), sign)) {
                    activity.showMessage("数据非法");
                } else {
                    Constants.token = activity.smsResult.getToken();
                    String errorCode = activity.smsResult.getErrorCode();
                    String message = (String) Constants.errorMessages.get(errorCode);
                    activity.showToast(message == null ? "系统错误,稍后再试" : message);
                }
            } else if (!activity.verifySignature(status + activity.smsResult.getToken() + activity.smsResult.getOrderNo()
                    + activity.smsResult.getOrderId() + activity.smsResult.getMobileNumber(), sign)) {
                activity.showMessage("数据非法");
            } else {
                activity.bindSuccess = true;
                activity.smsSent = true;
                Constants.token = activity.smsResult.getToken();
                // Starting the timer makes sendCodeView unclickable and shows the countdown text,
                // until onFinish enables it again.
                activity.smsTimer.start();
            }
        }
    }

    /**
     * Same shape as handleSmsResult, but the success sign covers only status + token, and the
     * flags smsSent and bindSuccess are left unchanged.
     */
    static void handleResendSmsResult(WelsaliaPayActivity activity) {
        if (activity.resendResult != null) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            String status = activity.resendResult.getStatus();
            String sign = activity.resendResult.getSign();
            if (!"T".equals(status)) {
                if (!activity.verifySignature(status + activity.resendResult.getToken()
                        + activity.resendResult.getErrorCode(), sign)) {
                    activity.showMessage("数据非法");
                } else {
                    Constants.token = activity.resendResult.getToken();
                    String errorCode = activity.resendResult.getErrorCode();
                    String message = (String) Constants.errorMessages.get(errorCode);
                    activity.showToast(message == null ? "系统错误,稍后再试" : message);
                }
            } else if (!activity.verifySignature(status + activity.resendResult.getToken(), sign)) {
                activity.showMessage("数据非法");
            } else {
                Constants.token = activity.resendResult.getToken();
                // Restarting the same CountDownTimer begins a fresh 60-second count.
                activity.smsTimer.start();
            }
        }
    }

    /**
     * The token is stored before any sign check, so even a response that then fails verification
     * replaces Constants.token.
     */
    static void handlePayResult(WelsaliaPayActivity activity) {
        if (activity.payResult != null) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            String status = activity.payResult.getStatus();
            String sign = activity.payResult.getSign();
            Constants.token = activity.payResult.getToken();
            if (!"T".equals(status)) {
                if (!activity.verifySignature(status + activity.payResult.getToken()
                        + activity.payResult.getErrorCode(), sign)) {
                    activity.showMessage("数据非法");
                } else {
                    String errorCode = activity.payResult.getErrorCode();
                    String message = (String) Constants.errorMessages.get(errorCode);
                    activity.showToast(message == null ? "系统错误,稍后再试" : message);
                }
            } else if (!activity.verifySignature(status + activity.payResult.getMerchantName()
                    + activity.payResult.getOrderNo() + activity.payResult.getTradeNo()
                    + activity.payResult.getOrderAmount(), sign)) {
                activity.showMessage("数据非法");
            } else {
                if (activity.payResult != null) {
                    activity.payMerchantName = activity.payResult.getMerchantName();
                    activity.payOrderNo = activity.payResult.getOrderNo();
                    activity.payOrderDate = activity.payResult.getOrderDate();
                    activity.payOrderAmount = activity.payResult.getOrderAmount();
                    activity.payStatus = activity.payResult.getStatus();
                }
                // Hands the verified payment details to PayResultActivity. finish then removes
                // this screen, so back from the result screen does not return here.
                Intent intent = new Intent(activity, PayResultActivity.class);
                intent.putExtra("payMerchantName", activity.payMerchantName);
                intent.putExtra("payOrderNo", activity.payOrderNo);
                intent.putExtra("payOrderDate", activity.payOrderDate);
                intent.putExtra("payOrderAmount", activity.payOrderAmount);
                intent.putExtra("payIsSuccess", activity.payStatus);
                intent.putExtra("merchantname", activity.merchantName);
                intent.putExtra("ActivityName", activityName);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * As in handlePayResult, the token is stored before anything else is checked.
     */
    static void handleBankListResult(WelsaliaPayActivity activity) {
        if (activity.bankListResult != null) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            String status = activity.bankListResult.getStatus();
            String sign = activity.bankListResult.getSign();
            Constants.token = activity.bankListResult.getToken();
            if (!"T".equals(status)) {
                // On failure, the sign covers the status alone.
                if (!activity.verifySignature(status, sign)) {
                    activity.showMessage("数据非法");
                } else {
                    String errorCode = activity.bankListResult.getErrorCode();
                    String message = (String) Constants.errorMessages.get(errorCode);
                    activity.showToast(message == null ? "系统错误,稍后再试" : message);
                }
            } else {
                activity.bankNameList = activity.bankListResult.getBankList();
                Intent intent = new Intent(activity, BankCardListActivity.class);
                Bundle bundle = new Bundle();
                // The cast requires that getBankList returned a list type that implements
                // Serializable. Request code 1 is passed here, but onActivityResult checks only
                // the result code.
                bundle.putSerializable("bankNameList", (Serializable) activity.bankNameList);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 1);
            }
        } else {
            // A null result shows a toast, unlike the sign query, which uses showMessage.
            activity.showToast("数据获取失败，请稍后在试");
        }
    }

    /**
     * Same pattern as startSmsRequest: one throwaway executor per call, so the request runs off
     * the UI thread.
     */
    static void startBankListRequest(WelsaliaPayActivity activity) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new WelsaliaPayGatewayTask(activity));
        executorService.shutdown();
    }

    /* 弹出框内容：银行卡列表及"新增银行卡"项 */
    static LinearLayout createPopupLayout(WelsaliaPayActivity activity) {
        LayoutParams popupLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout popupLayout = new LinearLayout(activity);
        popupLayout.setLayoutParams(popupLayoutParams);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        activity.popupListView = new ListView(activity);
        activity.popupListView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        activity.popupListView.setPadding(5, 0, 5, 0);
        popupLayout.addView(activity.popupListView);

        /* 分割线 */
        LinearLayout dividerLayout = new LinearLayout(activity);
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView = new ImageView(activity);
        dividerImageView.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout.addView(dividerImageView, dividerLayoutParams);
        dividerLayout.setVisibility(View.GONE);
        popupLayout.addView(dividerLayout);

        /* 新增银行卡 */
        LayoutParams addCardLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout addCardLayout = new LinearLayout(activity);
        addCardLayout.setLayoutParams(addCardLayoutParams);
        addCardLayout.setOrientation(LinearLayout.HORIZONTAL);
        addCardLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Id 4000 is what sets this row apart from the other views that share clickListener.
        addCardLayout.setId(4000);
        addCardLayout.setOnClickListener(activity.clickListener);
        TextView addCardTextView = new TextView(activity);
        addCardTextView.setGravity(Gravity.LEFT);
        addCardTextView.setTextSize(18);
        addCardTextView.setText(" 新增银行卡");
        addCardTextView.setPadding(10, 10, 0, 10);
        addCardTextView.setTextColor(Color.parseColor("#ff50494a"));
        addCardLayout.addView(addCardTextView);
        popupLayout.addView(addCardLayout);
        return popupLayout;
    }

    /**
     * Same executor pattern as the other start* methods; one new thread runs VerifyRequestTask.
     */
    static void startPayRequest(WelsaliaPayActivity activity) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new VerifyRequestTask(activity));
        executorService.shutdown();
    }

    /**
     * One new thread runs SmsCodeRequestTask.
     */
    static void startResendSms(WelsaliaPayActivity activity) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new SmsCodeRequestTask(activity));
        executorService.shutdown();
    }

    /**
     * Checks fields in a fixed order: card number, expiry, CVV2, name, then ID. The first failure
     * shows a toast and returns false, and later editors are not read. Each step that passes
     * stores its value in the matching field, so a false result can still leave earlier fields
     * updated.
     */
    static boolean validateCardInput(WelsaliaPayActivity activity) {
        boolean valid = false;
        String cardNumberText = activity.cardNumberEdit.getText().toString();
        if (!isEmpty(cardNumberText)) {
            activity.cardNumber = activity.cardNumberEdit.getText().toString();
            if (!Pattern.compile("^[1-9][0-9]{10,19}$").matcher(activity.cardNumber).matches()) {
                activity.showToast("银行卡号格式不正确！");
            } else {
                String expiryText = activity.expiryEdit.getText().toString();
                if (!isEmpty(expiryText)) {
                    activity.expiryInput = activity.expiryEdit.getText().toString();
                    // Guards the substring calls below. For example, "011" has 3 chars, gets the
                    // format toast, and returns false before substring(2, 4) could throw.
                    if (activity.expiryInput.length() < 4) {
                        activity.showToast("信用卡有效期格式不正确！");
                        return valid;
                    }
                    // 输入为MMYY，提交时转为YYMM
                    String month = activity.expiryInput.substring(0, 2);
                    // "1225" entered as MMYY becomes "2512" before ExpiryMonthValidator sees it.
                    activity.expiry = activity.expiryInput.substring(2, 4) + month;
                    if (!ExpiryMonthValidator.isValidExpiryMonth(activity.expiry)) {
                        activity.showToast("信用卡有效期格式不正确！");
                    } else {
                        String cvv2Text = activity.cvv2Edit.getText().toString();
                        if (!isEmpty(cvv2Text)) {
                            activity.cvv2 = activity.cvv2Edit.getText().toString();
                            String nameText = activity.nameEdit.getText().toString();
                            if (!isEmpty(nameText)) {
                                activity.realName = activity.nameEdit.getText().toString();
                                String idCardText = activity.idCardEdit.getText().toString();
                                if (!isEmpty(idCardText)) {
                                    activity.idCard = activity.idCardEdit.getText().toString();
                                    boolean idCardValid;
                                    if (isEmpty(activity.idCard)) {
                                        idCardValid = false;
                                    } else {
                                        String trimmed = activity.idCard.trim();
                                        // Accepts exactly 15 digits, exactly 18 digits, or 17
                                        // digits followed by X or x. For example, 17 digits plus
                                        // "X" passes, while 16 digits fails.
                                        idCardValid = Pattern.compile("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)")
                                                .matcher(trimmed).matches();
                                    }
                                    if (!idCardValid) {
                                        activity.showToast("身份证号格式不正确！");
                                    } else {
                                        valid = true;
                                    }
                                } else {
                                    activity.showToast("身份证号为不为空！");
                                }
                            } else {
                                activity.showToast("姓名不能为空！");
                            }
                        } else {
                            activity.showToast("cvv2码不能为空！");
                        }
                    }
                } else {
                    activity.showToast("信用卡有效期不能为空！");
                }
            }
        } else {
            activity.showToast("银行卡号不能为空！");
        }
        return valid;
    }

    /**
     * Always returns false, after clearing the flag.
     */
    static boolean resetHasBankCard(WelsaliaPayActivity activity) {
        activity.hasBankCard = false;
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels, with +0.5 before truncation to round. At density 1.5, 30 dp gives
        // 45.5, which truncates to 45 px, and 240 dp gives 360.5, which truncates to 360 px.
        int control_margin = (int) (30 * dm.density + 0.5f);
        int control_width = (int) (240 * dm.density + 0.5f);
        int control_height = (int) (120 * dm.density + 0.5f);
        LayoutParams rootLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayoutParams.gravity = Gravity.CENTER;
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));

        /* 标题栏 */
        RelativeLayout titleRelativeLayout = new RelativeLayout(this);
        Drawable titleBgDrawable = DrawableLoader.loadDrawable(
                this.getResources(), WelsaliaPayActivity.class,
                DrawableIds.titleBackground);
        // setBackgroundDrawable is the deprecated View method, which is why onCreate carries
        // @SuppressWarnings("deprecation").
        titleRelativeLayout.setBackgroundDrawable(titleBgDrawable);
        LayoutParams titleRelativeLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) ((40) * (dm.density) + 0.5f));
        titleRelativeLayout.setLayoutParams(titleRelativeLayoutParams);

        /* 标题栏返回按钮 */
        RelativeLayout.LayoutParams leftImageLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftImageLayoutParams.leftMargin = 10;
        ImageView leftImage = new ImageView(this);
        leftImage.setScaleType(ImageView.ScaleType.CENTER);
        leftImage.setAdjustViewBounds(true);
        leftImage.setPadding(15, 10, 0, 10);
        // The back image shares clickListener with several other views, and its id 200001 is what
        // sets it apart.
        leftImage.setId(200001);
        Drawable leftBgDrawable = DrawableLoader.loadDrawable(
                this.getResources(),
                BindMobileActivity.class, DrawableIds.backIcon);
        leftImage.setBackgroundDrawable(leftBgDrawable);
        // Clicks on the back image go to the same shared listener as every other clickable view in
        // this form.
        leftImage.setOnClickListener(clickListener);

        /* 标题栏标题文字 */
        RelativeLayout.LayoutParams titleTextViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView titleTextView = new TextView(this);
        titleTextView.setText("订单信息");
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(Color.parseColor("#FFFFFF"));
        titleTextView.setId(1000002);
        titleTextView.setGravity(Gravity.CENTER);

        /* 标题栏右边按钮 */
        RelativeLayout.LayoutParams rightImageLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightImageLayoutParams.rightMargin = 10;
        ImageView rightImage = new ImageView(this);
        rightImage.setScaleType(ImageView.ScaleType.CENTER);
        rightImage.setAdjustViewBounds(true);
        rightImage.setId(100001);
        Drawable rightBgDrawable = DrawableLoader.loadDrawable(
                this.getResources(),
                BindMobileActivity.class, DrawableIds.titleRightIcon);
        rightImage.setBackgroundDrawable(rightBgDrawable);

        titleRelativeLayout.addView(leftImage, leftImageLayoutParams);
        DrawableLoader.addWord(titleRelativeLayout, leftImage, "返回");
        titleRelativeLayout.addView(titleTextView, titleTextViewLayoutParams);
        titleRelativeLayout.addView(rightImage, rightImageLayoutParams);
        rootLayout.addView(titleRelativeLayout);
        LayoutParams layoutParams = new LayoutParams(
                control_width, control_height);
        layoutParams.topMargin = control_margin;
        layoutParams.bottomMargin = control_margin;
        layoutParams.leftMargin = control_margin;
        layoutParams.rightMargin = control_margin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // The whole form sits inside this ScrollView so that the rows can still be reached on
        // short screens.
        scrollView = new ScrollView(this);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        scrollView.setVerticalScrollBarEnabled(true);
        LayoutParams scrollViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.gravity = Gravity.CENTER;
        LinearLayout relativeLayout = new LinearLayout(this);
        relativeLayout.setLayoutParams(layout);
        relativeLayout.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));

        /* 商家名称 */
        LinearLayout payMoeneyLayout = new LinearLayout(this);
        payMoeneyLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        payMoeneyLayout.setOrientation(LinearLayout.HORIZONTAL);
        payMoeneyLayout.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams payMoneyTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        payMoneyTextLayoutParams.gravity = Gravity.LEFT;
        payMoneyTextLayoutParams.setMargins(10, 10, 0, 0);
        TextView payText = new TextView(this);
        payText.setGravity(Gravity.LEFT);
        payText.setTextSize(18);
        payText.setTextColor(Color.parseColor("#ff50494a"));
        payText.setText("商家名称：");
        // Filled later in onCreate from the "merchantname" extra, not from the parsed order.
        merchantNameView = new TextView(this);
        merchantNameView.setTextSize(18);
        merchantNameView.setTextColor(Color.parseColor("#ff50494a"));
        payMoeneyLayout.addView(payText, payMoneyTextLayoutParams);
        payMoeneyLayout.addView(merchantNameView, payMoneyTextLayoutParams);
        relativeLayout.addView(payMoeneyLayout);

        /* 商家单号 */
        LinearLayout orderLayout = new LinearLayout(this);
        orderLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        orderLayout.setOrientation(LinearLayout.HORIZONTAL);
        orderLayout.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams orderTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderTextLayoutParams.gravity = Gravity.LEFT;
        orderTextLayoutParams.setMargins(10, 10, 0, 0);
        TextView orderText = new TextView(this);
        orderText.setGravity(Gravity.LEFT);
        orderText.setTextSize(18);
        orderText.setText("商家单号：");
        orderText.setTextColor(Color.parseColor("#ff50494a"));
        orderNoView = new TextView(this);
        orderNoView.setGravity(Gravity.LEFT);
        orderNoView.setTextSize(18);
        orderNoView.setTextColor(Color.parseColor("#ff50494a"));
        orderLayout.addView(orderText, orderTextLayoutParams);
        orderLayout.addView(orderNoView, orderTextLayoutParams);
        relativeLayout.addView(orderLayout);

        /* 下单时间 */
        LinearLayout orderNoLayout = new LinearLayout(this);
        orderNoLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        orderNoLayout.setOrientation(LinearLayout.HORIZONTAL);
        orderNoLayout.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams orderNoTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderNoTextLayoutParams.gravity = Gravity.LEFT;
        orderNoTextLayoutParams.setMargins(10, 10, 0, 0);
        TextView orderNoText = new TextView(this);
        orderNoText.setGravity(Gravity.LEFT);
        orderNoText.setTextSize(18);
        orderNoText.setText("下单时间：");
        orderNoText.setTextColor(Color.parseColor("#ff50494a"));
        orderTimeView = new TextView(this);
        orderTimeView.setGravity(Gravity.LEFT);
        orderTimeView.setTextSize(18);
        orderTimeView.setTextColor(Color.parseColor("#ff50494a"));
        orderNoLayout.addView(orderNoText, orderNoTextLayoutParams);
        orderNoLayout.addView(orderTimeView, orderNoTextLayoutParams);
        relativeLayout.addView(orderNoLayout);

        /* 订单金额 */
        LinearLayout orderDateLayout = new LinearLayout(this);
        orderDateLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        orderDateLayout.setOrientation(LinearLayout.HORIZONTAL);
        orderDateLayout.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams orderDateTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderDateTextLayoutParams.gravity = Gravity.LEFT;
        orderDateTextLayoutParams.setMargins(10, 10, 0, 0);
        TextView orderDateText = new TextView(this);
        orderDateText.setGravity(Gravity.LEFT);
        orderDateText.setTextSize(18);
        orderDateText.setText("订单金额：");
        orderDateText.setTextColor(Color.parseColor("#ff50494a"));
        orderAmountView = new TextView(this);
        orderAmountView.setGravity(Gravity.LEFT);
        orderAmountView.setTextSize(18);
        orderAmountView.setTextColor(Color.parseColor("#ff50494a"));
        orderDateLayout.addView(orderDateText, orderDateTextLayoutParams);
        orderDateLayout.addView(orderAmountView, orderDateTextLayoutParams);
        relativeLayout.addView(orderDateLayout);

        /* 分割线 */
        LinearLayout payMethodsDividerLayout = new LinearLayout(this);
        payMethodsDividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams payMethodsDividerLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView payMethodsDividerImageView = new ImageView(this);
        payMethodsDividerImageView.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        payMethodsDividerLayout.addView(payMethodsDividerImageView, payMethodsDividerLayoutParams);
        relativeLayout.addView(payMethodsDividerLayout);

        /* 填写银行卡信息 框 */
        LinearLayout writeBankCardLayout = new LinearLayout(this);
        writeBankCardLayout.setOrientation(LinearLayout.HORIZONTAL);
        writeBankCardLayout.setPadding(0, 10, 0, 0);
        LinearLayout.LayoutParams writeBankTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        writeBankTextLayoutParams.gravity = Gravity.LEFT;
        writeBankTextLayoutParams.setMargins(10, 10, 0, 0);
        TextView writeBankTextView = new TextView(this);
        writeBankTextView.setGravity(Gravity.LEFT);
        writeBankTextView.setTextSize(18);
        writeBankTextView.setText("填写银行卡信息");
        writeBankTextView.setTextColor(Color.parseColor("#ff50494a"));

        // 支持的银行
        RelativeLayout TextViewSupportLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams TextViewSupportLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextViewSupportLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextViewSupportLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextViewSupportLayoutParams.rightMargin = 10;

        TextView supportedBankTextView = new TextView(this);
        supportedBankTextView.setGravity(Gravity.RIGHT);
        supportedBankTextView.setTextSize(18);
        supportedBankTextView.setText("支持银行列表");
        supportedBankTextView.setTextColor(Color.parseColor("#4EC7F3"));
        // The id 100010 sets this link apart inside the shared clickListener.
        supportedBankTextView.setId(100010);
        supportedBankTextView.setOnClickListener(clickListener);

        writeBankCardLayout.addView(writeBankTextView,
                writeBankTextLayoutParams);
        TextViewSupportLayout.addView(supportedBankTextView,
                TextViewSupportLayoutParams);
        writeBankCardLayout.addView(TextViewSupportLayout);
        relativeLayout.addView(writeBankCardLayout);

        /* 分割线 */
        LinearLayout dividerLayout = new LinearLayout(this);
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView = new ImageView(this);
        dividerImageView.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout.addView(dividerImageView, dividerLayoutParams);
        relativeLayout.addView(dividerLayout);

        /* 银行及卡类型 */
        bankTypeRow = new LinearLayout(this);
        // The whole bank-type row and the arrow inside it (id 3) both report clicks to
        // clickListener, with different ids.
        bankTypeRow.setId(300001);
        bankTypeRow.setOnClickListener(clickListener);
        bankTypeRow.setOrientation(LinearLayout.HORIZONTAL);
        bankTypeRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bankTypeRow.setPadding(10, 10, 0, 10);
        LinearLayout.LayoutParams bankTypeLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bankTypeLayoutParams.gravity = Gravity.LEFT;
        bankTypeLayoutParams.setMargins(10, 10, 10, 10);

        RelativeLayout bankCardLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams bankCardLayoutParmas = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bankCardLayout.setLayoutParams(bankCardLayoutParmas);

        RelativeLayout.LayoutParams bankCardTextViewParmas = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bankCardTextViewParmas.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF 3 places bankTypeValue to the left of arrowImage, whose id is set to 3 further
        // down. RelativeLayout resolves these rules at layout time, so it does not matter that the
        // id is set later.
        bankCardTextViewParmas.addRule(RelativeLayout.LEFT_OF, 3);
        bankCardTextViewParmas.leftMargin = 2;

        RelativeLayout.LayoutParams cardTypeTextViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cardTypeTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cardTypeTextViewParams.addRule(RelativeLayout.LEFT_OF, 1);
        cardTypeTextViewParams.rightMargin = 2;

        bankTypeValue = new TextView(this);
        bankTypeValue.setGravity(Gravity.CENTER);
        bankTypeValue.setTextSize(18);
        // Placeholder text, replaced by onActivityResult with the chosen bank and type, or by
        // handleSignQueryResult with the bound card number.
        bankTypeValue.setText("请选择");
        bankTypeValue.setTextColor(Color.parseColor("#ff969494"));

        RelativeLayout.LayoutParams bankTypeImageLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bankTypeImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bankTypeImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bankTypeImageLayoutParams.setMargins(10, 10, 0, 10);

        bankTypeLabel = new TextView(this);
        bankTypeLabel.setGravity(Gravity.LEFT);
        bankTypeLabel.setTextSize(18);
        bankTypeLabel.setText("银行及类型");
        // Small ids 2, 3 and 4 are the targets that sibling RelativeLayout rules refer to.
        bankTypeLabel.setId(2);
        bankTypeLabel.setTextColor(Color.parseColor("#ff50494a"));

        cardTypeValue = new TextView(this);
        cardTypeValue.setGravity(Gravity.LEFT);
        cardTypeValue.setTextSize(18);
        cardTypeValue.setText("");
        cardTypeValue.setId(4);
        cardTypeValue.setTextColor(Color.parseColor("#ff50494a"));
        // Stays GONE until onActivityResult reveals it, and handleSignQueryResult hides it again
        // for a bound card.
        cardTypeValue.setVisibility(View.GONE);

        ImageView arrowImage = new ImageView(this);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowImage.setAdjustViewBounds(true);
        Drawable btnBgDrawable = DrawableLoader.loadDrawable(
                this.getResources(),
                WelsaliaPayActivity.class, DrawableIds.arrowIcon);
        arrowImage.setBackgroundDrawable(btnBgDrawable);
        arrowImage.setOnClickListener(clickListener);
        arrowImage.setId(3);

        bankCardLayout.addView(bankTypeLabel);
        bankCardLayout.addView(bankTypeValue, bankCardTextViewParmas);
        bankCardLayout.addView(arrowImage, bankTypeImageLayoutParams);
        bankCardLayout.addView(cardTypeValue, cardTypeTextViewParams);
        bankTypeRow.addView(bankCardLayout);
        relativeLayout.addView(bankTypeRow);

        /* 分割线 */
        LinearLayout dividerLayout2 = new LinearLayout(this);
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView2 = new ImageView(this);
        dividerImageView2.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout2.addView(dividerImageView2, dividerLayoutParams2);
        relativeLayout.addView(dividerLayout2);

        LinearLayout cardNumLayout = new LinearLayout(this);
        cardNumLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cardNumLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        /* 银行卡号 */
        cardNumberRow = new LinearLayout(this);
        cardNumberRow.setOrientation(LinearLayout.HORIZONTAL);
        cardNumberRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        cardNumberRow.setPadding(10, 0, 0, 0);
        // Hidden until onActivityResult. It is only shown when a new card is being entered.
        cardNumberRow.setVisibility(View.GONE);

        LayoutParams TextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextViewParams.gravity = Gravity.LEFT;
        TextViewParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams editViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editViewParams.gravity = Gravity.RIGHT;
        editViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(editViewParams);
        ll.setPadding(10, 5, 0, 0);

        TextView cardNumberTextView = new TextView(this);
        cardNumberTextView.setGravity(Gravity.LEFT);
        cardNumberTextView.setTextSize(18);
        cardNumberTextView.setText("银行卡号");
        cardNumberTextView.setTextColor(Color.parseColor("#ff50494a"));
        cardNumberEdit = new CleanEditText(this);
        cardNumberEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        cardNumberEdit.setGravity(Gravity.CENTER_VERTICAL);
        cardNumberEdit.setTextSize(18);
        cardNumberEdit.setTextColor(Color.parseColor("#ff50494a"));
        cardNumberEdit.setEllipsize(null);
        cardNumberEdit.setEms(10);
        cardNumberEdit.setSingleLine();
        // The editor allows up to 25 characters, but the card-number pattern later accepts at most
        // 20 digits, so longer input is rejected at submit time.
        InputFilter[] filters0 = {new InputFilter.LengthFilter(25)};
        cardNumberEdit.setFilters(filters0);
        cardNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        cardNumberRow.addView(cardNumberTextView, TextViewParams);
        ll.addView(cardNumberEdit, editViewParams);
        cardNumberRow.addView(ll);
        relativeLayout.addView(cardNumberRow);

        /* 分割线 */
        LinearLayout dividerLayout3 = new LinearLayout(this);
        dividerLayout3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView3 = new ImageView(this);
        dividerImageView3.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout3.addView(dividerImageView3, dividerLayoutParams3);
        relativeLayout.addView(dividerLayout3);

        /* 有效期 */
        expiryRow = new LinearLayout(this);
        expiryRow.setOrientation(LinearLayout.HORIZONTAL);
        expiryRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        expiryRow.setPadding(10, 0, 0, 0);
        // Hidden like the card-number row until onActivityResult shows it.
        expiryRow.setVisibility(View.GONE);
        LayoutParams expiryTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        expiryTextViewParams.gravity = Gravity.LEFT;
        expiryTextViewParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams expiryEditViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        expiryEditViewParams.gravity = Gravity.RIGHT;
        expiryEditViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll2 = new LinearLayout(this);

        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setLayoutParams(expiryEditViewParams);
        ll2.setPadding(10, 5, 0, 0);

        TextView yearMonthTextView = new TextView(this);
        yearMonthTextView.setGravity(Gravity.LEFT);
        yearMonthTextView.setTextSize(18);
        yearMonthTextView.setText("有  效  期");
        yearMonthTextView.setTextColor(Color.parseColor("#ff50494a"));

        expiryEdit = new CleanEditText(this);
        expiryEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        expiryEdit.setGravity(Gravity.CENTER_VERTICAL);
        expiryEdit.setTextSize(18);
        // The hint shows 01/19 typed as 0119, matching the MMYY order that the submit code swaps
        // to YYMM.
        SpannableString s = new SpannableString("示例：01/19  输入0119");
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(14, true);
        s.setSpan(textSize, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expiryEdit.setHint(new SpannedString(s));
        expiryEdit.setTextColor(Color.parseColor("#ff50494a"));
        expiryEdit.setEllipsize(null);
        expiryEdit.setEms(10);
        expiryEdit.setSingleLine();

        // Four characters cap the input at MMYY; the validation path still rejects anything
        // shorter than four.
        InputFilter[] filters1 = {new InputFilter.LengthFilter(4)};
        expiryEdit.setFilters(filters1);
        expiryEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        expiryRow.addView(yearMonthTextView, expiryTextViewParams);
        ll2.addView(expiryEdit, expiryEditViewParams);
        expiryRow.addView(ll2);
        relativeLayout.addView(expiryRow);

        /* 分割线 */
        LinearLayout dividerLayout5 = new LinearLayout(this);
        dividerLayout5.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams5 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView5 = new ImageView(this);
        dividerImageView5.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout5.addView(dividerImageView5, dividerLayoutParams5);
        relativeLayout.addView(dividerLayout5);

        /* cvv2 */
        cvvRow = new LinearLayout(this);
        cvvRow.setOrientation(LinearLayout.HORIZONTAL);
        cvvRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        cvvRow.setPadding(10, 0, 0, 0);
        cvvRow.setVisibility(View.GONE);
        LayoutParams cvv2TextViewLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cvv2TextViewLayoutParams.gravity = Gravity.LEFT;
        cvv2TextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams cvv2EditViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cvv2EditViewParams.gravity = Gravity.RIGHT;
        cvv2EditViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll3 = new LinearLayout(this);

        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setLayoutParams(cvv2EditViewParams);
        ll3.setPadding(10, 5, 0, 0);

        TextView cvv2TextView = new TextView(this);
        cvv2TextView.setGravity(Gravity.LEFT);
        cvv2TextView.setTextSize(18);
        cvv2TextView.setText("C   V  V  2");
        cvv2TextView.setTextColor(Color.parseColor("#ff50494a"));

        cvv2Edit = new CleanEditText(this);
        cvv2Edit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        cvv2Edit.setGravity(Gravity.CENTER_VERTICAL);
        cvv2Edit.setTextSize(18);
        cvv2Edit.setTextColor(Color.parseColor("#ff50494a"));
        cvv2Edit.setEllipsize(null);
        cvv2Edit.setEms(10);
        cvv2Edit.setSingleLine();

        // Limits CVV2 input to three digits; the submit paths check only that it is not empty.
        InputFilter[] filters2 = {new InputFilter.LengthFilter(3)};
        cvv2Edit.setFilters(filters2);
        cvv2Edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        SpannableString cvv2HintString = new SpannableString(
                "信用卡背面3位CVV2码");
        AbsoluteSizeSpan cvv2TextSize = new AbsoluteSizeSpan(14, true);
        cvv2HintString.setSpan(cvv2TextSize, 0, cvv2HintString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cvv2Edit.setHint(new SpannedString(cvv2HintString));

        cvvRow.addView(cvv2TextView, cvv2TextViewLayoutParams);
        ll3.addView(cvv2Edit, cvv2EditViewParams);
        cvvRow.addView(ll3);
        relativeLayout.addView(cvvRow);

        /* 分割线 */
        LinearLayout dividerLayout6 = new LinearLayout(this);
        dividerLayout6.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams6 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView6 = new ImageView(this);
        dividerImageView6.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout6.addView(dividerImageView6, dividerLayoutParams6);
        relativeLayout.addView(dividerLayout6);

        /* 姓名 */
        nameRow = new LinearLayout(this);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nameRow.setPadding(10, 0, 0, 0);
        // Hidden until onActivityResult, and hidden again for a bound card.
        nameRow.setVisibility(View.GONE);
        LayoutParams nameTextViewLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameTextViewLayoutParams.gravity = Gravity.LEFT;
        nameTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams nameEditViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameEditViewParams.gravity = Gravity.RIGHT;
        nameEditViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll4 = new LinearLayout(this);

        ll4.setOrientation(LinearLayout.HORIZONTAL);
        ll4.setLayoutParams(nameEditViewParams);
        ll4.setPadding(10, 5, 0, 0);

        TextView nameTextView = new TextView(this);
        nameTextView.setGravity(Gravity.LEFT);
        nameTextView.setTextSize(18);
        nameTextView.setText("姓        名");
        nameTextView.setTextColor(Color.parseColor("#ff50494a"));

        nameEdit = new CleanEditText(this);
        nameEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        nameEdit.setGravity(Gravity.CENTER_VERTICAL);
        nameEdit.setTextSize(18);
        nameEdit.setTextColor(Color.parseColor("#ff50494a"));
        nameEdit.setEllipsize(null);
        nameEdit.setEms(10);
        nameEdit.setSingleLine();
        nameRow.addView(nameTextView, nameTextViewLayoutParams);
        ll4.addView(nameEdit, nameEditViewParams);
        nameRow.addView(ll4);

        relativeLayout.addView(nameRow);

        /* 分割线 */
        LinearLayout dividerLayout7 = new LinearLayout(this);
        dividerLayout7.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams7 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView7 = new ImageView(this);
        dividerImageView7.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout7.addView(dividerImageView7, dividerLayoutParams7);
        relativeLayout.addView(dividerLayout7);

        /* 身份证号 */
        idCardRow = new LinearLayout(this);
        idCardRow.setOrientation(LinearLayout.HORIZONTAL);
        idCardRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        idCardRow.setPadding(10, 0, 0, 0);
        // Hidden until onActivityResult. Its text is later checked against the 15/18-digit pattern
        // in validateCardInput only.
        idCardRow.setVisibility(View.GONE);

        LayoutParams idCardTextViewLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        idCardTextViewLayoutParams.gravity = Gravity.LEFT;
        idCardTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams idCardEditViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        idCardEditViewParams.gravity = Gravity.RIGHT;
        idCardEditViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll5 = new LinearLayout(this);

        ll5.setOrientation(LinearLayout.HORIZONTAL);
        ll5.setLayoutParams(idCardEditViewParams);
        ll5.setPadding(10, 5, 0, 0);

        TextView idCardTextView = new TextView(this);
        idCardTextView.setGravity(Gravity.LEFT);
        idCardTextView.setTextSize(18);
        idCardTextView.setText("身份证号");
        idCardTextView.setTextColor(Color.parseColor("#ff50494a"));

        idCardEdit = new CleanEditText(this);
        idCardEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        idCardEdit.setGravity(Gravity.CENTER_VERTICAL);
        idCardEdit.setTextSize(18);
        idCardEdit.setTextColor(Color.parseColor("#ff50494a"));
        idCardEdit.setEllipsize(null);
        idCardEdit.setEms(10);
        idCardEdit.setSingleLine();

        idCardRow.addView(idCardTextView, idCardTextViewLayoutParams);
        ll5.addView(idCardEdit, idCardEditViewParams);
        idCardRow.addView(ll5);
        relativeLayout.addView(idCardRow);

        /* 分割线 */
        LinearLayout dividerLayout8 = new LinearLayout(this);
        dividerLayout8.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams8 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView8 = new ImageView(this);
        dividerImageView8.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout8.addView(dividerImageView8, dividerLayoutParams8);
        relativeLayout.addView(dividerLayout8);

        /* 手机号 */
        mobileRow = new LinearLayout(this);
        mobileRow.setOrientation(LinearLayout.HORIZONTAL);
        mobileRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Unlike the card rows, the mobile row starts visible. handleSignQueryResult hides it when
        // no card is bound.
        mobileRow.setPadding(10, 0, 0, 0);

        LayoutParams mobileNumberTextViewLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mobileNumberTextViewLayoutParams.gravity = Gravity.LEFT;
        mobileNumberTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams mobileNumberEditViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mobileNumberEditViewParams.gravity = Gravity.RIGHT;
        mobileNumberEditViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll6 = new LinearLayout(this);

        ll6.setOrientation(LinearLayout.HORIZONTAL);
        ll6.setLayoutParams(mobileNumberEditViewParams);
        ll6.setPadding(10, 5, 0, 0);

        TextView mobileNumberTextView = new TextView(this);
        mobileNumberTextView.setGravity(Gravity.LEFT);
        mobileNumberTextView.setTextSize(18);
        mobileNumberTextView.setText("手机号码");
        mobileNumberTextView.setTextColor(Color.parseColor("#ff50494a"));

        mobileEdit = new CleanEditText(this);
        mobileEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mobileEdit.setGravity(Gravity.CENTER_VERTICAL);
        mobileEdit.setTextSize(18);
        mobileEdit.setTextColor(Color.parseColor("#ff50494a"));
        mobileEdit.setEllipsize(null);
        mobileEdit.setEms(10);
        mobileEdit.setSingleLine();
        // Always disabled here. onActivityResult and handleSignQueryResult fill it from
        // mobileNumber and keep it disabled, so the number always comes from the intent.
        mobileEdit.setEnabled(false);

        mobileRow.addView(mobileNumberTextView, mobileNumberTextViewLayoutParams);
        ll6.addView(mobileEdit, mobileNumberEditViewParams);
        mobileRow.addView(ll6);
        relativeLayout.addView(mobileRow);

        /* 分割线 */
        LinearLayout dividerLayout9 = new LinearLayout(this);
        dividerLayout9.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams9 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImageView9 = new ImageView(this);
        dividerImageView9.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout9.addView(dividerImageView9, dividerLayoutParams9);
        relativeLayout.addView(dividerLayout9);

        /* 短信验证码 */
        smsRow = new LinearLayout(this);
        smsRow.setOrientation(LinearLayout.HORIZONTAL);
        smsRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
        smsRow.setPadding(10, 0, 0, 0);
        LayoutParams SMSCodeTextViewParams1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        SMSCodeTextViewParams1.gravity = Gravity.LEFT;
        SMSCodeTextViewParams1.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams SMSCodeEditViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        SMSCodeEditViewParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout ll7 = new LinearLayout(this);

        ll7.setOrientation(LinearLayout.HORIZONTAL);
        ll7.setLayoutParams(SMSCodeEditViewParams);
        ll7.setPadding(10, 5, 0, 0);

        TextView SMSCodeTextView1 = new TextView(this);
        SMSCodeTextView1.setGravity(Gravity.LEFT);
        SMSCodeTextView1.setTextSize(18);
        SMSCodeTextView1.setText("验  证  码");
        SMSCodeTextView1.setTextColor(Color.parseColor("#ff50494a"));

        smsCodeEdit = new CleanEditText(this);
        smsCodeEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
        smsCodeEdit.setGravity(Gravity.CENTER_VERTICAL);
        smsCodeEdit.setTextSize(18);
        smsCodeEdit.setTextColor(Color.parseColor("#ff50494a"));
        smsCodeEdit.setEms(6);
        smsCodeEdit.setSingleLine();
        // Caps the SMS code at six digits.
        InputFilter[] filters3 = {new InputFilter.LengthFilter(6)};
        smsCodeEdit.setFilters(filters3);
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        SpannableString codeHintString = new SpannableString("短信验证码");
        AbsoluteSizeSpan codeTextSize = new AbsoluteSizeSpan(14, true);
        codeHintString.setSpan(codeTextSize, 0, codeHintString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsCodeEdit.setHint(new SpannedString(codeHintString));

        LinearLayout dividerLayout10 = new LinearLayout(this);
        dividerLayout10.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dividerLayoutParams10 = new LinearLayout.LayoutParams(
                50, LayoutParams.MATCH_PARENT);
        ImageView dividerImageView10 = new ImageView(this);
        dividerImageView10.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerLayout10.addView(dividerImageView10, dividerLayoutParams10);

        LayoutParams sendCodeTextViewLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        SMSCodeEditViewParams.gravity = Gravity.RIGHT;
        SMSCodeEditViewParams.gravity = Gravity.CENTER_VERTICAL;
        SMSCodeEditViewParams.setMargins(0, 0, 0, 0);

        LinearLayout ll8 = new LinearLayout(this);

        ll8.setOrientation(LinearLayout.HORIZONTAL);
        ll8.setPadding(10, 15, 0, 0);

        sendCodeView = new TextView(this);
        sendCodeView.setTextSize(18);
        sendCodeView.setText("获取验证码");
        sendCodeView.setTextColor(Color.parseColor("#4EC7F3"));
        // Its click listener is attached only at the very end of onCreate, after all checks pass,
        // so an early return leaves it inert.
        sendCodeView.setId(100003);

        smsRow.addView(SMSCodeTextView1, SMSCodeTextViewParams1);
        ll7.addView(smsCodeEdit, SMSCodeEditViewParams);
        smsRow.addView(ll7);
        ll8.addView(sendCodeView, sendCodeTextViewLayoutParams);
        smsRow.addView(ll8);
        relativeLayout.addView(smsRow);

        /* 分割线 */
        dividerRow = new LinearLayout(this);
        dividerRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dividerParams1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        ImageView dividerImage = new ImageView(this);
        dividerImage.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
        dividerRow.addView(dividerImage, dividerParams1);
        relativeLayout.addView(dividerRow);

        /* 我接受 支付协议 */
        LinearLayout agreeLayout = new LinearLayout(this);
        agreeLayout.setOrientation(LinearLayout.HORIZONTAL);
        agreeLayout.setPadding(10, 10, 0, 10);
        LayoutParams reCheckBoxLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        reCheckBoxLayoutParams.gravity = Gravity.LEFT;
        reCheckBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LayoutParams agreementLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementLayoutParams.gravity = Gravity.RIGHT;
        agreementLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        agreeCheckBox = new CheckBox(this);
        agreeCheckBox.setText("我接受");
        // Starts checked, so the agreement counts as accepted until the user unticks it; changes
        // go to checkedChangeListener.
        agreeCheckBox.setChecked(true);
        agreeCheckBox.setTextSize(15);
        agreeCheckBox.setTextColor(Color.parseColor("#ff50494a"));
        agreeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        TextView agreementTextView = new TextView(this);
        agreementTextView.setTextSize(15);
        agreementTextView.setText("《示例快捷支付协议》");
        agreementTextView.setTextColor(Color.parseColor("#4EC7F3"));
        agreementTextView.setOnClickListener(clickListener);
        // Tapping the agreement title reaches clickListener with id 100004.
        agreementTextView.setId(100004);
        agreeLayout.addView(agreeCheckBox, reCheckBoxLayoutParams);
        agreeLayout.addView(agreementTextView, agreementLayoutParams);

        relativeLayout.addView(agreeLayout);

        /* 立即支付 */
        buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(0, 10, 0, 10);
        LayoutParams buttonRowParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) ((45) * (dm.density) + 0.5f));
        buttonRowParams.gravity = Gravity.CENTER;
        buttonRowParams.setMargins(10, 30, 10, 10);
        payButton = new Button(this);
        payButton.setBackgroundColor(Color.parseColor("#258EE5"));
        payButton.setTextColor(Color.parseColor("#FFFFFF"));
        payButton.setTextSize(18);
        payButton.setText("立即支付");
        // The pay action comes through the touch listener, not through clickListener.
        payButton.setOnTouchListener(touchListener);

        buttonRow.addView(payButton, buttonRowParams);
        relativeLayout.addView(buttonRow);

        scrollView.addView(relativeLayout, scrollViewParams);
        rootLayout.addView(scrollView);
        this.setContentView(rootLayout);
        // Registers this activity with the shared ExitApplication instance right after the content
        // view is set.
        ExitApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The merchant XML, mobile number, gateway id, order key and merchant name all come
            // from the launching intent, and any of them may be null.
            this.requestXml = intent.getStringExtra("xml");
            this.mobileNumber = intent.getStringExtra("mobileNumber");
            this.gatewayId = intent.getStringExtra("gateway_id");
            this.orderKey = intent.getStringExtra("orderkey");
            this.merchantName = intent.getStringExtra("merchantname");

            activityName = intent.getStringExtra("ActivityName");
        }

        // Without XML there is nothing to parse. The message is shown and onCreate stops, so no
        // request is sent, smsTimer is never created, and the send-code view never gets its
        // listener.
        if (requestXml == null) {
            showMessage("商家请求报文不能为空");
            return;
        }

        // 解析商家请求报文
        ByteArrayInputStream xml = new ByteArrayInputStream(
                requestXml.getBytes());
        try {
            // Any parse exception is caught, logged and reported as a malformed request, and
            // onCreate stops there.
            response = OrderXmlParser.parseOrder(xml);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("商家请求报文格式有误");
            return;
        }

        if (response != null) {
            orderAmount = response.getOrderAmount();
            orderAmountView.setText(orderAmount);

            orderNo = response.getOrderNo();
            orderNoView.setText(orderNo);

            orderTime = response.getOrderTime();
            orderTimeView.setText(orderTime);

            /* 商家名称 */
            merchantNameView.setText(merchantName);
        }

        // 检查请求报文中参数是否有效
        if (!OrderValidator.isValid(response)) {
            showMessage((String) Constants.errorMessages.get(OrderValidator.errorCode));
            return;
        }

        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        // Treated as offline when there is no active network or it is not connected, and onCreate
        // stops before any request is sent.
        boolean isConsistant = (netInfo != null && netInfo.isConnected());
        if (!isConsistant) {
            // 无法连接网络，弹出信息提示框
            showMessage("无法连接网络,请检查网络配置");
            return;
        }

        // 显示进度框
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgress(0);
        progressDialog.setProgressDrawable(DrawableLoader.loadDrawable(
                this.getResources(), WelsaliaPayActivity.class,
                DrawableIds.progressDrawable));
        progressDialog.setMessage("正在加载数据，请稍等！");
        // Cancelable, so the user can close it with back; the handle* methods also dismiss it when
        // the sign query result arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // 在后台线程发起请求
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new SignRequestTask(
                WelsaliaPayActivity.this));
        executorService.shutdown();

        // Created only after the sign query has been started. handleSmsResult and
        // handleResendSmsResult call start on it, so they need this line to have run.
        smsTimer = new SmsCountDownTimer();
        sendCodeView.setOnClickListener(clickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog, cancels and drops the loading dialog, and stops the
        // countdown so onTick and onFinish no longer touch sendCodeView after destruction.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // smsTimer is null when onCreate returned early, hence the check.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first closes an open card popup; only when none is showing does it finish the
        // activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (bankPopup != null && bankPopup.isShowing()) {
                        bankPopup.dismiss();
                        bankPopup = null;
                    } else {
                        finish();
                    }
                    break;

            }
        }
        // Returns true for back, so the key is always consumed here. Other keys fall through to
        // the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /* 发送短信验证码的计时器 */
    final class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer() {
            // Counts down 60000 ms in 1000 ms steps, so there are roughly sixty ticks before
            // onFinish.
            super(60000, 1000);
        }

        @Override
        public final void onFinish() {
            // After the count ends, the view offers a resend and becomes clickable again.
            sendCodeView.setText("重发短信验证码");
            sendCodeView.setClickable(true);
        }

        @Override
        public final void onTick(final long millisUntilFinished) {
            // Integer division drops the fraction. For example, 45300 ms left shows 45秒后重发, and
            // each tick also keeps the view unclickable.
            sendCodeView.setClickable(false);
            sendCodeView.setText((millisUntilFinished / 1000) + "秒后重发");
        }
    }

}
