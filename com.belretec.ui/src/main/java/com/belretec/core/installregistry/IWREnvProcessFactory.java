package com.belretec.core.installregistry;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Starts processes in the environment of the installation.
 */
public interface IWREnvProcessFactory {

	/**
	 * Starts the command line through the host shell, with the platform's exported variables and
	 * envp ("NAME=value") added to the environment. Throws when the command cannot be started.
	 */
	Process exec(IWRInstallRegistry.IWRPlatform platform, String[] envp, String commandLine, File workingDir,
			IProgressMonitor monitor) throws IOException;
}
