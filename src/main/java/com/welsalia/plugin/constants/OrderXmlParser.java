/*
 * Parses the merchant request and the gateway replies into flat tag-to-text maps and wraps each
 * map in its model type. Each public method calls read once. The two list results pass a list that
 * read fills with one BankCard per card or bank element; the others pass null, so those elements
 * flatten into the main map.
 */
package com.welsalia.plugin.constants;

import android.util.Xml;

import com.welsalia.plugin.model.BankCard;
import com.welsalia.plugin.model.BankListResult;
import com.welsalia.plugin.model.BindCardQueryResult;
import com.welsalia.plugin.model.OrderMessage;
import com.welsalia.plugin.model.PayResult;
import com.welsalia.plugin.model.PaymentResponse;
import com.welsalia.plugin.model.SmsResendResult;
import com.welsalia.plugin.model.SmsSendResult;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析商家请求报文（welsalia/request）和支付网关的应答报文（welsalia/response）
 */
public final class OrderXmlParser {

	public static OrderMessage parseOrder(InputStream is) throws Exception {
		return new OrderMessage(read(is, null));
	}

	public static PaymentResponse parseChannelResponse(InputStream is) throws Exception {
		return new PaymentResponse(read(is, null));
	}

	public static BindCardQueryResult parseSignResponse(InputStream is) throws Exception {
		ArrayList<BankCard> cards = new ArrayList<BankCard>();
		// read fills this same list object before the result is built, so the result holds every
		// parsed card.
		return new BindCardQueryResult(read(is, cards), cards);
	}

	public static SmsSendResult parsePlusResponse(InputStream is) throws Exception {
		return new SmsSendResult(read(is, null));
	}

	public static SmsResendResult parseCodeResponse(InputStream is) throws Exception {
		return new SmsResendResult(read(is, null));
	}

	public static PayResult parseVerifyResponse(InputStream is) throws Exception {
		return new PayResult(read(is, null));
	}

	public static BankListResult parseGatewayChannels(InputStream is) throws Exception {
		ArrayList<BankCard> banks = new ArrayList<BankCard>();
		return new BankListResult(read(is, banks), banks);
	}

	/**
	 * 各节点的文本按标签名存入Map；每个card或bank节点的内容另成一张BankCard，加入cards
	 */
	private static Map<String, String> read(InputStream is, ArrayList<BankCard> cards) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With a null encoding, the parser detects the encoding itself.
		parser.setInput(is, null);
		Map<String, String> fields = new HashMap<String, String>();
		// current is the map that receives text: fields at top level, or a fresh map while inside
		// a card or bank element.
		Map<String, String> current = fields;
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// Only the innermost open tag is remembered, so nesting is flattened, and a tag
				// name that repeats later overwrites its earlier value.
				tag = parser.getName();
				if (cards != null && (tag.equals("card") || tag.equals("bank"))) {
					current = new HashMap<String, String>();
				}
			} else if (event == XmlPullParser.TEXT && tag != null) {
				// Text is stored only while a start tag is the latest event seen; whitespace after
				// an end tag is dropped because tag was reset.
				current.put(tag, parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
				// Closing a card or bank element turns its map into a BankCard and switches back
				// to the top-level map; the current != fields test keeps this from running when
				// cards is null.
				if (current != fields && (parser.getName().equals("card") || parser.getName().equals("bank"))) {
					cards.add(new BankCard(current));
					current = fields;
				}
			}
		}
		// Only top-level fields are returned; card contents go to cards.
		return fields;
	}
}
