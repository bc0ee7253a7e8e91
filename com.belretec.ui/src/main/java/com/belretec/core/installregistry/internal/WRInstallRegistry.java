/*
 * Implements the install registry, its environment and its process factory in one object, so
 * getWREnv and getProcessFactory both return this. WIND_HOME comes from the environment value
 * given at construction, or else from the "windHome" instance preference. Most queries first call
 * load, which rebuilds the package list and the global properties only when that WIND_HOME differs
 * from the one last read. exec starts a shell with the exported variables of a platform, then the
 * caller's entries, and checks the shell's early exit code to report commands it could not start.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.core.installregistry.IWREnv;
import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.runtime.utils.UtilityEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The install registry, read from the file install.properties in WIND_HOME. Entries
 * "package.&lt;n&gt;.type", ".subType", ".name", ".version", ".label", ".location" (a folder relative
 * to WIND_HOME) and "package.&lt;n&gt;.env.&lt;VAR&gt;" describe package n; any other key is a
 * global property. Without a valid WIND_HOME or a readable file the registry is empty.
 */
public class WRInstallRegistry implements IWRInstallRegistry, IWREnv, IWREnvProcessFactory {

	private static final String WIND_HOME = "WIND_HOME"; //$NON-NLS-1$
	private static final String PREF_NODE = "com.belretec.runtime"; //$NON-NLS-1$
	private static final String PREF_WIND_HOME = "windHome"; //$NON-NLS-1$
	private static final String PACKAGE_PREFIX = "package."; //$NON-NLS-1$
	private static final String TYPE_PLATFORM = "platform"; //$NON-NLS-1$

	/** Selects packages; a null field matches anything. */
	public static class WRPackageKey implements IWRPackageKey {
		private final String fType;
		private final String fSubType;
		private final String fVersion;

		/**
		 * Any argument may be null to match every value of that field, e.g. ("platform", null,
		 * null) matches every platform package whatever its sub-type or version.
		 */
		public WRPackageKey(String type, String subType, String version) {
			fType = type;
			fSubType = subType;
			fVersion = version;
		}

		boolean matches(WRPackage pkg) {
			return (fType == null || fType.equals(pkg.fType))
					&& (fSubType == null || fSubType.equals(pkg.fSubType))
					&& (fVersion == null || fVersion.equals(pkg.fVersion));
		}
	}

	private static class WRPackage implements IWRPlatform {
		private String fType;
		private String fSubType;
		private String fName;
		private String fVersion;
		private String fLabel;
		/**
		 * A package with no "location" entry stays valid; only a location that is not a folder
		 * under WIND_HOME makes it invalid.
		 */
		private boolean fValid = true;
		/**
		 * Filled from the package's "env.<VAR>" entries and laid over WIND_HOME by
		 * getExportedVars.
		 */
		private final Map<String, String> fEnv = new LinkedHashMap<String, String>();

		public String getName() {
			return fName;
		}

		public String getSubType() {
			return fSubType;
		}

		public String getLabel() {
			return fLabel;
		}
	}

	/**
	 * Fixed at construction; while it is non-null the preference is never consulted.
	 */
	private final String fEnvironmentWindHome;
	/**
	 * The WIND_HOME that fPackages and fProperties were last read for; load compares against it to
	 * skip rereading.
	 */
	private String fLoadedFor;
	private List<WRPackage> fPackages = new ArrayList<WRPackage>();
	private Map<String, String> fProperties = new HashMap<String, String>();

	/**
	 * @param environmentWindHome the WIND_HOME environment variable, or null when it is not set
	 */
	public WRInstallRegistry(String environmentWindHome) {
		fEnvironmentWindHome = environmentWindHome;
	}

	public String getWindHome() {
		if (fEnvironmentWindHome != null) {
			return fEnvironmentWindHome;
		}
		// Null when neither the environment nor the preference gives a WIND_HOME.
		return InstanceScope.INSTANCE.getNode(PREF_NODE).get(PREF_WIND_HOME, null);
	}

	public String getWindHomeOrigin() {
		// The environment wins whenever it is set, even if the preference is set too.
		return (fEnvironmentWindHome != null) ? "Environment" : "Preferences"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean askForWindHomeOnUIStartup() {
		return !isValidWindHome(getWindHome());
	}

	/** A folder holding an executable wrenv.linux (wrenv.exe on Windows). */
	private static boolean isValidWindHome(String windHome) {
		if (windHome == null) {
			return false;
		}
		String exeName = (UtilityEnvironment.isWindowsHost() ? "wrenv.exe" : "wrenv.linux"); //$NON-NLS-1$//$NON-NLS-2$
		File dir = new File(windHome);
		// Both the folder and an executable launcher inside it are needed; a missing or
		// non-executable launcher makes the whole WIND_HOME invalid.
		return dir.isDirectory() && new File(dir, exeName).canExecute();
	}

	/** Reads install.properties again whenever WIND_HOME has changed. */
	private synchronized void load() {
		String windHome = getWindHome();
		// A null WIND_HOME never equals fLoadedFor, so each call with none set resets the registry
		// to empty.
		if (windHome != null && windHome.equals(fLoadedFor)) {
			return;
		}
		// The old contents are dropped before any check, so a WIND_HOME that has become invalid or
		// unreadable leaves an empty registry rather than the previous one.
		fLoadedFor = windHome;
		fPackages = new ArrayList<WRPackage>();
		fProperties = new HashMap<String, String>();
		if (!isValidWindHome(windHome)) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(windHome, "install.properties"))) { //$NON-NLS-1$
			// Reading through a UTF-8 reader decodes non-ASCII values as UTF-8; Properties.load on
			// the bare stream would use ISO 8859-1.
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// fLoadedFor is already set, so an unreadable file is not retried until WIND_HOME
			// changes.
			return;
		}
		// packages in the order of their numbers
		Map<String, WRPackage> packages = new TreeMap<String, WRPackage>(
				Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
		for (String key : props.stringPropertyNames()) {
			String value = props.getProperty(key).trim();
			// The search starts after the prefix: for "package.3.type" it finds the dot at index
			// 9, giving id "3" and field "type"; "package.x" has no such dot and becomes a global
			// property.
			int dot = key.indexOf('.', PACKAGE_PREFIX.length());
			if (!key.startsWith(PACKAGE_PREFIX) || dot < 0) {
				fProperties.put(key, value);
				continue;
			}
			// All keys with the same id fill one package, whatever order the property names come
			// in.
			WRPackage pkg = packages.computeIfAbsent(key.substring(PACKAGE_PREFIX.length(), dot), n -> new WRPackage());
			String field = key.substring(dot + 1);
			if (field.startsWith("env.")) { //$NON-NLS-1$
				// "env.PATH" becomes variable PATH; fields other than those listed here are
				// ignored.
				pkg.fEnv.put(field.substring(4), value);
			} else if (field.equals("type")) { //$NON-NLS-1$
				pkg.fType = value;
			} else if (field.equals("subType")) { //$NON-NLS-1$
				pkg.fSubType = value;
			} else if (field.equals("name")) { //$NON-NLS-1$
				pkg.fName = value;
			} else if (field.equals("version")) { //$NON-NLS-1$
				pkg.fVersion = value;
			} else if (field.equals("label")) { //$NON-NLS-1$
				pkg.fLabel = value;
			} else if (field.equals("location")) { //$NON-NLS-1$
				pkg.fValid = new File(windHome, value).isDirectory();
			}
		}
		// The map sorts ids by length and then by text, so "2" comes before "10" and "10" before
		// "11".
		fPackages.addAll(packages.values());
	}

	/** The global property key, or null. */
	public String getProperty(String key) {
		load();
		return fProperties.get(key);
	}

	public IWRPlatform[] getPlatforms(String subType) {
		load();
		List<IWRPlatform> result = new ArrayList<IWRPlatform>();
		for (WRPackage pkg : fPackages) {
			// Validity is not checked here, so platforms with an invalid location are listed as
			// well.
			if (TYPE_PLATFORM.equals(pkg.fType) && (subType == null || subType.equals(pkg.fSubType))) {
				result.add(pkg);
			}
		}
		return result.toArray(new IWRPlatform[result.size()]);
	}

	public IWRPackage[] getPackages(IWRPackageKey[] keys, boolean includeInvalid) {
		List<IWRPackage> result = new ArrayList<IWRPackage>();
		for (WRPackage pkg : matching(keys)) {
			// Matching packages keep their registry order.
			if (pkg.fValid || includeInvalid) {
				result.add(pkg);
			}
		}
		return result.toArray(new IWRPackage[result.size()]);
	}

	public boolean bIsInvalidPackage(IWRPackageKey key) {
		// Without a valid WIND_HOME every key counts as invalid, before any package is looked at.
		if (askForWindHomeOnUIStartup()) {
			return true;
		}
		for (WRPackage pkg : matching(new IWRPackageKey[] { key })) {
			if (!pkg.fValid) {
				return true;
			}
		}
		return false;
	}

	private List<WRPackage> matching(IWRPackageKey[] keys) {
		load();
		List<WRPackage> result = new ArrayList<WRPackage>();
		for (WRPackage pkg : fPackages) {
			for (IWRPackageKey key : keys) {
				// Keys must be WRPackageKey instances or the cast throws; an empty key array
				// matches nothing.
				if (((WRPackageKey) key).matches(pkg)) {
					result.add(pkg);
					// Stops at the first matching key so a package matched by several keys is
					// added once.
					break;
				}
			}
		}
		return result;
	}

	public IWREnv getWREnv() {
		return this;
	}

	public Map<String, String> getExportedVars(IWRPlatform platform) {
		Map<String, String> vars = new LinkedHashMap<String, String>();
		String windHome = getWindHome();
		if (windHome != null) {
			// Put first so that a package's own env entry named WIND_HOME replaces it.
			vars.put(WIND_HOME, windHome);
		}
		// A platform not created by this registry contributes nothing beyond WIND_HOME.
		if (platform instanceof WRPackage) {
			vars.putAll(((WRPackage) platform).fEnv);
		}
		return vars;
	}

	public IWREnvProcessFactory getProcessFactory() {
		return this;
	}

	public Process exec(IWRPlatform platform, String[] envp, String commandLine, File workingDir,
			IProgressMonitor monitor) throws IOException {
		// The whole command line goes to the host shell, so quoting, pipes and variables are
		// interpreted by cmd or sh.
		ProcessBuilder builder = UtilityEnvironment.isWindowsHost()
				? new ProcessBuilder("cmd", "/c", commandLine) //$NON-NLS-1$ //$NON-NLS-2$
				: new ProcessBuilder("/bin/sh", "-c", commandLine); //$NON-NLS-1$ //$NON-NLS-2$
		// Added over the inherited environment of this JVM; the envp entries below are applied
		// afterwards and so override them.
		builder.environment().putAll(getExportedVars(platform));
		if (envp != null) {
			for (String entry : envp) {
				int eq = entry.indexOf('=');
				// Entries without '=' or starting with '=' are skipped; "A=" sets A to an empty
				// string.
				if (eq > 0) {
					builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
				}
			}
		}
		if (workingDir != null) {
			builder.directory(workingDir);
		}
		Process process = builder.start();
		// the shell itself always starts: its exit code tells whether it could start the command
		try {
			// Only a shell that ends within one second is checked; a longer-running process is
			// returned as it is.
			if (process.waitFor(1, TimeUnit.SECONDS)) {
				int rc = process.exitValue();
				// 126 and 127 are the POSIX shell's codes for a command that cannot be executed or
				// is not found; 9009 is what cmd returns for an unknown command.
				if (rc == 126 || rc == 127 || rc == 9009) {
					String error = new String(process.getErrorStream().readAllBytes(), Charset.defaultCharset()).trim();
					throw new IOException(error.isEmpty() ? "Cannot run " + commandLine : error); //$NON-NLS-1$
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns the process unchecked.
			Thread.currentThread().interrupt();
		}
		return process;
	}
}
