/*
 * Stand-in for the product's licence server, which is not part of this project. It hands out
 * leases that it always refuses: no feature, key or setting makes a lease succeed.
 */
package com.belretec.core.license;

import com.belretec.core.license.interfaces.ILicenseLease;

public final class LicenseServer {

	/** Status of a refused lease; 0 would mean granted, which this server never answers. */
	public static final int STATUS_REFUSED = 1;

	private LicenseServer() {
	}

	/**
	 * Asks the server for a lease of the feature. The lease is refused.
	 */
	public static ILicenseLease requestLease(final LicenseFeature feature) {
		return new ILicenseLease() {
			public int getStatus() {
				return STATUS_REFUSED;
			}

			public LicenseFeature getFeature() {
				return feature;
			}

			public String getErrorMessage() {
				return "The licence server refused the feature " + feature.getFeatureID() + "."; //$NON-NLS-1$ //$NON-NLS-2$
			}

			public String getCompleteErrorMessage() {
				return getErrorMessage() + "\nPlease contact your licence administrator."; //$NON-NLS-1$
			}

			public void retry(Object shell) {
				// asked again, the server refuses again
			}

			public int getFeatureAboutToExpireInDays() {
				return -1;
			}
		};
	}
}
