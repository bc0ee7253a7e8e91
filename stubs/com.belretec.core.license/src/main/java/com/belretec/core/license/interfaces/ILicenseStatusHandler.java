/*
 * Stand-in for the product's licence system, which is not part of this project: what the licence
 * system calls to report to the user.
 */
package com.belretec.core.license.interfaces;

public interface ILicenseStatusHandler {

	void reportLicenseError(ILicenseLease lease, Object shellCandidate);

	void checkExpiration(ILicenseLease lease, Object shell);

	void performOperation(Object shellCandidate, String label, Runnable operation) throws InterruptedException;
}
