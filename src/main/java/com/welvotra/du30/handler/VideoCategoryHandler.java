/*
 * A plain holder for one video category: its name and numeric ID, its list of video items, a
 * request counter and two status flags, each read and written through a getter and setter with no
 * other logic.
 */
package com.welvotra.du30.handler;

import java.util.ArrayList;

public class VideoCategoryHandler {

	private String category;
	private int categoryID;
	/**
	 * Starts at 1, not 0; nothing in this class changes it, so callers advance it through
	 * setRequestCount.
	 */
	private int requestCount = 1;
	private boolean isDownloading = false;
	private boolean isLimitReached = false;
	
	private ArrayList<VideoItemHandler> videos = new ArrayList<VideoItemHandler>();
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		 this.category = category;
	}
	
	/**
	 * Returns the held list itself, so items a caller adds or removes change this object's state
	 * directly.
	 */
	public ArrayList<VideoItemHandler> getVideos() {
		return videos;
	}
	
	public void setVideos(ArrayList<VideoItemHandler> videos) {
		this.videos = videos;
	}
	
	public int getCategoryID() {
		return categoryID;
	}
	
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	
	public int getRequestCount() {
		return requestCount;
	}
	
	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}
	
	public boolean isDownloading() {
		return isDownloading;
	}
	
	public void setIsDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	
	public boolean isLimitReached() {
		return isLimitReached;
	}
	
	public void setIsLimitReached(boolean isLimitReached) {
		this.isLimitReached = isLimitReached;
	}
}
