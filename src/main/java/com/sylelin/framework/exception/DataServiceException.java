package com.sylelin.framework.exception;

/**
 * Unchecked, like WrappedException: the data access objects declare it, but callers need not catch it.
 */
public class DataServiceException extends RuntimeException {
	/**
	 * Carries only a message; no cause can be attached.
	 */
	public DataServiceException(String m) {
		super(m);
	}
}
