/*
 * Wraps the private preferences file "faceplusplus"; saveStringValue writes one string with
 * commit, which blocks until it is stored.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

	private SharedPreferences sharedPreferences;

	public SharedUtil(Context context) {
		sharedPreferences = context.getSharedPreferences("faceplusplus", Context.MODE_PRIVATE);
	}

	public void saveStringValue(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}
}
