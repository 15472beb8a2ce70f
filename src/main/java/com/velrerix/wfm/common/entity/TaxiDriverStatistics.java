/*
 * Carries aggregated ride figures for one driver: identity, business name, a start date, and
 * totals for rides, the cash and card split, distance, revenue and return rides. Every figure is
 * set and read on its own, and nothing is computed from its parts. So totalRides equals cashRides
 * + cardRides, and totalRevenue equals the cash plus card revenue, only if the caller sets them
 * that way.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;

public class TaxiDriverStatistics {
	private String name;
	private String userID;
	private String businessName;
	/**
	 * The getter and setter pass the same mutable java.util.Date reference with no copy. Changing
	 * the returned Date therefore changes the value held here.
	 */
	private Date dateStart;

	private int totalRides;
	private int cashRides;
	private int cardRides;
	/**
	 * Revenue figures are doubles, so summed amounts can carry binary rounding; for example, 0.1 +
	 * 0.2 gives 0.30000000000000004.
	 */
	private double totalCashRevenue;
	private double totalCardRevenue;
	private int totalDistance;
	private double totalRevenue;
	private int returnRides;

	public Date getDateStart() {
		return dateStart;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public int getTotalRides() {
		return totalRides;
	}

	public void setTotalRides(int totalRides) {
		this.totalRides = totalRides;
	}

	public int getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}

	public double getTotalRevenue() {
		return totalRevenue;
	}

	public void setTotalRevenue(double totalRevenue) {
		this.totalRevenue = totalRevenue;
	}

	public int getReturnRides() {
		return returnRides;
	}

	public void setReturnRides(int returnRides) {
		this.returnRides = returnRides;
	}

	public int getCashRides() {
		return cashRides;
	}

	public void setCashRides(int cashRides) {
		this.cashRides = cashRides;
	}

	public double getTotalCashRevenue() {
		return totalCashRevenue;
	}

	public void setTotalCashRevenue(double totalCashRevenue) {
		this.totalCashRevenue = totalCashRevenue;
	}

	public int getCardRides() {
		return cardRides;
	}

	public void setCardRides(int cardRides) {
		this.cardRides = cardRides;
	}

	public double getTotalCardRevenue() {
		return totalCardRevenue;
	}

	public void setTotalCardRevenue(double totalCardRevenue) {
		this.totalCardRevenue = totalCardRevenue;
	}
}
