package com.galriza.app.data.common.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A family member of the user, or the user himself, as the family and purchase screens show
 * them. Passed between screens in an Intent, hence Serializable.
 */
public class Family implements Serializable {

	/** The member's user id; empty for a person not registered yet. */
	private String id;
	private String name;
	private String avatar;
	/** "1" male. */
	private String gender;
	/** The member's mobile number (his account name). */
	private String phone;
	private String pwd;
	/** A child's birth date. */
	private String birth;
	/** 0 while the member's profile is incomplete. */
	private int isPerfect;
	private boolean child;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getIsPerfect() {
		return isPerfect;
	}

	public void setIsPerfect(int isPerfect) {
		this.isPerfect = isPerfect;
	}

	public boolean isChild() {
		return child;
	}

	public void setChild(boolean child) {
		this.child = child;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The same member: equal ids when both have one; otherwise (a person added before he has an
	 * account) equal phone numbers. The selection flag is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Family)) {
			return false;
		}
		Family other = (Family) o;
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(other.id)) {
			return id.equals(other.id);
		}
		return !TextUtils.isEmpty(phone) && phone.equals(other.phone);
	}

	/**
	 * Equal members may share only their id or only their phone, so no single field can be
	 * hashed; a constant keeps the hash consistent with equals.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

}
