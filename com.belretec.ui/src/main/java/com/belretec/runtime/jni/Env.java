package com.belretec.runtime.jni;

import java.io.IOException;

/**
 * Access to the host's environment settings.
 */
public final class Env {

	private Env() {
	}

	/**
	 * Sets a DWORD value in the Windows registry with reg. The key is "path/.../valueName" below
	 * the hive, e.g. "Console/title/WindowSize". Only Windows hosts call this.
	 */
	public static void setWindRegistryKeyDouble(String hive, String key, Long value) {
		int slash = key.lastIndexOf('/');
		String path = hive + "\\" + key.substring(0, slash).replace('/', '\\'); //$NON-NLS-1$
		String valueName = key.substring(slash + 1);
		try {
			new ProcessBuilder("reg", "add", path, "/v", valueName, "/t", "REG_DWORD", "/d", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					String.valueOf(value), "/f").inheritIO().start().waitFor(); //$NON-NLS-1$
		} catch (IOException e) {
			// the console keeps its default size
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
