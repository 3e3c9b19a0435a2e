/*
 * Keeps subtitle settings and the loaded SRT captions in static fields shared by every caller.
 * init reads the on/off flag, color, size and delay from shared preferences, getSubtitlePath finds
 * a subtitle file beside a channel's media URL, getSubtitle parses it into timedText, and
 * getCurrentContent is then polled with the playback time.
 */
package com.bridalio.subtitle;

import android.app.Activity;
import android.graphics.Color;

import com.bridalio.data.Channel;
import com.bridalio.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;

public class SubtitleManager {
	
	public static final int[] supportedColorText = {Color.WHITE, 0x0FF00000, Color.RED, Color.BLUE, Color.YELLOW};
	public static final int[] supportedFontSize = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
	public static final String[] supportedSubtitleFormat = {".srt", ".SRT"};
	public static TimedTextObject timedText;
	public static boolean bSubtitle = true;
	public static int textColor = Color.WHITE;
	public static int textColorOfShadow = Color.BLACK;
	public static int textSize = 15;
	public static String textFont = "roboto_regular.ttf";
	public static int bottomPadding = 10;
	public static int leftRightPadding = 10;
	public static int delay = 0; 
	public static String currentContent;
	
	public static void init(Activity activity){
		bSubtitle = (Boolean) Tools.getSharedPreferences(activity, "22", true);
		textColor = (Integer) Tools.getSharedPreferences(activity, "23", Color.WHITE);
		textSize = (Integer) Tools.getSharedPreferences(activity, "24", 15);
		delay = (Integer) Tools.getSharedPreferences(activity, "25", 0);
	} 
	
	public static boolean isSubtitleAvailable(){
		return (bSubtitle && timedText != null);
	}
	/**
	 * Returns text only when it changes, using currentContent as memory: a caption's text, "" once
	 * playback leaves a caption, otherwise null. Example: a caption spanning 1000–3000 ms gives
	 * its text at 1500, null at 2000, "" at 3500 and null again at 4000.
	 */
	public static String getCurrentContent(int mSecond){
		if(timedText == null || timedText.captions == null){
			currentContent = null;
			return null;
		}
		String content = null;
		Set<Integer> time = timedText.captions.keySet();
		Integer[] aTime = time.toArray(new Integer[0]);
		
		if(aTime == null){
			currentContent = content;
			return content;
		}
		
		int key = -1;
		for(int i=0; i<aTime.length; i++){
			if(aTime[i] <= mSecond && timedText.captions.get(aTime[i]).end.mseconds > mSecond){
				key = aTime[i];
				break;
			}
		}
		
		if(key != -1){
			content = timedText.captions.get(key).content;
		}else{
			content = "";
		}	

		if(content != null && content.equals(currentContent)){
			content = null;
		}else{
			currentContent = content;
		}
		return content;
	} 
	
	
	/**
	 * For a URL ending in movie.mp4, tries movie.srt and then movie.SRT in the same place and
	 * stores the first existing path on the channel; with no dot in the URL or no such file, the
	 * channel is left unchanged.
	 */
	public static void getSubtitlePath(Channel channel){
		if(channel == null){
			return;
		}
		String chPath = channel.getUrl();
		if(chPath == null){
			return;
		}
		String subPath = "";
		
		int index = chPath.lastIndexOf(".");
		if(index != -1){
			subPath = chPath.substring(0, index);
		}else{
			return;
		}
		 
		File file = null;
		for(String format: supportedSubtitleFormat){
			String tempPath = subPath + format;
			file = new File(tempPath);
			if(file.exists()){
				break;
			}else{
				file = null;
			}
		}
		if(file != null){
			channel.setSubtitlePath(file.getPath());
		}
	}
	
	/**
	 * Only .srt or .SRT paths are parsed; any parse result, even null, replaces timedText, while
	 * an IOException is printed, leaves timedText as it was and returns false.
	 */
	public static boolean getSubtitle(String subPath){
		if(subPath == null){
			return false;
		}
		File file = new File(subPath);
		if(!file.exists()){
			return false;
		}
		boolean bSuccess = false;
		if(subPath.endsWith(".srt") || subPath.endsWith(".SRT")){
			FormatSRT subtitleFile = new FormatSRT();
			try {
				timedText = subtitleFile.parseFile(subPath,  new FileInputStream(subPath));
				if(timedText != null){
					bSuccess = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}
}
