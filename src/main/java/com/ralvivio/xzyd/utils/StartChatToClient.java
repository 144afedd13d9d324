/*
 * Opens the chat page through an ACTION_VIEW intent whose URL comes from system property
 * xzyd.chat, falling back to a fixed default when it is unset.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 在线客服：用浏览器打开客服聊天页，地址为设置 xzyd.chat
 * */
public class StartChatToClient {

	public static void startChat(Context context) {
		String url = System.getProperty("xzyd.chat", "http://www.api.example/Chat/Index.aspx");
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
