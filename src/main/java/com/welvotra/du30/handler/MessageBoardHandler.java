/*
 * Holds one message board post as plain fields behind getters and setters. Nothing is validated or
 * derived, so each value is exactly what the caller last set. Fields never set read back as 0 or
 * null.
 */
package com.welvotra.du30.handler;

/**
 * One message board post. type is "photo" or "video"; videoPath is empty for photo posts.
 */
public class MessageBoardHandler {

	private int id;
	private String title;
	private String datePublished;
	private String coverPhotoPath;
	/**
	 * Kept as free text with no check here, so any string a caller sets is stored and returned
	 * unchanged.
	 */
	private String type;
	private String videoPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatePublished() {
		return datePublished;
	}

	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}

	public String getCoverPhotoPath() {
		return coverPhotoPath;
	}

	public void setCoverPhotoPath(String coverPhotoPath) {
		this.coverPhotoPath = coverPhotoPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
