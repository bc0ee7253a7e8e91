package com.belretec.ui.util;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class for externalized strings
 * 
 */
public class Messages extends NLS {

	/**
	 * Bundle name
	 */
	private static final String BUNDLE_NAME = "com.belretec.ui.util.messages"; //$NON-NLS-1$

	/**
	 * License error dialog description
	 */
	public static String LicenseErrorDialog_description;

	/**
	 * License error dialog title
	 */
	public static String LicenseErrorDialog_title;

	/**
	 * License expire dialog description
	 */
	public static String LicenseExpireDialog_description;

	/**
	 * Do not show again message
	 */
	public static String LicenseExpireDialog_doNotShowAgain;

	/**
	 * License expire dialog title
	 */
	public static String LicenseExpireDialog_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * NLS fills each public static String from the bundle key with the same name. The class is
	 * never instantiated.
	 */
	private Messages() {
	}
}
