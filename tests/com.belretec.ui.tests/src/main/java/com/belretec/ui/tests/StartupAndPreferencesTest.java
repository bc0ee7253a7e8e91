/*
 * Covers startup logging, preference defaults, the root and shell preference pages,
 * ShellPreferenceConstants' command building and geometry parsing, the SDE perspective, and how
 * RegisterFileExtensions updates the Windows registry. Preference pages are built on a per-test
 * Shell and driven through the widgets TestSupport finds in it, by index or button label. After
 * each test the shell is disposed and the WIND_HOME preference put back. The registry test
 * replaces the reg tool with FakeReg, which decides each answer but still goes through the real
 * exec so the output and exit status are handled for real.
 */
package com.belretec.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.internal.RegisterFileExtensions;
import com.belretec.ui.nls.Messages;
import com.belretec.ui.preferences.ShellPreferenceConstants;
import com.belretec.ui.preferences.WRRootPreferencePage;
import com.belretec.ui.preferences.WRStartShellPreferencePage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 to 8: startup, preference defaults and pages, shell command API, perspective. */
public class StartupAndPreferencesTest {

	private Shell fShell = new Shell();

	@AfterEach
	public void dispose() {
		fShell.dispose();
		TestSupport.setWindHomePreference(TestSupport.windHome());
	}

	@Test
	public void theStartupTimeIsLogged() {
		assertTrue(TestSupport.awaitStartup());
	}

	@Test
	public void theDefaultsAreSet() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		assertTrue(store.getDefaultBoolean("wrshell.autolaunch.enable"));
		// The default must also be in the plug-in's default-scope node, not only in the JFace
		// store.
		assertTrue(DefaultScope.INSTANCE.getNode("com.belretec.ui").getBoolean("wrshell.autolaunch.enable", false));
		assertEquals("gnome-terminal", store.getDefaultString(ShellPreferenceConstants.SHELL_EXEC_UNIX));
		assertEquals("--geometry 85x30", store.getDefaultString(ShellPreferenceConstants.SHELL_SIZE_FLAG_UNIX));
	}

	@Test
	public void thePerspectiveOpensWithTheProjectExplorer() throws Exception {
		TestSupport.awaitStartup();
		IWorkbench workbench = PlatformUI.getWorkbench();
		// After switching to the perspective and letting it lay out, the Project Explorer must be
		// in the page and the log must hold no execution-failure message from the perspective
		// factory.
		IWorkbenchPage page = workbench.showPerspective("com.belretec.ui.perspectives.SDEPerspective",
				workbench.getActiveWorkbenchWindow());
		TestSupport.spin(500);
		assertNotNull(page.findView("org.eclipse.ui.navigator.ProjectExplorer"));
		assertFalse(TestSupport.readLog().contains(Messages.SDEPerspectiveFactory_error_executionFailed));
	}

	@Test
	public void theRootPageValidatesATypedWindHomeAndStoresItOnOk(@TempDir Path noWrenv) {
		WRRootPreferencePage page = new WRRootPreferencePage();
		page.createControl(fShell);
		// The first text field holds the WIND_HOME and starts with the configured value.
		Text windHome = TestSupport.find(fShell, Text.class).get(0);
		assertEquals(TestSupport.windHome(), windHome.getText());
		assertTrue(page.isValid());

		// A directory without wrenv is an error, while an empty field is only information; both
		// leave the page invalid.
		windHome.setText(noWrenv.toString());
		assertFalse(page.isValid());
		assertEquals(IMessageProvider.ERROR, page.getMessageType());
		windHome.setText("");
		assertFalse(page.isValid());
		assertEquals(IMessageProvider.INFORMATION, page.getMessageType());

		// A trailing slash gives a different string for the same installation, so the page stays
		// valid and the exact typed text is what gets stored.
		String other = TestSupport.windHome() + "/";
		windHome.setText(other);
		assertTrue(page.isValid());
		boolean[] restartAsked = { false };
		// Returning false from preShutdown stops the workbench from shutting down while the flag
		// records that the page asked for a restart.
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				restartAsked[0] = true;
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		try {
			assertTrue(page.performOk());
			assertEquals(other, InstanceScope.INSTANCE.getNode("com.belretec.runtime").get("windHome", null));
			// The restart request arrives asynchronously, so the flag is polled for up to 5
			// seconds.
			assertTrue(TestSupport.spinUntil(() -> restartAsked[0], 5000));
		} finally {
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
		}
	}

	@Test
	public void resetClearsTheRememberedAnswers() {
		// A remembered answer is planted under the section the reset button clears; after its
		// confirmation dialog is answered with OK the key must be gone.
		IDialogSettings section = UIPlugin.getDefault().getDialogSettings().addNewSection("WROptionalMessageDialog");
		section.put("some.dialog", true);
		new WRRootPreferencePage().createControl(fShell);
		Button reset = TestSupport.findButton(fShell, Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_label);
		List<String> dialogs = TestSupport.answerDialogs(() -> reset.notifyListeners(SWT.Selection, null), "OK");
		assertEquals(List.of(Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_dialog_title), dialogs);
		assertNull(UIPlugin.getDefault().getDialogSettings().getSection("WROptionalMessageDialog").get("some.dialog"));
	}

	@Test
	public void theShellPagePreviewsChecksAppliesAndRestores() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		WRStartShellPreferencePage page = new WRStartShellPreferencePage();
		page.createControl(fShell);
		page.setVisible(true);
		List<Text> texts = TestSupport.find(fShell, Text.class);
		try {
			// Fields follow the page's order; the preview in field 6 puts the executable first,
			// then the field 5 flags, the title flag with a quoted ${window_title}, and the
			// command flag with "${options} ${command}" quoted, leaving out the emptied field 2.
			texts.get(0).setText("xterm");
			texts.get(1).setText("-T");
			texts.get(2).setText("");
			texts.get(3).setText("-e");
			texts.get(5).setText("-sb");
			assertEquals("xterm -sb -T \"${window_title}\" -e \"${options} ${command}\"", texts.get(6).getText());
			assertTrue(page.isValid());

			// An executable that is only blank makes the page invalid with message 17.
			texts.get(0).setText(" ");
			assertFalse(page.isValid());
			assertEquals(Messages.WRStartShellPreferencePage_17, page.getErrorMessage());

			Button check = TestSupport.findButton(fShell, Messages.WRStartShellPreferencePage_2);
			// Checking an executable that exists gives message 3, and one that cannot be found
			// gives message 10 and leaves the page invalid.
			texts.get(0).setText("true");
			assertEquals(List.of(Messages.WRStartShellPreferencePage_3),
					TestSupport.answerDialogs(() -> check.notifyListeners(SWT.Selection, null), "OK"));
			texts.get(0).setText("no-such-terminal-here");
			assertEquals(List.of(Messages.WRStartShellPreferencePage_10),
					TestSupport.answerDialogs(() -> check.notifyListeners(SWT.Selection, null), "OK"));
			assertFalse(page.isValid());

			texts.get(0).setText("xterm");
			// Apply writes the field to the store, and Restore Defaults puts gnome-terminal back
			// in the field.
			TestSupport.findButton(fShell, "Apply").notifyListeners(SWT.Selection, null);
			assertEquals("xterm", store.getString(ShellPreferenceConstants.SHELL_EXEC_UNIX));
			TestSupport.findButton(fShell, "Restore Defaults").notifyListeners(SWT.Selection, null);
			assertEquals("gnome-terminal", texts.get(0).getText());
		} finally {
			// Resetting these four keys keeps values typed here out of other tests.
			store.setToDefault(ShellPreferenceConstants.SHELL_EXEC_UNIX);
			store.setToDefault(ShellPreferenceConstants.SHELL_TITLE_FLAG_UNIX);
			store.setToDefault(ShellPreferenceConstants.SHELL_SIZE_FLAG_UNIX);
			store.setToDefault(ShellPreferenceConstants.SHELL_OTHER_FLAG_UNIX);
		}
	}

	@Test
	public void getExecCommandPlacesTitleOptionsAndCommandWithItsQuotingRules() {
		// The title is trimmed and quoted, the size flag follows it, and with quoting off the
		// command comes unquoted after two spaces, an empty slot where no value was given.
		assertEquals("xterm -T \"My Shell\" -geometry 85x30 -e  ls -l", ShellPreferenceConstants.getExecCommand(
				"xterm", "-T", "-geometry 85x30", "-e", null, "", " My Shell ", null, "ls -l", false));
		// With quoting on, options and command are wrapped in single quotes when the command holds
		// double quotes, otherwise in double quotes; a command that is already quoted is left
		// alone, and with no command only the executable remains.
		assertEquals("sh -c '-x echo \"hi\"'", ShellPreferenceConstants.getExecCommand(
				"sh", "", "", "-c", null, "", null, "-x", "echo \"hi\"", true));
		assertEquals("sh -c \"-x ls\"", ShellPreferenceConstants.getExecCommand(
				"sh", "", "", "-c", null, "", null, "-x", "ls", true));
		assertEquals("sh -c  \"ls\"", ShellPreferenceConstants.getExecCommand(
				"sh", "", "", "-c", null, "", null, null, "\"ls\"", true));
		assertEquals("sh", ShellPreferenceConstants.getExecCommand("sh", "", "", "-c", null, "", null, null, null, true));

		// With no WIND_HOME preference, $WIND_HOME in the executable is kept as written.
		TestSupport.setWindHomePreference(null);
		assertEquals("$WIND_HOME/sh", ShellPreferenceConstants.getExecCommand(
				"$WIND_HOME/sh", "", "", "-c", null, "", null, null, null, true));
	}

	@Test
	public void theGeometryFlagGivesItsTwoNumbers() {
		// Width and height are read from the token after the flag, the flag name and the x are
		// case-insensitive, and any +10+20 offset is ignored; a lone number or an empty string
		// gives null.
		assertArrayEquals(new String[] { "85", "30" }, ShellPreferenceConstants.parseConsoleWindowGeometryFlag("-geometry 85x30+10+20"));
		assertArrayEquals(new String[] { "100", "40" }, ShellPreferenceConstants.parseConsoleWindowGeometryFlag("--GEOMETRY 100X40"));
		assertNull(ShellPreferenceConstants.parseConsoleWindowGeometryFlag("85"));
		assertNull(ShellPreferenceConstants.parseConsoleWindowGeometryFlag(""));
	}

	/** Answers the reg commands as reg would, through the real exec. */
	static class FakeReg extends RegisterFileExtensions {
		/**
		 * A non-null location makes the HKCU query succeed and report it; fMachineWritable lets
		 * HKLM adds succeed; the lists record every command and every logged message, and
		 * fImported keeps the text of the imported file.
		 */
		String fRegisteredForUser;
		boolean fMachineWritable;
		List<String> fCalls = new ArrayList<>();
		List<String> fLog = new ArrayList<>();
		String fImported;

		@Override
		protected boolean exec(long timeout, String... args) throws IOException {
			String command = String.join(" ", args);
			fCalls.add(command);
			String output = "";
			boolean ok = false;
			if (command.startsWith("reg query HKCU") && fRegisteredForUser != null) {
				output = "registered-for-location REG_SZ " + fRegisteredForUser;
				ok = true;
			} else if (command.startsWith("reg add HKCU") || command.startsWith("reg add HKLM")) {
				ok = fMachineWritable || command.startsWith("reg add HKCU");
				output = ok ? "The operation completed successfully." : "ERROR: Access is denied.";
			} else if (command.startsWith("reg import")) {
				fImported = Files.readString(Paths.get(args[2]));
				ok = true;
			}
			// The real exec runs a shell that prints the chosen output and exits 0 or 1, so the
			// caller's parsing of output and exit status is exercised.
			return super.exec(timeout, "sh", "-c", "printf %s \"$1\"; exit $2", "sh", output, ok ? "0" : "1");
		}

		@Override
		protected void log(int severity, String msg, Throwable th) {
			fLog.add(msg);
		}

		void update(String windHome) throws IOException {
			updateRegistry(windHome);
		}
	}

	@Test
	public void theRegistryIsUpdatedOncePerWindHomeMachineWideOrForTheUser(@TempDir Path dir) throws IOException {
		String windHome = dir.resolve("wh").toString();
		// The template uses ${ROOTKEY} and ${WIND_HOME} placeholders, which the update fills in
		// before importing.
		Files.writeString(Paths.get(windHome + "\\workbench-4\\resources\\regedit\\editFilesWith.reg-template"),
				"[${ROOTKEY}\\Software]\n\"Path\"=\"${WIND_HOME}\"\n");

		FakeReg done = new FakeReg();
		done.fRegisteredForUser = windHome;
		// When the user key already names this WIND_HOME, only the query runs and nothing is
		// changed.
		done.update(windHome);
		assertEquals(1, done.fCalls.size());

		FakeReg machine = new FakeReg();
		machine.fMachineWritable = true;
		// When machine-wide writes succeed, the third command is an HKLM add and the imported file
		// has ROOTKEY replaced by HKEY_LOCAL_MACHINE with CRLF line ends.
		machine.update(windHome);
		assertTrue(machine.fCalls.get(2).startsWith("reg add HKLM"));
		assertTrue(machine.fImported.startsWith("[HKEY_LOCAL_MACHINE\\Software]\r\n"));
		assertTrue(machine.fLog.get(0).endsWith("in Windows registry."));

		FakeReg user = new FakeReg();
		// When the HKLM add is denied, the update falls back to the current user: the fourth
		// command is an HKCU add and the import uses HKEY_CURRENT_USER.
		user.update(windHome);
		assertTrue(user.fCalls.get(3).startsWith("reg add HKCU"));
		assertTrue(user.fImported.startsWith("[HKEY_CURRENT_USER\\Software]\r\n"));
		assertTrue(user.fLog.get(0).contains("for current user"));
	}
}
