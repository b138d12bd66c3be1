package com.galriza.app.data.user.model;

/**
 * A chat user's name and avatar, cached for the IM user-info provider.
 */
public class User {

	private Long id;
	private String userId;
	private String userName;
	/** The avatar URL; may hold the text "null". */
	private String userPhoto;

	public User() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

}
