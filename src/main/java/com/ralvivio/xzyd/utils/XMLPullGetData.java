/*
 * Parses province/city XML into a list of Province objects in document order, each holding its
 * name and its city names. The stream is closed in every case, and parser errors are rethrown as
 * IOException.
 */
package com.ralvivio.xzyd.utils;

import android.util.Xml;

import com.ralvivio.xzyd.entity.Province;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析省市数据 province_data.xml：&lt;province name=""&gt;&lt;city name=""/&gt;...&lt;/province&gt;
 * */
public class XMLPullGetData {

	public static List<Province> pullXmlPares(InputStream input) throws IOException {
		List<Province> provinces = new ArrayList<Province>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			Province province = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// All data is in name attributes, so text and end events are skipped.
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("province".equals(parser.getName())) {
					// Each province tag starts a new target for the city tags that follow, until
					// the next province tag.
					province = new Province();
					province.setProvince(parser.getAttributeValue(null, "name"));
					province.setCity(new ArrayList<String>());
					provinces.add(province);
				} else if ("city".equals(parser.getName())) {
					// Cities go to the most recently opened province, so the input must place each
					// city inside a province.
					province.getCity().add(parser.getAttributeValue(null, "name"));
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			input.close();
		}
		return provinces;
	}
}
