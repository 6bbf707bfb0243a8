/*
 * Holds an exception together with its message as two public fields.
 */
package com.taltavik.platform;

class ErrorReport {
	public Exception exception;
	public String message;
}
