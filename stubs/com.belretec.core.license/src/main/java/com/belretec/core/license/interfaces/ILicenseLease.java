/*
 * Stand-in for the product's licence system, which is not part of this project: a lease of a
 * licensed feature as the licence server answered it.
 */
package com.belretec.core.license.interfaces;

import com.belretec.core.license.LicenseFeature;

public interface ILicenseLease {

	/** 0 when the lease is granted, anything else when it is refused. */
	int getStatus();

	LicenseFeature getFeature();

	String getErrorMessage();

	String getCompleteErrorMessage();

	/** Asks the licence server again; the status is updated. */
	void retry(Object shell);

	/** Days until the feature expires, or -1 when no expiry is near or nothing is granted. */
	int getFeatureAboutToExpireInDays();
}
