package com.bridalio.data;

import android.content.Context;

import com.bridalio.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The texts searched for, latest first, kept in the preferences as a JSON array and in memory
 * once read.
 */
public class SearchHistory {

	private static ArrayList<String> historys = null;

	/**
	 * Puts text first; an earlier search of the same text is dropped.
	 */
	public static void addHistory(Context context, String text) {
		ArrayList<String> list = getHistoryFromMemory(context);
		if (list == null)
			list = new ArrayList<String>();
		list.remove(text);
		list.add(0, text);
		historys = list;

		JSONArray array = new JSONArray();
		for (String s : list) {
			array.put(s);
		}
		Tools.setSharedPreferences(context, "6", array.toString());
	}

	/**
	 * The history as an array, or null when nothing was searched yet.
	 */
	public static String[] getHistorys(Context context) {
		ArrayList<String> list = getHistoryFromMemory(context);
		if (list == null)
			return null;
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The history, or null when nothing was searched yet.
	 */
	public static ArrayList<String> getHistoryFromMemory(Context context) {
		if (historys == null) {
			String saved = (String) Tools.getSharedPreferences(context, "6", null);
			if (saved != null) {
				ArrayList<String> list = new ArrayList<String>();
				try {
					JSONArray array = new JSONArray(saved);
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!list.isEmpty())
					historys = list;
			}
		}
		return historys;
	}
}
