package com.bridalio.subtitle;

import java.util.TreeMap;

/**
 * A parsed subtitle file: captions keyed by their start time in milliseconds.
 */
public class TimedTextObject {
	
	public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
	
	public static class Caption {
		public Time end;
		// the caption's lines, joined with "\n"
		public String content;
	}
	
	public static class Time {
		public int mseconds;
		
		public Time(int mseconds){
			this.mseconds = mseconds;
		}
	}
}
