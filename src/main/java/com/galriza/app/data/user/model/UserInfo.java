package com.galriza.app.data.user.model;

/**
 * Row of the user database's user table. The login user's profile itself is
 * com.galriza.app.data.model.UserInfo.
 */
public class UserInfo {

	private Long id;

	public UserInfo() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
