/*
 * Offers tag-based and tagless i, e, d and w logging calls plus variants taking a Throwable, but
 * every method body is empty, so each call returns without logging anything.
 */
package com.bridalio.utils;

public class CLog {
	public static String tag = CLog.class.getName();
	
	public static void i(String tag, String s){
	}
	
	public static void e(String tag, String s){
	}
	
	public static void d(String tag, String s){
	}
	
	public static void w(String tag, String s){
	}
	
	public static void i(String s){
	}
	
	public static void e(String s){
	}
	
	public static void d(String s){
	}
	
	public static void w(String s){
	}
	
	public static void w(String tag, String s, Throwable e){
	}
	
	public static void e(String tag, String s, Throwable e){
	}
	
	public static void i(String tag, String s, Throwable e){
	}
}
