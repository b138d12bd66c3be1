/*
 * Groups a list of Package items under an int type with a selection flag; groups are compared and
 * ordered by type alone.
 */
package com.galriza.app.data.model;

import com.galriza.app.data.common.model.Package;

import java.util.List;

public class PackageDateModel implements Comparable<PackageDateModel> {

	private int type;
	private boolean isSelected;
	private List<Package> packageList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<Package> getPackageList() {
		return packageList;
	}

	public void setPackageList(List<Package> packageList) {
		this.packageList = packageList;
	}

	@Override
	public String toString() {
		return "PackageDateModel [type=" + type + ", isSelected=" + isSelected
				+ ", packageList=" + packageList + "]";
	}

	@Override
	public boolean equals(Object o) {
		// Only type counts here, so two groups with the same type but different package lists are
		// equal.
		return type == ((PackageDateModel) o).type;
	}

	@Override
	public int compareTo(PackageDateModel another) {
		// Sorts ascending by type: type 2 against 5 gives -1, 5 against 2 gives 1, and equal types
		// give 0, which agrees with equals.
		return getType()> another.getType()?1:(getType()< another.getType()?-1:0);
	}

}
