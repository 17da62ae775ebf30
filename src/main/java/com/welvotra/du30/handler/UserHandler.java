/*
 * Holds the signed-in user's record as plain fields; the class stores what it is given and applies
 * no rules of its own. Fields left unset read as 0, null or false, so a user never given
 * setCanUpload(true) counts as unable to upload.
 */
package com.welvotra.du30.handler;

/**
 * The signed-in user as UserTable stores it. canUpload decides whether MainScreen offers the
 * upload menu or the logout menu.
 */
public class UserHandler {

	private int userID;
	private String facebookID;
	private String email;
	private String firstName;
	private String lastName;
	private boolean hasVoted;
	private String profilePicturePath;
	private boolean canUpload;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	public String getProfilePicturePath() {
		return profilePicturePath;
	}

	public void setProfilePicturePath(String profilePicturePath) {
		this.profilePicturePath = profilePicturePath;
	}

	/**
	 * Named canUpload() rather than isCanUpload(), so JavaBeans introspection does not see it as
	 * the getter of a property.
	 */
	public boolean canUpload() {
		return canUpload;
	}

	public void setCanUpload(boolean canUpload) {
		this.canUpload = canUpload;
	}
}
