/*
 * Holds one row of a message screen in a single flat class that serves both header rows and
 * comment rows. type tells which group of fields is meaningful, and the fields of the other group
 * simply stay at 0 or null. Everything is plain storage with no checks, and some fields have only
 * a setter.
 */
package com.welvotra.du30.handler;

/**
 * One row of a message screen: type 0 is the header (title, description, datePublished,
 * imagePath), type 1 a comment (userID, user, commentID, comment, commentTime, profilePicPath).
 */
public class MessageContentHandler {

	private String title;
	private String description;
	private String datePublished;
	private String imagePath;
	/**
	 * An int tag rather than an enum, so nothing here stops a value other than the two described.
	 * Fields of the other row kind are left unset rather than cleared.
	 */
	private int type;
	private int userID;
	private String user;
	/**
	 * Comment rows carry both commentID and userID as ints; a header row leaves both at 0.
	 */
	private int commentID;
	private String comment;
	private String commentTime;
	private String profilePicPath;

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

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getCommentID() {
		return commentID;
	}

	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}
}
