/*
 * Restarts the UI plug-in's bundle transiently and checks what it does at start and stop: an
 * install-error dialog for a bad WIND_HOME preference, none for the configured one,
 * configuration-area preferences written to disk, and the UI's user interaction handed to the
 * runtime; it also checks every public message field of three NLS classes has text. A project
 * carrying the IDE nature is created once for the whole class by writing its .project file
 * directly. The WIND_HOME preference is restored after each test because one test points it
 * elsewhere.
 */
package com.belretec.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.jface.WRUserInteractive;
import com.belretec.ui.nls.Messages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 15: what the UI plug-in does when it starts and stops; the message bundles. */
public class PluginStartTest {

	private static IProject fProject;

	@BeforeAll
	public static void createProjectWithIdeNature() throws Exception {
		fProject = ResourcesPlugin.getWorkspace().getRoot().getProject("ideNatureProject");
		fProject.create(null);
		fProject.open(null);
		// Writing .project on disk and then refreshing makes the workspace read the nature from
		// the file; the assertion confirms it was picked up.
		Files.writeString(fProject.getFile(".project").getLocation().toFile().toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>ideNatureProject</name>"
						+ "<natures><nature>com.belretec.ide.core.nature</nature></natures></projectDescription>\n");
		fProject.refreshLocal(IResource.DEPTH_ONE, null);
		assertEquals("com.belretec.ide.core.nature", fProject.getDescription().getNatureIds()[0]);
	}

	@AfterEach
	public void restorePreference() {
		TestSupport.setWindHomePreference(TestSupport.windHome());
	}

	@AfterAll
	public static void deleteProject() throws Exception {
		fProject.delete(true, null);
	}

	/**
	 * Stop and start run inside answerDialogs so any dialog opened while the plug-in starts is
	 * answered and its title returned; a second of event processing gives asynchronous startup
	 * work time to open one, and bundle exceptions are rethrown unchecked.
	 */
	private static List<String> restartPluginAndCollectDialogs() {
		Bundle bundle = FrameworkUtil.getBundle(UIPlugin.class);
		return TestSupport.answerDialogs(() -> {
			try {
				bundle.stop(Bundle.STOP_TRANSIENT);
				bundle.start(Bundle.START_TRANSIENT);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			TestSupport.spin(1000);
		});
	}

	@Test
	public void anInvalidWindHomeIsReportedAtStartEvenWithAClosedProject() throws Exception {
		IProject closed = ResourcesPlugin.getWorkspace().getRoot().getProject("closedProject");
		closed.create(null);
		try {
			// The test bundle's state location is an existing directory without an installation;
			// the install-error dialog must still appear although a closed project exists in the
			// workspace.
			TestSupport.setWindHomePreference(Platform.getStateLocation(FrameworkUtil.getBundle(getClass())).toOSString());
			assertEquals(List.of(Messages.WRInstallRegistryErrorHandler_installErrorDialogTitle), restartPluginAndCollectDialogs());
		} finally {
			closed.delete(true, null);
		}
	}

	@Test
	public void aValidWindHomeIsNotReported() {
		assertEquals(List.of(), restartPluginAndCollectDialogs());
	}

	@Test
	public void theConfigurationAreaStoreIsSavedAtStop() throws Exception {
		// The value must survive the restart both in the store and in
		// .settings/com.belretec.ui.prefs under the configuration location, which shows stop wrote
		// it out.
		UIPlugin.getDefault().getConfigurationAreaPreferenceStore().setValue("test.saved.key", "kept");
		restartPluginAndCollectDialogs();
		assertEquals("kept", UIPlugin.getDefault().getConfigurationAreaPreferenceStore().getString("test.saved.key"));
		String saved = Files.readString(
				Paths.get(Platform.getConfigurationLocation().getURL().getPath(), ".settings", "com.belretec.ui.prefs"));
		assertTrue(saved.contains("test.saved.key=kept"));
	}

	@Test
	public void theUserInteractionOfTheUiIsHandedToTheRuntime() {
		assertTrue(UtilityEnvironment.getUserInteraction() instanceof WRUserInteractive);
	}

	@Test
	public void everyMessageHasAValue() throws Exception {
		for (Class<?> messages : new Class<?>[] { Messages.class, com.belretec.ui.util.Messages.class,
				com.belretec.ui.navigator.nls.Messages.class }) {
			// Only public String fields are checked; Eclipse NLS fills a field whose key has no
			// value with text starting "NLS missing message", which the second check catches.
			for (Field field : messages.getDeclaredFields()) {
				if (field.getType() == String.class && Modifier.isPublic(field.getModifiers())) {
					String value = (String) field.get(null);
					assertNotNull(value, field.getName());
					assertFalse(value.startsWith("NLS missing message"), field.getName());
				}
			}
		}
	}
}
