/*
 * Stand-in for the installer framework's wizard, the host of the silent install: main signs on to
 * the IBM i stand-in and raises the Welcome panel's silent event; exit ends the install.
 */
package com.installshield.wizard;

import com.ibm.as400.access.AS400;
import com.ibm.wizard.platform.as400.service.os400.OS400Service;
import com.installshield.datacollector400.event.dialog.silent.PanelWelcomeSilentImpl;
import com.installshield.event.ISSilentContext;

public class Wizard {
	public void exit(int status, String message) {
		System.err.println(message);
		System.exit(status);
	}

	public static void main(String[] args) {
		AS400 as400 = new AS400("localhost", System.getProperty("user.name"), "");
		ISSilentContext context = new ISSilentContext(new Wizard(), new OS400Service(as400));
		new PanelWelcomeSilentImpl().silentExecuteWelcome(context);
	}
}
