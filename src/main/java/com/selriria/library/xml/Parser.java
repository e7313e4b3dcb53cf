/*
 * Saves and loads UserSettings as one settings element with four attributes in a private file per
 * user. Failures are logged and never thrown, so loading always returns a settings object, with
 * defaults wherever nothing could be read.
 */
package com.selriria.library.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.selriria.library.domain.UserSettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class Parser {
	private static final String TAG = Parser.class.toString();

	private static String fileName(String user) {
		// Gives one file per user, e.g. settings_officer.xml for user "officer".
		return "settings_" + user + ".xml";
	}

	public static void saveXml(Context context, UserSettings settings) {
		try {
			// MODE_PRIVATE replaces any earlier file and keeps it private to this app.
			OutputStream out = context.openFileOutput(fileName(settings.getUser()), Context.MODE_PRIVATE);
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startTag(null, "settings");
			xml.attribute(null, "mapType", "" + settings.getMapType());
			xml.attribute(null, "reverseGeocoder", "" + settings.getReverseGeocoder());
			xml.attribute(null, "homeScreen", "" + settings.getHomeScreen());
			xml.attribute(null, "stayLoggedIn", "" + settings.isStayLoggedIn());
			xml.endTag(null, "settings");
			xml.endDocument();
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "settings not saved", e);
		}
	}

	public static UserSettings loadXml(Context context, String user) {
		UserSettings settings = new UserSettings(user);
		try {
			InputStream in = context.openFileInput(fileName(user));
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(in, "UTF-8");
			// Moves to the settings start tag, whose attributes are read next.
			xml.nextTag();
			// A missing attribute gives null, which makes the number parsing throw. Fields set
			// before the failure keep their loaded values and the rest keep their defaults.
			settings.setMapType(Integer.valueOf(xml.getAttributeValue(null, "mapType")));
			settings.setReverseGeocoder(Integer.parseInt(xml.getAttributeValue(null, "reverseGeocoder")));
			settings.setHomeScreen(Integer.parseInt(xml.getAttributeValue(null, "homeScreen")));
			settings.setStayLoggedIn(Boolean.parseBoolean(xml.getAttributeValue(null, "stayLoggedIn")));
			in.close();
		} catch (FileNotFoundException e) {
			// nothing saved yet
		} catch (Exception e) {
			Log.e(TAG, "settings not read", e);
		}
		return settings;
	}
}
