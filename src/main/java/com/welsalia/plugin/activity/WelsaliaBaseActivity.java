/*
 * Base activity for the plugin's screens. A native library supplies getRSAKey, a Base64 X.509 RSA
 * public key, which rsaEncrypt, rsaDecrypt and verifySignature decode afresh on each call; each
 * catches every exception and returns an empty string or false. It also offers shared UI and flow
 * helpers: a reused long toast, message dialogs sized to 280 dp with two listener pairs, a
 * connectivity check, and finishWithResult, which sends an XML trade status to the caller activity
 * whose name WelsaliaChannelActivity stores statically.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.welsalia.plugin.constants.Constants.DialogText;
import com.welsalia.plugin.constants.Base64Util;
import com.welsalia.plugin.constants.RsaCipherUtil;
import com.welsalia.plugin.widget.MessageDialog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 所有组件的基类<br/>
 * Indicate the BaseActivity
 */
public class WelsaliaBaseActivity extends Activity {
	/**
	 * Created on the first showToast and then reused, so a new message replaces the text of the
	 * current toast instead of queuing another.
	 */
	private Toast toast = null;
	/**
	 * Width in dp; the dialog helpers convert it to pixels for the current screen density.
	 */
	private static final int DIALOG_WIDTH = 280;// in dp
	/**
	 * Holds the most recently created dialog; each show call overwrites it.
	 */
	MessageDialog dialog;

	static {
		// Loaded when the class initialises, so the native getRSAKey is bound before any crypto
		// helper runs; if the library is missing, the class fails to load.
		System.loadLibrary("WelsaliaEntryKey");
	}
	public native String getRSAKey();

	/**
	 * 如果是空值则不检查，方法返回true 否则返回false
	 */
	public static boolean isEmptyOrNull(String value) {
		// Whitespace-only text and the word null in any case both count as empty, e.g. "  " and
		// "NULL" return true.
		return (value == null || value.trim().length() <= 0 || "null".equalsIgnoreCase(value) );
	}

	// 去掉字符串中的所有空格
	protected static String removeSpaces(String amount) {
		// Strips only the space character; tabs and other whitespace remain.
		return amount.replaceAll(" ", "");
	}

	protected final String rsaEncrypt(String inputs) {

		// Any failure in key parsing or encryption reaches the catch, so an empty result means
		// failure.
		String encryptedData = "";
		try {
			byte[] inputBytes;
			// Uses the platform default charset.
			inputBytes = inputs.getBytes();
			byte[] encoded = Base64Util.decode(getRSAKey());
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encoded);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// The block size 117 is 11 less than the 128 used in rsaDecrypt, which is the overhead
			// PKCS#1 v1.5 padding adds to each block.
			byte[] dataBytes = RsaCipherUtil.crypt(inputBytes, cipher, 117);
			encryptedData = Base64Util.encode(dataBytes);
			return encryptedData;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return encryptedData;
	}

	protected final String rsaDecrypt(String inputs) {
		String outputText = "";
		try {
			// Input must be Base64; bad encoding or a bad block ends in the catch and returns an
			// empty string.
			byte[] inputBytes = Base64Util.decode(inputs);
			byte[] encoded = Base64Util.decode(getRSAKey());
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encoded);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// Decrypt mode with the public key recovers data that was encrypted with the matching
			// private key.
			cipher.init(Cipher.DECRYPT_MODE, pubKey);
			byte[] outputBytes = RsaCipherUtil.crypt(inputBytes, cipher, 128);
			outputText = new String(outputBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputText;
	}

	protected final boolean verifySignature(String plainText, String signedData) {
		// Stays false when verification fails or anything throws, such as a malformed key or
		// signature.
		boolean isValid = false;
		try {
			byte[] buffer = plainText.getBytes();
			byte[] encoded = Base64Util.decode(getRSAKey());
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encoded);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

			// Callers must concatenate fields in exactly the order the signer used, since the
			// signature covers those exact bytes.
			Signature signts = Signature.getInstance("SHA1WithRSA");
			signts.initVerify(pubKey);
			signts.update(buffer);
			isValid = signts.verify(Base64Util.decode(signedData));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param info
	 *            显示的内容
	 */
	protected final void showToast(String info) {
		if (toast == null) {
			toast = Toast.makeText(this, info, Toast.LENGTH_LONG);
		} else {
			toast.setText(info);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * 此类型弹出框 点击OK按钮后，返回原界面
	 * @param msg
	 */
	protected final void showMessage(String msg) {
		final float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 1.5, 280 * 1.5 + 0.5 = 420.5, which
		// truncates to 420.
		int dialogWidth = (int) (DIALOG_WIDTH * scale + 0.5f);
		dialog = new MessageDialog(this, dialogWidth);
		dialog.show();
		dialog.setTitle(DialogText.reminderTitle);
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定",new ConfirmListener(this));
		// Cancelling the dialog without pressing the button is routed to CancelListener instead of
		// a plain dismiss.
		dialog.setOnCancelListener(new CancelListener(this));
	}

	/**
	 * 此类型弹出框 点击OK按钮后，finish掉当前activity，相当于此过程之前的动作无效
	 * @param msg
	 */
	protected final void showMessageAndClose(String msg) {
		final float scale = getResources().getDisplayMetrics().density;
		int dialogWidth = (int) (DIALOG_WIDTH * scale + 0.5f);
		dialog = new MessageDialog(this, dialogWidth);
		dialog.show();
		dialog.setTitle(DialogText.reminderTitle);
		dialog.setMessage(msg);
		// Differs from showMessage only in the listener pair, ReturnConfirmListener and
		// ReturnCancelListener.
		dialog.setPositiveButton("确定", new ReturnConfirmListener(this));
		dialog.setOnCancelListener(new ReturnCancelListener(this));
	}

	/**
	 * 检查网络连接
	 */
	protected final boolean isNetworkAvailable() {
		boolean netSatae = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the info is null, so both no network and a network that is not
		// yet connected give false.
		netSatae = networkInfo != null && networkInfo.isConnected();
		return netSatae;
	}

	/**
	 * 返回商家客户端！<br/>
	 * 此方法返回给商家客户端的有：
	 *  交易状态
	 * @param tradeStatus 交易状态
	 * @param activityName 商家客户端的activity名称，用于唤醒商家客户端
	 */
	protected final void finishWithResult(String tradeStatus,String activityName) {
		// The check reads the static name, while the intent targets the activityName parameter;
		// the shown callers pass that same static. Without a caller name, the activity just
		// finishes and nothing is sent back.
		if (WelsaliaChannelActivity.activityName != null) {
			try{
				Intent intent = new Intent();
				// For example, SUCCESS yields a trade_status element holding SUCCESS inside
				// response and welsalia elements.
				String xmlToMerchant = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><welsalia><response><trade_status>"
						+ tradeStatus + "</trade_status></response>"
						+ "</welsalia>";
				intent.putExtra("xml", xmlToMerchant);
			    // The target class is resolved inside this application's own package.
			    intent.setComponent(new ComponentName(getPackageName(), activityName));
				startActivity(intent);
				// exit runs before finish; an exception from starting the activity or exiting
				// skips to the catch, which still finishes this screen.
				ExitApplication.getInstance().exit();
				finish();
			}catch(Exception e){
				finish();
			}
		} else {
			finish();
		}
		
	}

	/**
	 * 关闭当前界面（程序，客户端）
	 */
	protected final void close() {
		this.finish();
	}
}
