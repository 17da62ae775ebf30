/*
 * Holds one album as four plain fields behind getters and setters, with no checks or derived
 * values. Fields never set read back as 0 for id and null for the three strings.
 */
package com.welvotra.du30.handler;

/**
 * One gallery album. The album list for uploads fills only id and albumName.
 */
public class AlbumsHandler {

	private int id;
	private String albumName;
	private String datePublished;
	private String coverPhotoPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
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
}
