/*
 * Stand-in for the product's licence system, which is not part of this project. This install is
 * never a licence-free one.
 */
package com.belretec.core.license;

public final class LicenseUtility {

	private LicenseUtility() {
	}

	public static boolean isWRLFreeInstallation() {
		return false;
	}
}
