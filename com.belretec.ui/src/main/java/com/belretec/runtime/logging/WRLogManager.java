/*
 * All three public methods differ only in the severity they pass to log, which builds a Status
 * carrying the bundle's symbolic name as its plug-in id and the optional exception.
 */
package com.belretec.runtime.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Writes log entries to the log of one bundle, so they appear in the Error Log.
 */
public class WRLogManager {

	private final Bundle fBundle;

	public WRLogManager(Bundle bundle) {
		fBundle = bundle;
	}

	public void logError(String message, Throwable exception) {
		log(IStatus.ERROR, message, exception);
	}

	public void logWarning(String message, Throwable exception) {
		log(IStatus.WARNING, message, exception);
	}

	public void logInfo(String message, Throwable exception) {
		log(IStatus.INFO, message, exception);
	}

	private void log(int severity, String message, Throwable exception) {
		// The log is looked up on every call rather than kept in a field.
		ILog log = Platform.getLog(fBundle);
		log.log(new Status(severity, fBundle.getSymbolicName(), message, exception));
	}
}
