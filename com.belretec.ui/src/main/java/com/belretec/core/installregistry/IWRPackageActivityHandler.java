package com.belretec.core.installregistry;

/**
 * Handles the activities bound to installed packages. States: 1 enabled, 0 disabled, -1 undefined.
 */
public interface IWRPackageActivityHandler {

	String getName();

	void setName(String name);

	int getActivityState(String activityId);

	int setActivityState(String activityId, int activityState);
}
