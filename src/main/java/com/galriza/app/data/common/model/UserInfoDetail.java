/*
 * Holds a user's location, birth date, age, marital and living-alone values and allergy record,
 * and checkInfo reports the first required field that is still empty.
 */
package com.galriza.app.data.common.model;

import android.text.TextUtils;

public class UserInfoDetail {

	private String province; // 省
	private String city; // 市
	private String district;// 县
	/**
	 * marital and is_alone are plain ints here, and nothing in this class limits their values.
	 */
	private int marital;// 婚姻
	private int age; // 年龄
	private String birth; // 生日
	private int is_alone; // 是否独居
	private Allergy allergy_data;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getMarital() {
		return marital;
	}

	public void setMarital(int marital) {
		this.marital = marital;
	}

	public int getIs_alone() {
		return is_alone;
	}

	public void setIs_alone(int is_alone) {
		this.is_alone = is_alone;
	}

	public Allergy getAllergy_data() {
		return allergy_data;
	}

	public void setAllergy_data(Allergy allergy_data) {
		this.allergy_data = allergy_data;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	@Override
	public String toString() {
		return "UserInfoDetail [province=" + province + ", city=" + city
				+ ", district=" + district + ", marital=" + marital + ", is_alone="
				+ is_alone + ", age=" + age + ", birth=" + birth + ", allergy_data="
				+ allergy_data + "]";
	}
	
	/**
	 * Checks province, city, district and birth in that order and returns the prompt for the first
	 * one that is null or empty. A user missing both city and birth therefore sees only the city
	 * prompt. The method returns "" when all four are filled, and it does not check age, marital,
	 * is_alone or allergy_data.
	 */
	public String checkInfo(){
		String result = "";
		if(TextUtils.isEmpty(province)){
			result = "请选择所在省份";
		}else if(TextUtils.isEmpty(city)){
			result = "请选择所在城市";
		}else if(TextUtils.isEmpty(district)){
			result = "请选择所在地区";
		}
		else if(TextUtils.isEmpty(birth)){
			result = "请输入出生日期";
		}
		return result;
	}
}
