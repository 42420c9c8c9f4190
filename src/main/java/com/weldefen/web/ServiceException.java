/*
 * Carries an int code beside the message; local failures use the negative constants, and UNKNOWN
 * is the code when none is given.
 */
package com.weldefen.web;

/**
 * A failed pay-server call: the server's error code and message, or a local one.
 */
public class ServiceException extends Exception {
	public static final int UNKNOWN = -1;
	public static final int CONNECT_ERROR = -2;
	public static final int INVALID_ARGUMENT_ERROR = -3;

	/**
	 * Shared instances, mainly useful as a kind for the copying constructor.
	 */
	public static final ServiceException CONNECT = new ServiceException(CONNECT_ERROR, "connect error");
	public static final ServiceException INVALID_ARGUMENT = new ServiceException(INVALID_ARGUMENT_ERROR, "invalid argument");

	private final int value;

	public ServiceException(String message) {
		this(UNKNOWN, message);
	}

	public ServiceException(int value, String message) {
		super(message);
		this.value = value;
	}

	/**
	 * Takes only the code from kind, so each throw site gets its own message and stack trace.
	 */
	public ServiceException(ServiceException kind, String message) {
		this(kind.value, message);
	}

	public int getValue() {
		return value;
	}
}
