package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A person to register with an order: the family_regi_info entries of createOrder.
 */
public class FamilyReg implements Serializable {

	private String gender;
	private String mobile;
	private String password;
	private String realname;

	public String getGender() {
		return gender;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getRealname() {
		return realname;
	}

}
