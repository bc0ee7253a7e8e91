/*
 * Runs inside a started workbench and checks three behaviours of the UI plug-in: the search engine
 * registered with the help UI, the enabling and disabling of activities bound to installed
 * packages, and the log provider's temporary files. The assertions rely on a prepared installation
 * with three such activities and on TestSupport helpers that wait for startup, read the log and
 * answer dialogs.
 */
package com.belretec.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.runtime.feedback.AbstractLogProvider;
import com.belretec.ui.feedback.LogProvider;
import com.belretec.ui.internal.PackageActivityHandler;
import com.belretec.ui.nls.Messages;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.search.ISearchEngine;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10 and 13: help search, package activities, feedback log files. */
public class HelpActivityLogTest {

	/**
	 * The test expects these activities to belong to an installed package, a listed but invalid
	 * one and a missing one, in that order.
	 */
	private static final String INSTALLED = "com.belretec.ui.tests.installed";
	private static final String INVALID = "com.belretec.ui.tests.invalid";
	private static final String MISSING = "com.belretec.ui.tests.missing";

	@Test
	public void theRegisteredSearchEngineLinksEachPlatformWithASearchUrl() throws Exception {
		// If no engine type with that id is registered, engine stays null and the run call fails
		// the test with an exception.
		ISearchEngine engine = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.help.ui.searchEngine")) {
			if ("engineType".equals(element.getName()) && "com.belretec.ui.help.KLSearchEngine".equals(element.getAttribute("id"))) {
				engine = (ISearchEngine) element.createExecutableExtension("class");
			}
		}
		List<String> links = new ArrayList<>();
		// The query "a b&c" is expected form-encoded as "a+b%26c", once per platform, each link
		// preceded by the platform's label; the second link uses another parameter name and adds a
		// language parameter.
		engine.run("a b&c", null, new ISearchEngineResultCollector() {
			public void accept(ISearchEngineResult result) {
				links.add(result.getLabel() + " " + result.getHref());
			}

			public void accept(ISearchEngineResult[] results) {
				for (ISearchEngineResult result : results) {
					accept(result);
				}
			}

			public void error(IStatus status) {
			}
		}, new NullProgressMonitor());
		assertEquals(List.of("Linux Platform https://docs.example.com/linux/search?q=a+b%26c",
				"qemu-platform https://docs.example.com/qemu/search?query=a+b%26c&lang=en"), links);
	}

	@Test
	public void activitiesOfPackagesThatAreNotInstalledAreDisabledAndEnablingThemIsReported() {
		// Waits for startup so package activity states have been applied before they are read.
		assertTrue(TestSupport.awaitStartup());
		IActivityManager manager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		assertTrue(manager.getActivity(INSTALLED).isEnabled());
		assertFalse(manager.getActivity(INVALID).isEnabled());
		assertFalse(manager.getActivity(MISSING).isEnabled());
		// Disabling is logged for the invalid package's activity but not for the missing one.
		assertTrue(TestSupport.readLog().contains(NLS.bind(Messages.PackageActivityHandler_logEntry_disabledActivity, "Invalid Toolchain")));
		assertFalse(TestSupport.readLog().contains(NLS.bind(Messages.PackageActivityHandler_logEntry_disabledActivity, "Missing Toolchain")));

		Set<String> enabled = new HashSet<>(manager.getEnabledActivityIds());
		enabled.add(MISSING);
		enabled.add(INVALID);
		// The titles of the dialogs shown while both activities are enabled are collected; two
		// warnings with the same title are expected, one per activity.
		List<String> warnings = TestSupport.answerDialogs(() -> {
			PlatformUI.getWorkbench().getActivitySupport().setEnabledActivityIds(enabled);
			TestSupport.spin(500);
		});
		assertEquals(List.of(Messages.PackageActivityHandler_enableInvalidActivity_title,
				Messages.PackageActivityHandler_enableInvalidActivity_title), warnings, TestSupport.fDialogTexts.toString());
		// After the warnings the missing package's activity stays enabled; the invalid one is not
		// checked here.
		assertTrue(manager.getActivity(MISSING).isEnabled());

		// A new handler applies the package states again and turns both activities back off.
		new PackageActivityHandler();
		assertTrue(manager.getActivity(INSTALLED).isEnabled());
		assertFalse(manager.getActivity(INVALID).isEnabled());
		assertFalse(manager.getActivity(MISSING).isEnabled());
	}

	@Test
	public void theLogFilesAreWrittenAndRemovedOnExpiry() throws Exception {
		AbstractLogProvider provider = new LogProvider();
		IPath[] files = provider.getLogLocations();
		assertEquals(3, files.length);
		// The third file lists each activity as "label (id) : " followed by a tab-indented state
		// line.
		assertTrue(Files.readString(files[2].toFile().toPath()).contains("Installed Toolchain (" + INSTALLED + ") : \n\tenabled"));

		provider.notifyTempFilesExpired();
		for (IPath file : files) {
			assertFalse(file.toFile().exists());
		}
		// Splitting with limit -1 gives one more part than there are occurrences, so a rise of
		// exactly 3 means three new failure entries, one for each file already removed.
		int before = TestSupport.readLog().split(Messages.LogProvider_FailedToRemoveTemporaryFile, -1).length;
		provider.notifyTempFilesExpired();
		assertEquals(before + 3, TestSupport.readLog().split(Messages.LogProvider_FailedToRemoveTemporaryFile, -1).length);
	}
}
