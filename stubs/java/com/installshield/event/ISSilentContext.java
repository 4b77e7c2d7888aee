/*
 * Stand-in for the installer framework's context of a silent-mode event: hands the event its
 * wizard and the services by name.
 */
package com.installshield.event;

import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;

public class ISSilentContext {
	private final Wizard wizard;
	private final OS400Service os400Service;

	public ISSilentContext(Wizard wizard, OS400Service os400Service) {
		this.wizard = wizard;
		this.os400Service = os400Service;
	}

	public Wizard getWizard() {
		return wizard;
	}

	public Object getService(String name) throws ServiceException {
		if (!"os400Service".equals(name)) throw new ServiceException("no service " + name);
		return os400Service;
	}
}
