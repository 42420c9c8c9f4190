/*
 * A value filled through setters; because it is Serializable it can travel in an Intent extra or a
 * Bundle, and returnStatus is the one field with a getter.
 */
package com.weldefen.billing;

import java.io.Serializable;

/**
 * The pay server's answer to a payment: returnStatus 0 is success.
 */
public class PayResult implements Serializable {
	private int returnStatus;
	private int errorCode;
	private String errorMessage;
	private double balance;

	public int getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(int returnStatus) {
		this.returnStatus = returnStatus;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}
}
