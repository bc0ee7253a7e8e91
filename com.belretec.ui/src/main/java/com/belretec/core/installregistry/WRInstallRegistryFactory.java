package com.belretec.core.installregistry;

import com.belretec.core.installregistry.internal.WRInstallRegistry;

/**
 * Gives the one install registry, for the WIND_HOME of the environment or the preferences.
 */
public final class WRInstallRegistryFactory {

	private static IWRInstallRegistry fInstance;

	private WRInstallRegistryFactory() {
	}

	public static synchronized IWRInstallRegistry getInstance() {
		if (fInstance == null) {
			fInstance = new WRInstallRegistry(System.getenv("WIND_HOME")); //$NON-NLS-1$
		}
		return fInstance;
	}
}
