package com.galriza.app.data.common.model;

/**
 * One diet suggestion taken from the treatment service's remark.
 */
public class FoodSuggestion {

	private Long id;
	private String name;
	private String content;
	/** 0, 1 or 2: the part of the day it is shown for (Utils.getSuggestionDayState()). */
	private Integer diet_type;

	public FoodSuggestion() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getDiet_type() {
		return diet_type;
	}

	public void setDiet_type(Integer diet_type) {
		this.diet_type = diet_type;
	}

}
