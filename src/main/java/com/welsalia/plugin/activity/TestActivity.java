/*
 * Sample merchant screen that prefills an order form and, on submit, signs the order and sends it
 * as XML to WelsaliaChannelActivity. The click handler copies the form into fields and an
 * OrderParams, joins the non-empty parameters with the merchant key, and hashes them to MD5 hex.
 * It then wraps the escaped values in a welsalia request document. The result screen to branch to
 * after payment is passed as the ActivityName extra, and onResume refreshes the order number with
 * the current time in milliseconds.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivio.xzyd.R;
import com.welsalia.plugin.model.OrderParams;
import com.welsalia.plugin.constants.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class TestActivity extends Activity {
	
	  /**
	   * The form inputs below are looked up once in onCreate and read again on each submit.
	   */
	  EditText merchantCodeEdit;   // 商户代码输入框
	  
	  EditText notifyUrlEdit;    // 通知URL输入框
	  
	  EditText versionEdit;   //  接口版本号输入框
	  
	  EditText signTypeEdit;    // 签名类型输入框  
	  
	  EditText orderNoEdit;  // 订单号输入框
	  
	  EditText orderTimeEdit;  // 订单时间输入框  
	  
	  EditText orderAmountEdit;    //订单金额输入框
	  
	  EditText productNameEdit;   //商品名输入框
	  
	  EditText redoFlagEdit;  //过期重复支付标识输入框
	  
	  EditText productCodeEdit;  // 商品编号输入框  
	  
	  EditText productNumEdit;     // 商品数量输入框
	  
	  EditText productDescEdit;     // 商品描述输入框
	  
	  EditText extraReturnParamEdit;     //商户扩展信息输入框
	  
	  private Button submitButton;
	  
	  /**
	   * These strings are overwritten from the inputs on every submit click; before the first
	   * click they are null.
	   */
	  String merchantCode;     //商户代码
	  
	  String notifyUrl;      // 通知URL
	  
	  String interfaceVersion;    //接口服务版本号
	  
	  String signType;   //签名类型
	  
	  String orderNo;    //商户订单号
	  
	  String orderTime;    //商户订单时间
	  
	  String orderAmount;   //商户订单总金额
	  
	  String productName;    //商品名称
	  
	  String redoFlag;   //是否允许重复来自同一商户的订单
	  
	  String productCode;   //商品代码
	  
	  String productNum;    //商品数量
	  
	  String productDesc;   //商品描述
	  
	  String merchantExtraReturnParam;   //商户扩展信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find no views and
		// the setText calls that follow fail.
		setContentView(R.layout.activity_test);
	      merchantCodeEdit = (EditText)findViewById(R.id.merchantCodeEdit);
	      notifyUrlEdit = (EditText)findViewById(R.id.notifyUrlEdit);
	      versionEdit = (EditText)findViewById(R.id.versionEdit);
	      signTypeEdit = (EditText)findViewById(R.id.signTypeEdit);
	      orderNoEdit = (EditText)findViewById(R.id.orderNoEdit);
	      orderTimeEdit = (EditText)findViewById(R.id.orderTimeEdit);
	      orderAmountEdit = (EditText)findViewById(R.id.orderAmountEdit);
	      productNameEdit = (EditText)findViewById(R.id.productNameEdit);
	      redoFlagEdit = (EditText)findViewById(R.id.redoFlagEdit);
	      productCodeEdit = (EditText)findViewById(R.id.productCodeEdit);
	      productNumEdit = (EditText)findViewById(R.id.productNumEdit);
	      productDescEdit = (EditText)findViewById(R.id.productDescEdit);
	      extraReturnParamEdit = (EditText)findViewById(R.id.extraReturnParamEdit);
		  submitButton = (Button)findViewById(R.id.submitButton);
			  
		  // Default sample values let the form be submitted without typing; the four optional
		  // product and extra fields start empty.
		  merchantCodeEdit.setText("MERCHANT_CODE");
		  notifyUrlEdit.setText("http://notify.example:3080/return/return.jsp"); 
		  versionEdit.setText("V3.0");
		  signTypeEdit.setText("MD5");
		  //模拟手机的订单号
		  orderNoEdit.setText(String.valueOf(System.currentTimeMillis()));
		  // Uses the device's default locale and time zone, so the order time is local device
		  // time.
		  SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  //模拟手机的订单时间
		  orderTimeEdit.setText(sf.format(new Date()));
		  orderAmountEdit.setText("0.1");
		  productNameEdit.setText("productname");
		  redoFlagEdit.setText("1");
		  productCodeEdit.setText("");
		  productNumEdit.setText("");
		  productDescEdit.setText("");
		  extraReturnParamEdit.setText("");
		  
		  submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//提取订单参数
				merchantCode = merchantCodeEdit.getText().toString();
				notifyUrl = notifyUrlEdit.getText().toString();
				interfaceVersion = versionEdit.getText().toString();
				signType = signTypeEdit.getText().toString();
				orderNo = orderNoEdit.getText().toString();
				orderTime = orderTimeEdit.getText().toString();
				orderAmount = orderAmountEdit.getText().toString();
				productName = productNameEdit.getText().toString();
				redoFlag = redoFlagEdit.getText().toString();
				productCode = productCodeEdit.getText().toString();
				productNum = productNumEdit.getText().toString();
				productDesc = productDescEdit.getText().toString();
				merchantExtraReturnParam= extraReturnParamEdit.getText().toString();
				
				OrderParams order = new OrderParams();
				order.setMerchantCode(merchantCode);
				order.setNotifyUrl(notifyUrl);
				order.setInterfaceVersion(interfaceVersion);
				order.setOrderNo(orderNo);
				order.setOrderTime(orderTime);
				order.setOrderAmount(orderAmount);
				order.setProductName(productName);
				order.setRedoFlag(redoFlag);
				order.setProductCode(productCode);
				order.setProductNum(productNum);
				order.setProductDesc(productDesc);
				order.setExtraReturnParam(merchantExtraReturnParam);
				
				// The signature text is built from this map, so its contents and the iterator's
				// order decide exactly what gets signed.
				Map<String, String> paramsMap = order.getParamMap();
				// 生成签名
				StringBuffer params = new StringBuffer();
				Iterator iter = paramsMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry value = (Map.Entry)iter.next();
					String fieldValue = (String)value.getValue();
					// Empty values are left out of the signed text; entries iterated as a=1, b=""
					// and c=2 give a=1&c=2& before the key pair.
					if (!TextUtils.isEmpty(fieldValue)) {
						params.append((String)value.getKey() +"="+fieldValue + "&");
					}
					
				}
				// The key pair goes last, straight after the trailing & of the final field.
				String data = params.toString()+"key=YOUR_MERCHANT_KEY";
				try {
					// Hashed over the UTF-8 bytes; the hex digest replaces data and becomes the
					// sign element.
					data = Md5Utils.md5Hex(data.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// 生成XML数据
				StringBuffer sb = new StringBuffer();
				// Field values pass through htmlEncode so characters such as < or & in them cannot
				// break the XML; the hex sign needs no escaping.
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				sb.append("<welsalia>");
		        sb.append("<request>");
		        sb.append("<merchant_code>"+TextUtils.htmlEncode(order.getMerchantCode())+"</merchant_code>");
		        sb.append("<notify_url>"+TextUtils.htmlEncode(order.getNotifyUrl())+"</notify_url>");
		        sb.append("<interface_version>"+TextUtils.htmlEncode(order.getInterfaceVersion())+"</interface_version>");
		        // sign_type comes straight from the form, since OrderParams is not given it here.
		        sb.append("<sign_type>"+TextUtils.htmlEncode(signType)+"</sign_type>");
		        sb.append("<sign>"+data+"</sign>");
		        sb.append("<trade>");
		        sb.append("<order_no>"+TextUtils.htmlEncode(order.getOrderNo())+"</order_no>");
		        sb.append("<order_time>"+TextUtils.htmlEncode(order.getOrderTime())+"</order_time>");
		        sb.append("<order_amount>"+TextUtils.htmlEncode(order.getOrderAmount())+"</order_amount>");
		        sb.append("<product_name>"+TextUtils.htmlEncode(order.getProductName())+"</product_name>");
	            sb.append("<redo_flag>"+TextUtils.htmlEncode(order.getRedoFlag())+"</redo_flag>");
	            sb.append("<product_code>"+TextUtils.htmlEncode(order.getProductCode())+"</product_code>");
	            sb.append("<product_num>"+TextUtils.htmlEncode(order.getProductNum())+"</product_num>");
	            sb.append("<product_desc>"+TextUtils.htmlEncode(order.getProductDesc())+"</product_desc>");
	            sb.append("<extra_return_param>"+TextUtils.htmlEncode(order.getExtraReturnParam())+"</extra_return_param>");
	            sb.append("</trade>");
	            sb.append("</request>");
	            sb.append("</welsalia>");
				 
					String orderXml = sb.toString();
					Intent intent = new Intent(TestActivity.this, WelsaliaChannelActivity.class);
					// The channel screen receives the whole order as this single xml string.
					intent.putExtra("xml", orderXml);
					//设置跳转分支的参数
					intent.putExtra("ActivityName", 
							"com.welsalia.plugin.activity.TestMerchantPayResultActivity");
					startActivity(intent);
			}
		  });
	}

	/**
	 * onResume also runs right after onCreate, so the number set there is replaced at once; on
	 * returning from the payment flow it gives a fresh order number.
	 */
	@Override
	protected void onResume() {
		//模拟手机的订单号
		orderNoEdit.setText(String.valueOf(System.currentTimeMillis()));
		super.onResume();
	}
}
