package com.belretec.runtime.debug;

import org.eclipse.core.runtime.Platform;

/**
 * Prints debug messages when the platform runs in debug mode and the option
 * "&lt;id&gt;/debug" is true.
 */
public class WRDebugManager {

	private final String fId;

	public WRDebugManager(String id) {
		fId = id;
	}

	public void debug(String message, int flag, String component, int verbosity, Object caller) {
		if (Platform.inDebugMode() && "true".equalsIgnoreCase(Platform.getDebugOption(fId + "/debug"))) { //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("[" + component + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
