/*
 * Holds one video of a category together with its rating state as plain fields behind getters and
 * setters. Nothing is checked or derived: the rating, the rated flag and the type are stored as
 * given, and unset fields read as 0, false or null.
 */
package com.welvotra.du30.handler;

/**
 * One video of a category. type is "video" for a file played in the app, anything else for a
 * link opened outside it.
 */
public class VideoItemHandler {

	private int id;
	private String title;
	private String description;
	private String datePublished;
	private String thumbnailPath;
	private String videoPath;
	/**
	 * A float, so fractional averages such as 3.5 can be kept; no range is enforced here.
	 */
	private float rating;
	private boolean hasRated;
	private String type;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDatePublished() {
		return datePublished;
	}

	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * The getter name follows mechanically from the field hasRated, so callers must use
	 * isHasRated.
	 */
	public boolean isHasRated() {
		return hasRated;
	}

	public void setHasRated(boolean hasRated) {
		this.hasRated = hasRated;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
