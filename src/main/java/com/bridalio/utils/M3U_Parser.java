/*
 * Downloads an M3U playlist with an HTTP GET and turns it into a list of Item name/link pairs.
 * parse gets the text through connectToServer, which returns the body as a String on status 200,
 * the status code as an Integer otherwise, or null on error; any result other than a String yields
 * an empty list. sharedInstant creates one instance on first use and returns it afterwards.
 */
package com.bridalio.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class M3U_Parser {
	
	public static class Item{
		public String name = null;
		public String link = null;
	}
	
	private static M3U_Parser parser;
	
	public static M3U_Parser sharedInstant(){
		if(parser == null){
			parser = new M3U_Parser();
		}
		return parser;
	}
	
	public ArrayList parse(String link){
		ArrayList<Item> arrayMedia = new ArrayList<Item>();
		Object content = connectToServer(link, -1, -1);
		if(content instanceof String){
			String[] pieces = ( (String)content ).split("\\r?\\n");
			if(pieces != null){
				int count = 1;
				for(int i = 0; i < pieces.length; i++){
					String piece = pieces[i];
					piece = piece.trim();
					// Each non-blank line not starting with # is an entry; if the line before
					// starts with #EXTINF:, the name is the text after its first comma. Example:
					// "#EXTINF:-1,News" followed by a stream URL as the first entry gives "1.
					// News"; without the tag the name is "1. Track 1".
					if(!piece.startsWith("#") && piece.length() > 0){
						Item item = new Item();
						item.link = piece;
						
						if(	i - 1 >= 0 &&
							pieces[i - 1].startsWith("#EXTINF:"))
						{
							String name = pieces[i - 1].replaceAll("#EXTINF:", "");
							int index = name.indexOf(",");
							if(	index != -1 &&
								index + 1 < name.length()	)
							{
								name = name.substring(index + 1, name.length());
							}
							item.name = count + ". " + name;
						}
						else
							item.name = count + ". " + "Track " + count;
						
						arrayMedia.add(item);
						android.util.Log.i("M3U", "Name=" + item.name + " Link=" + item.link);
						
						count += 1;
					}
				}
			}
		}
		return arrayMedia;
	}
	
	/**
	 * Send request to link
	 * @param path destination path.
	 * @param connectTimeout Connect time(seconds).
	 * @param socketTimeout Reading timeout(seconds).
	 * @return If Object is String, it is success, otherwise is error code.
	 */
	private Object connectToServer(String path, int connectTimeout, int socketTimeout){
		if(path == null)
			return null;
		
		path = path.replaceAll(" ", "%20");
				
		try {
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setDefaultUseCaches(false);
			con.setUseCaches(false);
			con.setRequestProperty("content-type", "text/plain; charset=utf-8");
			if(connectTimeout > 0)
				con.setConnectTimeout(connectTimeout * 1000);
			if(socketTimeout > 0)
				con.setReadTimeout(socketTimeout * 1000);
			con.setRequestMethod("GET");
			con.connect();
			int rCode = con.getResponseCode();
			
			if(rCode == 200){
				InputStream input = con.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while(true){
					int len = input.read(buffer);
					if(len == -1)
						break;
					bytes.write(buffer, 0, len);
				}
				
				input.close();
				con.disconnect();
				
				android.util.Log.i("", "Server Response:" + bytes.toString("UTF-8")); 
				
				return bytes.toString("UTF-8"); 
				
			}else{
				return rCode;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
