package com.belretec.runtime.utils;

import com.belretec.runtime.interfaces.extensions.IUserInteraction;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * Facts about the host and the session the code runs in.
 */
public final class UtilityEnvironment {

	private static volatile IUserInteraction fUserInteraction;

	private UtilityEnvironment() {
	}

	public static boolean isWindowsHost() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isSolarisHost() {
		return "solaris".equals(Platform.getOS()); //$NON-NLS-1$
	}

	/**
	 * The PRETTY_NAME of /etc/os-release, or null when there is none.
	 */
	public static String getLinuxRelease() {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("/etc/os-release")) { //$NON-NLS-1$
			props.load(in);
		} catch (IOException e) {
			return null;
		}
		String name = props.getProperty("PRETTY_NAME"); //$NON-NLS-1$
		return (name == null) ? null : name.replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * True when a user can be asked: the JVM is not headless.
	 */
	public static boolean isInteractive() {
		return !java.awt.GraphicsEnvironment.isHeadless();
	}

	/**
	 * The user interaction that non-UI code asks the user through; null until the UI sets one.
	 */
	public static IUserInteraction getUserInteraction() {
		return fUserInteraction;
	}

	public static void setUserInteraction(IUserInteraction userInteraction) {
		fUserInteraction = userInteraction;
	}
}
