/*
 * Stand-in for the IBM i toolbox's AS400Message: one message of a host command that failed.
 */
package com.ibm.as400.access;

public class AS400Message {
	private final String id;
	private final String text;
	private final int severity;

	public AS400Message(String id, String text, int severity) {
		this.id = id;
		this.text = text;
		this.severity = severity;
	}

	public String getID() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getSeverity() {
		return severity;
	}
}
