/*
 * Describes a playlist of channels, filled through the constructor or setters, and keeps the local
 * playlists in the static localPlaylists list. Two static builders combine
 * Channel.favLocalChannels with localPlaylists for display. One returns a flat list or null. The
 * other inserts Category headers and placeholder rows to make sections, and gives the recording
 * folder its own section. Equality depends only on playlistId.
 */
package com.bridalio.data;

import android.content.Context;

import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;
import com.bridalio.utils.ListAdapter;

import java.util.ArrayList;

public class Playlist {

	private int userId;
	private int aritistId;
	private int playlistId;
	private int likeCount;
	private int type;
	private int privacy;
	private String countryCode;
	private String description;
	private String name;
	private String url;
	private int viewAllTime;
	private int viewThisWeek;
	private int viewThisMonth;
	private int viewThisYear;
	private String thumbnail;
	private String publishedDate;
	private int channelNumber;
	private String userName;
	private ArrayList<Channel> channels;
	
	public static final int LOAD_NUMBER = 20;

	/**
	 * Thumbnail, publishedDate, channelNumber, userName and channels are not set here and stay
	 * null or 0 until their setters run.
	 */
	public Playlist(
			int userId
			, int aritistId
			, int playlistId
			, int likeCount
			, int type
			, int privacy
			, String countryCode
			, String description
			, String name
			, String url
			, int viewAllTime
			, int viewThisWeek
			, int viewThisMonth
			, int viewThisYear){
		this.userId = userId;
		this.aritistId =  aritistId;
		this.playlistId = playlistId;
		this.likeCount = likeCount;
		this.type = type;
		this.privacy = privacy;
		this.countryCode = countryCode;
		this.description = description;
		this.name = name;
		this.url = url;
		this.viewAllTime = viewAllTime;
		this.viewThisWeek = viewThisWeek;
		this.viewThisMonth = viewThisMonth;
		this.viewThisYear = viewThisYear;
	}

	public Playlist(){
	}
	
	/**
	 * Favourite channels come first, then playlists, in one list of mixed element types. It
	 * returns null rather than an empty list when both sources are null or empty, so callers must
	 * check for null.
	 */
	public static ArrayList<Object> getLocalPlaylistAndFavChannel(){
		ArrayList<Object> result = new ArrayList<Object>();
		if(Channel.favLocalChannels != null)
			result.addAll(Channel.favLocalChannels);
		if(localPlaylists != null)
			result.addAll(localPlaylists);
		if(result.isEmpty())
			return null;
		
		return result;
	}
	
	/**
	 * The result runs: favourites header, then favourites or a no-favourites text row; a
	 * "Recordings" header with the recording folder's channels listed flat; a folder header, then
	 * every other playlist or a scan placeholder. Example: [Recording, A] gives the Recordings
	 * section and then A under the folder header. If the recording folder is the only playlist,
	 * the folder section stays empty with no placeholder.
	 */
	public static ArrayList<Object> getLocalPlaylistAndFavChannelWithCategory(Context context){
		ArrayList<Object> result = new ArrayList<>();
		result.add(new Category(-1, context.getString(R.string.fav_video)));
		if(Channel.favLocalChannels != null && !Channel.favLocalChannels.isEmpty()) {
			result.addAll(Channel.favLocalChannels);
		}else
			result.add(new ListAdapter.Text(context.getString(R.string.no_fav_video)));

		//Add folder Recording
		if(localPlaylists != null) {
			// Only the first playlist whose url matches the recording folder path gets the
			// section, because of the break.
			for (int i = 0; i < localPlaylists.size(); i++) {
				// Every local playlist needs a non-null url here and in the folder loop below.
				if (localPlaylists.get(i).getUrl().equals(Constants.pathRecordingFolder)) {
					result.add(new Category(-1, "Recordings"));
					result.addAll(localPlaylists.get(i).getChannels());
					break;
				}
			}
		}



		result.add(new Category(-1, context.getString(R.string.folder)));
		if(localPlaylists != null && !localPlaylists.isEmpty()) {
			// The recording folder is skipped so it does not appear twice, once as its own section
			// and once as a folder.
			for(int i = 0; i < localPlaylists.size(); i++){
				if(localPlaylists.get(i).getUrl().equals(Constants.pathRecordingFolder))
					continue;
				result.add(localPlaylists.get(i));
			}
		}else {
			result.add(new ListAdapter.ScanLocalVideo(context.getString(R.string.no_folder)));
		}

		return result;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAritistId() {
		return aritistId;
	}

	public void setAritistId(int aritistId) {
		this.aritistId = aritistId;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getViewAllTime() {
		return viewAllTime;
	}

	public void setViewAllTime(int viewAllTime) {
		this.viewAllTime = viewAllTime;
	}

	public int getViewThisWeek() {
		return viewThisWeek;
	}

	public void setViewThisWeek(int viewThisWeek) {
		this.viewThisWeek = viewThisWeek;
	}

	public int getViewThisMonth() {
		return viewThisMonth;
	}

	public void setViewThisMonth(int viewThisMonth) {
		this.viewThisMonth = viewThisMonth;
	}

	public int getViewThisYear() {
		return viewThisYear;
	}

	public void setViewThisYear(int viewThisYear) {
		this.viewThisYear = viewThisYear;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getUserName() {
		// A null name or the literal text "null" both return the fixed default name.
		return userName == null || userName.equals("null")?"ExampleStudio":userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	

	/** local playlist **/
	public static ArrayList<Playlist> localPlaylists;
	

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}
	
	/**
	 * A null list is ignored, and the backing list is created on first use. An index of -1
	 * appends; any other index inserts there and must lie between 0 and the current size, or
	 * ArrayList throws IndexOutOfBoundsException. Example: [a, b] with index 1 and [x] gives [a,
	 * x, b].
	 */
	public void addChannels(ArrayList<Channel> channels, int index){
		if(channels != null){
			if(this.channels == null)
				this.channels = new ArrayList<>();

			if (index == -1) this.channels.addAll(channels);
			else this.channels.addAll(index, channels);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two playlists with the same id are equal even if their other fields differ, so ArrayList
		// contains, indexOf and remove match by id alone.
		if(o instanceof Playlist)
			return ((Playlist)o).getPlaylistId() == playlistId;
		
		return false;
	}
	
	
}
