/*
 * Holds four free-text allergy histories, for other, animal or plant, drug and food causes, each
 * with a getter and a setter, plus a toString that shows all four; UserInfo keeps one of these as
 * allergy_data.
 */
package com.galriza.app.data.common.model;

public class Allergy {

	/**
	 * Each field stays null until its setter runs.
	 */
	private String allergic_history_other;
	private String allergic_history_animal_plant;
	private String allergic_history_drug;
	private String allergic_history_food;
	
	public String getAllergic_history_other() {
		return allergic_history_other;
	}

	public void setAllergic_history_other(String allergic_history_other) {
		this.allergic_history_other = allergic_history_other;
	}

	public String getAllergic_history_animal_plant() {
		return allergic_history_animal_plant;
	}

	public void setAllergic_history_animal_plant(
			String allergic_history_animal_plant) {
		this.allergic_history_animal_plant = allergic_history_animal_plant;
	}

	public String getAllergic_history_drug() {
		return allergic_history_drug;
	}

	public void setAllergic_history_drug(String allergic_history_drug) {
		this.allergic_history_drug = allergic_history_drug;
	}

	public String getAllergic_history_food() {
		return allergic_history_food;
	}

	public void setAllergic_history_food(String allergic_history_food) {
		this.allergic_history_food = allergic_history_food;
	}

	@Override
	public String toString() {
		// Unset fields print as null; for example, with only drug set to "x" the output shows
		// allergic_history_drug=x and null for the other three.
		return "Allergy [allergic_history_other=" + allergic_history_other
				+ ", allergic_history_animal_plant="
				+ allergic_history_animal_plant + ", allergic_history_drug="
				+ allergic_history_drug + ", allergic_history_food="
				+ allergic_history_food + "]";
	}
}
