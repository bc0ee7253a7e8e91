/*
 * Builds a throwaway WIND_HOME in a JUnit temp directory and checks how WRInstallRegistry reads
 * it: where the WIND_HOME value comes from, how package keys filter the entries of
 * install.properties, when a package counts as invalid, and how the process factory runs commands
 * with a platform's variables. Most tests build their own registry over fWindHome, so the fixture
 * written before each test is the state they share. The expandString test instead uses the shared
 * factory registry and a "simulator" platform from the WIND_HOME that TestSupport configures. The
 * WIND_HOME preference is put back after every test because some tests change it.
 */
package com.belretec.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackageKey;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.core.installregistry.internal.WRInstallRegistry;
import com.belretec.core.installregistry.internal.WRInstallRegistry.WRPackageKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The install registry's rules, on a WIND_HOME made here. */
public class InstallRegistryTest {

	/**
	 * JUnit gives each test a new empty directory, so changes such as clearing the executable bit
	 * never leak into the next test.
	 */
	@TempDir
	Path fWindHome;

	@BeforeEach
	public void makeWindHome() throws IOException {
		// A registry over a WIND_HOME whose wrenv.linux is not executable lists nothing, as a
		// later test shows, so the script is created and then marked executable; it only execs its
		// arguments.
		Path wrenv = Files.writeString(fWindHome.resolve("wrenv.linux"), "#!/bin/sh\nexec \"$@\"\n");
		wrenv.toFile().setExecutable(true);
		// Only pkgs/a exists, so package 1 has its folder, package 2 (pkgs/missing) does not, and
		// package 3 names no location at all.
		Files.createDirectories(fWindHome.resolve("pkgs/a"));
		// Three entries: package 1 is a linux platform with BOARD=x86, package 2 a vx platform
		// with a label and a missing folder, package 3 a linux tool with no name.
		Files.writeString(fWindHome.resolve("install.properties"), String.join("\n",
				"package.1.type=platform", "package.1.subType=linux", "package.1.name=p1", "package.1.version=1",
				"package.1.env.BOARD=x86", "package.1.location=pkgs/a",
				"package.2.type=platform", "package.2.subType=vx", "package.2.name=p2", "package.2.version=2",
				"package.2.location=pkgs/missing", "package.2.label=Platform Two",
				"package.3.type=tool", "package.3.subType=linux", "package.3.version=1"));
	}

	@AfterEach
	public void restorePreference() {
		TestSupport.setWindHomePreference(TestSupport.windHome());
	}

	@Test
	public void windHomeComesFromTheEnvironmentBeforeThePreferences() {
		// A non-null constructor argument counts as coming from the environment, and then no
		// WIND_HOME prompt is wanted at UI startup.
		WRInstallRegistry fromEnv = new WRInstallRegistry(fWindHome.toString());
		assertEquals(fWindHome.toString(), fromEnv.getWindHome());
		assertEquals("Environment", fromEnv.getWindHomeOrigin());
		assertFalse(fromEnv.askForWindHomeOnUIStartup());

		TestSupport.setWindHomePreference(fWindHome.toString());
		// With a null argument the registry falls back to the preference; clearing it below makes
		// getWindHome on this same instance return null, so the preference is read at each call.
		WRInstallRegistry fromPrefs = new WRInstallRegistry(null);
		assertEquals(fWindHome.toString(), fromPrefs.getWindHome());
		assertEquals("Preferences", fromPrefs.getWindHomeOrigin());

		TestSupport.setWindHomePreference(null);
		assertNull(fromPrefs.getWindHome());
		assertTrue(fromPrefs.askForWindHomeOnUIStartup());
	}

	@Test
	public void packagesMatchOnTheGivenFieldsAndInvalidOnesOnlyWhenAsked() {
		WRInstallRegistry registry = new WRInstallRegistry(fWindHome.toString());
		// A key whose fields are all null matches every entry, so with invalid packages included
		// all 3 come back.
		assertEquals(3, registry.getPackages(new IWRPackageKey[] { new WRPackageKey(null, null, null) }, true).length);
		// Only the subType is compared here: packages 1 and 3 are both linux.
		assertEquals(2, registry.getPackages(new IWRPackageKey[] { new WRPackageKey(null, "linux", null) }, true).length);
		// Type platform plus version 2 picks package 2; it is invalid because its folder is
		// missing, so the same query with the flag false returns 0.
		assertEquals(1, registry.getPackages(new IWRPackageKey[] { new WRPackageKey("platform", null, "2") }, true).length);
		assertEquals(0, registry.getPackages(new IWRPackageKey[] { new WRPackageKey("platform", null, "2") }, false).length);
		// Several keys widen the match: the tool key gives package 3 and the vx key package 2, 2
		// in all.
		assertEquals(2, registry.getPackages(new IWRPackageKey[] {
				new WRPackageKey("tool", null, null), new WRPackageKey(null, "vx", null) }, true).length);

		// Both platform entries are returned, the invalid one too, in file order; only package 2
		// has a label, so the first label is null.
		IWRPlatform[] platforms = registry.getPlatforms(null);
		assertEquals(2, platforms.length);
		assertNull(platforms[0].getLabel());
		assertEquals("Platform Two", platforms[1].getLabel());
		assertEquals("p2", registry.getPlatforms("vx")[0].getName());
	}

	@Test
	public void aPackageIsInvalidWhenListedWithoutItsFolderOrWhenNothingCanBeKnown() {
		WRInstallRegistry registry = new WRInstallRegistry(fWindHome.toString());
		// The vx platform points at pkgs/missing, so it is invalid; the linux one has its folder;
		// a type not listed at all is not reported as invalid.
		assertTrue(registry.bIsInvalidPackage(new WRPackageKey("platform", "vx", null)));
		assertFalse(registry.bIsInvalidPackage(new WRPackageKey("platform", "linux", null)));
		assertFalse(registry.bIsInvalidPackage(new WRPackageKey("compiler", null, null)));

		// When the WIND_HOME directory does not exist, even a package listed in the fixture counts
		// as invalid and both lists are empty.
		WRInstallRegistry noWindHome = new WRInstallRegistry(fWindHome.resolve("nowhere").toString());
		assertTrue(noWindHome.bIsInvalidPackage(new WRPackageKey("platform", "linux", null)));
		assertEquals(0, noWindHome.getPlatforms(null).length);
		assertEquals(0, noWindHome.getPackages(new IWRPackageKey[] { new WRPackageKey(null, null, null) }, true).length);
	}

	@Test
	public void aWindHomeWithoutAnExecutableWrenvGivesAnEmptyRegistry() {
		// With wrenv not executable the registry asks for a WIND_HOME at startup and lists no
		// platforms, although install.properties is still there.
		fWindHome.resolve("wrenv.linux").toFile().setExecutable(false);
		WRInstallRegistry registry = new WRInstallRegistry(fWindHome.toString());
		assertTrue(registry.askForWindHomeOnUIStartup());
		assertEquals(0, registry.getPlatforms(null).length);
	}

	@Test
	public void expandStringReplacesThePlatformVariablesInAGlobalProperty() {
		// The factory registry reads the configured installation, whose
		// qemu-platform.WIND_SEARCH_URL property expands to the expected URL; an undefined
		// property name gives null.
		IWRPlatform qemu = WRInstallRegistryFactory.getInstance().getPlatforms("simulator")[0];
		assertEquals("https://docs.example.com/qemu/search?query={expression}&lang=en",
				WindUtils.expandString(qemu, "qemu-platform.WIND_SEARCH_URL"));
		assertNull(WindUtils.expandString(qemu, "no-such.WIND_SEARCH_URL"));
	}

	@Test
	public void execRunsTheCommandLineWithThePlatformVariables() throws Exception {
		WRInstallRegistry registry = new WRInstallRegistry(fWindHome.toString());
		IWRPlatform platform = registry.getPlatforms("linux")[0];
		File out = fWindHome.resolve("out.txt").toFile();
		// The command line goes through a shell, which is why the redirect and $ variables work;
		// the output shows WIND_HOME, the platform's env.BOARD value and the extra NAME=value
		// entry all set.
		Process process = registry.getProcessFactory().exec(platform, new String[] { "EXTRA=yes" },
				"echo \"$WIND_HOME $BOARD $EXTRA\" > " + out, null, null);
		assertEquals(0, process.waitFor());
		assertEquals(fWindHome + " x86 yes", Files.readString(out.toPath()).trim());

		// Without a platform, a command that cannot be found is reported as an IOException from
		// exec, not as a process with a non-zero exit.
		assertThrows(IOException.class,
				() -> registry.getProcessFactory().exec(null, null, "no-such-command-here", null, null));
	}
}
