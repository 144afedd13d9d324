/*
 * Static, mutable fields that MainActivity2.doCompare reads to build the compare request's URL and
 * parameters.
 */
package com.ralvivio.xzyd.faceplusplus;

/**
 * Face++ FaceID接口的地址和账号；API_HOST是设置项，启动和测试时指向本机
 */
public class Util {
	public static String API_HOST = "https://api.faceid.example";
	public static String API_KEY = "XZYD_FACEID_KEY";
	public static String API_SECRET = "XZYD_FACEID_SECRET";
}
