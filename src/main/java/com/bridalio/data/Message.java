/*
 * Models one chat message in a server JSON format. getMessageFromJson builds an instance key by
 * key and hands the nested sender and recipient objects to ServerManager.userFromJSONObj. toJson
 * writes the same keys back, plus Type. compareTo sorts by a timestamp string and, when a time is
 * missing, derives one from the tag.
 */
package com.bridalio.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bridalio.controller.ServerManager;
import com.bridalio.utils.Tools;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message>{
	
	/**
	 * setState and the JSON State key store any int without checking it against these values.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_PENDING = 0;
	public static final int STATE_SENT = 1;
	public static final int STATE_DELIVERED = 2;
	public static final int STATE_READ = 3;
	
    private int chatId;
	private int state;
	private User from;
	private User to;
	private String message;
	private String time;
	private int type;
	/**
	 * When a time is missing, compareTo turns this into a timestamp through
	 * Tools.formatTimezoneBack.
	 */
	private String tag; // using for sort messages

	public Message() {}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public User getFrom() {
		return from;
	}

	public void setFrom(User user) {
		this.from = user;
	}

	public User getTo() {
		return to;
	}

	public void setTo(User to) {
		this.to = to;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * An absent key leaves its default: 0 for id and state, null for strings and users. Type is
	 * never read, so type stays 0 even though toJson writes it. A value of the wrong kind makes
	 * getString or getInt throw JSONException to the caller.
	 */
	public static Message getMessageFromJson(Context context, JSONObject jsonObject) throws JSONException {
		Message msg = new Message();
		if(jsonObject.has("Message")){
			msg.setMessage(jsonObject.getString("Message"));
		}
		if(jsonObject.has("FromUser")){
			JSONObject jObj = jsonObject.getJSONObject("FromUser");
			User user = ServerManager.userFromJSONObj(context,jObj);
			msg.setFrom(user);
		}
		if(jsonObject.has("ToUser")){
			JSONObject jObj = jsonObject.getJSONObject("ToUser");
			User user = ServerManager.userFromJSONObj(context, jObj);
			msg.setTo(user);
		}
		if(jsonObject.has("State")){
			msg.setState(jsonObject.getInt("State"));
		}
		if(jsonObject.has("Time")){
			msg.setTime(jsonObject.getString("Time"));
		}
		if(jsonObject.has("MessageId")){
			msg.setChatId(jsonObject.getInt("MessageId"));
		}
		if(jsonObject.has("Tag")){
			msg.setTag(jsonObject.getString("Tag"));
		}
		
				
		return msg;
	}
	
	/**
	 * Sender and recipient are skipped when null. Message, Time and Tag are put unconditionally,
	 * and org.json's put with a null value removes the key, so null fields are absent from the
	 * output.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("MessageId", chatId);
		json.put("State", state);
		if(from != null)
			json.put("FromUser", from.toJson());
		if(to != null)
			json.put("ToUser", to.toJson());
		json.put("Message", message);
		json.put("Time", time);
		json.put("Tag", tag);
		json.put("Type", type);
		
		return json;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Orders by time, earliest first; equal times give 0, and a time that does not parse comes
	 * before every time that does.
	 */
	@Override
	public int compareTo(@NonNull Message another) {
		int result = 0;
		// Each call makes its own formatter, which uses the default time zone, so no
		// SimpleDateFormat state is shared between comparisons.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time1 = time;
		String time2 = another.getTime();
		// If either side lacks a time, both sides switch to their tags where tags exist. So a
		// message with a valid time can still be compared by its tag whenever the other message
		// has no time.
		if(time1 == null || time2 == null){
			if(tag != null){
				time1 = Tools.formatTimezoneBack(tag);
			}
			if(another.getTag() != null){
				time2 = Tools.formatTimezoneBack(another.getTag());
			}
		}
		try {
			Date date1 = formatter.parse(time1);
			Date date2 = formatter.parse(time2);
			result = date1.compareTo(date2);
		} catch (ParseException e) {
			e.printStackTrace();
			// Each side scores 1 if a date parses from its start, else 0, and the result is the
			// difference. Example: unparseable versus parseable gives 0 - 1 = -1.
			result = (formatter.parse(time1, new ParsePosition(0)) == null ? 0 : 1)
					- (formatter.parse(time2, new ParsePosition(0)) == null ? 0 : 1);
		}
		return result;
	}
	
	
}
