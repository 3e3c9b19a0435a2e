package com.bridalio.utils;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the app (Gson is thread-safe).
 */
public class GsonUtils {
	private static Gson gson;
	
	public static synchronized Gson instant(){
		if(gson == null){
			gson = new Gson();
		}
		return gson;
	}
}
