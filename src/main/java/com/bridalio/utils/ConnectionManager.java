package com.bridalio.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * HTTP requests over HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort apply.
 * connectToServer returns the body as a String when the status is 200, the status code as an
 * Integer for any other status, and null when the connection fails. Timeouts are in seconds;
 * 0 or less means none.
 */
public class ConnectionManager {
	
	private static final int DOWNLOAD_TIMEOUT = 120;
	
	/**
	 * GET of the whole URL (query included). Spaces are sent as %20.
	 */
	public static Object connectToServer(String path, int connectTimeout, int readTimeout){
		if(path == null)
			return null;
		try {
			HttpURLConnection con = open(path, connectTimeout, readTimeout);
			con.setRequestProperty("content-type", "text/plain; charset=utf-8");
			con.setRequestMethod("GET");
			return readResponse(con);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * POST of params as an application/x-www-form-urlencoded UTF-8 body; a null value is sent
	 * empty.
	 */
	public static Object connectToServer(String path, ArrayList<NameValuePair> params, int connectTimeout, int readTimeout){
		if(path == null)
			return null;
		try {
			StringBuilder body = new StringBuilder();
			for(NameValuePair pair : params){
				if(body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if(pair.getValue() != null)
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			HttpURLConnection con = open(path, connectTimeout, readTimeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			con.setFixedLengthStreamingMode(data.length);
			OutputStream out = con.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(con);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Saves the file at url to localPath; false (and no file left) when the status is not 200 or
	 * the transfer fails.
	 */
	public static boolean downloadFile(String url, String localPath){
		return downloadFile(url, localPath, null, 0);
	}
	
	/**
	 * As downloadFile(url, localPath), reporting 0..100 to task.updateProgress. sizeMB is the
	 * expected size, used when the server sends no Content-Length.
	 */
	public static boolean downloadFile(String url, String localPath, AsyncTask task, float sizeMB){
		if(url == null || localPath == null)
			return false;
		File file = new File(localPath);
		try {
			HttpURLConnection con = open(url, DOWNLOAD_TIMEOUT, DOWNLOAD_TIMEOUT);
			con.setRequestMethod("GET");
			if(con.getResponseCode() != 200){
				con.disconnect();
				return false;
			}
			long total = con.getContentLength() > 0 ? con.getContentLength() : (long) (sizeMB * 1024 * 1024);
			if(file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream input = con.getInputStream();
			OutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long count = 0;
				int lastPercent = -1;
				int len;
				while((len = input.read(buffer)) != -1){
					output.write(buffer, 0, len);
					count += len;
					if(task != null && total > 0){
						int percent = (int) Math.min(100, count * 100 / total);
						if(percent != lastPercent){
							task.updateProgress(percent);
							lastPercent = percent;
						}
					}
				}
			} finally {
				output.close();
				input.close();
				con.disconnect();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		return false;
	}
	
	private static HttpURLConnection open(String path, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(path.replaceAll(" ", "%20")).openConnection();
		con.setUseCaches(false);
		if(connectTimeout > 0)
			con.setConnectTimeout(connectTimeout * 1000);
		if(readTimeout > 0)
			con.setReadTimeout(readTimeout * 1000);
		return con;
	}
	
	private static Object readResponse(HttpURLConnection con) throws IOException {
		try {
			int code = con.getResponseCode();
			if(code != 200)
				return code;
			InputStream input = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while((len = input.read(buffer)) != -1)
				body.write(buffer, 0, len);
			input.close();
			return body.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
