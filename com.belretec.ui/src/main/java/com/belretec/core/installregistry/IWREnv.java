package com.belretec.core.installregistry;

import java.util.Map;

/**
 * The environment of the installation.
 */
public interface IWREnv {

	/** WIND_HOME and the variables the platform exports. */
	Map<String, String> getExportedVars(IWRInstallRegistry.IWRPlatform platform);

	IWREnvProcessFactory getProcessFactory();
}
