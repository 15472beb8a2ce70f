/*
 * Holds one skill record as plain mutable fields: display text, the owning business, three string
 * identifiers, an update counter and an active flag. Values pass in and out through the accessors
 * unchecked. The int overload of setIsActive is the only conversion.
 */
package com.velrerix.wfm.common.entity;

public class Skill {
	private String name;
	private String description;
	private String businessName;
	private String businessNum;
	private String regionNum;
	private String skillNum;

	/**
	 * Starts at 0. Only setUpdateCount changes it; nothing in this class increments it.
	 */
	private int updateCount;
	private boolean isActive;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getBusinessName() {
		return businessName;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setBusinessName(final String businessName) {
		this.businessName = businessName;
	}

	/**
	 * Any positive value gives true, and zero or a negative value gives false: 1 -> true, 0 ->
	 * false, -1 -> false.
	 */
	public void setIsActive(final int value) {
		if (value > 0)
			isActive = true;
		else
			isActive = false;
	}

	public void setIsActive(boolean value) {
		isActive = value;
	}

	public void setUpdateCount(final int updateCount) {
		this.updateCount = updateCount;
	}

	public String getSkillNum() {
		return skillNum;
	}

	public void setSkillNum(String skillNum) {
		this.skillNum = skillNum;
	}

	public String getBusinessNum() {
		return businessNum;
	}

	public void setBusinessNum(String businessNum) {
		this.businessNum = businessNum;
	}

	public String getRegionNum() {
		return regionNum;
	}

	public void setRegionNum(String regionNum) {
		this.regionNum = regionNum;
	}
}
