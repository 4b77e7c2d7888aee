/*
 * Stand-in for the installer framework's ServiceException: a service could not do what was asked.
 */
package com.installshield.wizard.service;

public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
