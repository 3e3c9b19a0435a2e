package com.bridalio.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (.srt) text, UTF-8: blocks of an index line, "00:01:02,500 --> 00:01:04,000" and
 * the caption lines, separated by blank lines. A block without a readable time line is skipped.
 */
public class FormatSRT {
	
	private static final Pattern TIME_LINE = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
	
	/**
	 * Captions with the same start keep both: the later one moves 1 ms on. The stream is closed.
	 */
	public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
		TimedTextObject timedText = new TimedTextObject();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			String line;
			while((line = reader.readLine()) != null){
				Matcher matcher = TIME_LINE.matcher(line);
				if(!matcher.find())
					continue;
				int start = toMilliseconds(matcher, 1);
				TimedTextObject.Caption caption = new TimedTextObject.Caption();
				caption.end = new TimedTextObject.Time(toMilliseconds(matcher, 5));
				StringBuilder content = new StringBuilder();
				while((line = reader.readLine()) != null && line.trim().length() > 0){
					if(content.length() > 0)
						content.append("\n");
					content.append(line.trim());
				}
				caption.content = content.toString();
				while(timedText.captions.containsKey(start))
					start++;
				timedText.captions.put(start, caption);
			}
		} finally {
			reader.close();
		}
		return timedText;
	}
	
	// hours, minutes, seconds and milliseconds from the four groups starting at group
	private int toMilliseconds(Matcher matcher, int group){
		String ms = (matcher.group(group + 3) + "00").substring(0, 3);
		return ((Integer.parseInt(matcher.group(group)) * 60 + Integer.parseInt(matcher.group(group + 1))) * 60
				+ Integer.parseInt(matcher.group(group + 2))) * 1000 + Integer.parseInt(ms);
	}
}
