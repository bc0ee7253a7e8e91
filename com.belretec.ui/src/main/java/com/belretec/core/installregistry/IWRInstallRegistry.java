package com.belretec.core.installregistry;

/**
 * What is installed under WIND_HOME.
 */
public interface IWRInstallRegistry {

	/** A package of the installation. */
	interface IWRPackage {
	}

	/** An installed platform: a package whose type is "platform". */
	interface IWRPlatform extends IWRPackage {

		String getName();

		String getSubType();

		/** The label, or null when the installation gives none. */
		String getLabel();
	}

	/** Selects packages by type, sub-type and version; a null field matches anything. */
	interface IWRPackageKey {
	}

	/** The platforms of the given sub-type, all of them for null. */
	IWRPlatform[] getPlatforms(String subType);

	IWREnv getWREnv();

	/** The installed packages matching any of the keys; invalid ones only when includeInvalid. */
	IWRPackage[] getPackages(IWRPackageKey[] keys, boolean includeInvalid);

	/**
	 * True when a matching package is listed but invalid, or when there is no valid WIND_HOME;
	 * false when no such package is listed.
	 */
	boolean bIsInvalidPackage(IWRPackageKey key);

	/** True when there is no valid WIND_HOME. */
	boolean askForWindHomeOnUIStartup();

	/** The WIND_HOME in use, or null. */
	String getWindHome();

	/** "Environment" or "Preferences". */
	String getWindHomeOrigin();
}
