/*
 * Mutable record of one payment: its identifier, state, method, amount, points amount, update time
 * and free comments.
 */
package com.velrerix.wfm.common.entity;

public class Payment {

	/**
	 * The monetary amount is kept as text, so no rounding or currency handling happens here.
	 */
	private String mAmount;
	/**
	 * Points default to 0 and are held apart from the text amount.
	 */
	private int mPointsAmount = 0;
	private String mPaymentNum;
	/**
	 * State and method start as null, not as PaymentStateEnum.NONE, until their setters run.
	 */
	private PaymentStateEnum mState;
	private PaymentMethodEnum mPaymentMethod;
	private String mUpdated;
	private String mComments;

	public String getPaymentNum() {
		return mPaymentNum;
	}

	public void setPaymentNum(String paymentNum) {
		mPaymentNum = paymentNum;
	}

	public PaymentStateEnum getPaymentState() {
		return mState;
	}

	public void setPaymentState(PaymentStateEnum state) {
		mState = state;
	}

	public String getAmount() {
		return mAmount;
	}

	public void setAmount(String amount) {
		mAmount = amount;
	}

	public int getPointsAmount() {
		return mPointsAmount;
	}

	public void setPointsAmount(int pointsAmount) {
		mPointsAmount = pointsAmount;
	}

	public String getUpdated() {
		return mUpdated;
	}

	public void setUpdated(String updated) {
		mUpdated = updated;
	}

	public PaymentMethodEnum getPaymentMethod() {
		return mPaymentMethod;
	}

	public void setPaymentMethod(PaymentMethodEnum paymentMethod) {
		mPaymentMethod = paymentMethod;
	}

	public String getComments() {
		return mComments;
	}

	public void setComments(String comments) {
		mComments = comments;
	}
}
