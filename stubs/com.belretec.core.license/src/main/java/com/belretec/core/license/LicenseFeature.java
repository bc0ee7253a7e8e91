/*
 * Stand-in for the product's licence system, which is not part of this project: a licensed
 * feature, identified by its id and version.
 */
package com.belretec.core.license;

import java.util.Objects;

public class LicenseFeature {

	private final String fFeatureID;
	private final String fVersion;
	private final String fLabel;

	public LicenseFeature(String featureID, String version, String label) {
		fFeatureID = featureID;
		fVersion = version;
		fLabel = label;
	}

	public String getFeatureID() {
		return fFeatureID;
	}

	public String getVersion() {
		return fVersion;
	}

	public String getLabel() {
		return fLabel;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LicenseFeature))
			return false;
		LicenseFeature other = (LicenseFeature) obj;
		return Objects.equals(fFeatureID, other.fFeatureID) && Objects.equals(fVersion, other.fVersion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fFeatureID, fVersion);
	}
}
