package com.belretec.runtime.feedback;

import org.eclipse.core.runtime.IPath;

/**
 * Provides log files to the feedback collector.
 */
public abstract class AbstractLogProvider {

	/**
	 * Writes the provider's log files and returns where they are.
	 */
	public abstract IPath[] getLogLocations();

	/**
	 * Called when the files returned by getLogLocations are no longer needed.
	 */
	public abstract void notifyTempFilesExpired();
}
