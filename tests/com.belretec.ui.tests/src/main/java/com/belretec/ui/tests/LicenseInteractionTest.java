/*
 * Drives the UI plug-in's licence handler, the user-interaction service, two dialogs, the filter
 * field, the workspace-operation wrapper and logging through real SWT widgets.
 * TestSupport.answerDialogs runs an action while answering each dialog it opens, in order, either
 * by pressing the named button or by running a Consumer<Shell>; the list it returns is compared
 * with dialog titles, and the text the dialogs showed collects in TestSupport.fDialogTexts.
 * Asynchronous work is given time with TestSupport.spin before results are checked. Each test gets
 * its own Shell, disposed after it.
 */
package com.belretec.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belretec.core.license.LicenseFeature;
import com.belretec.core.license.LicenseServer;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.runtime.interfaces.extensions.IUserInteraction;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.jface.TriggeredProgressMonitorDialog;
import com.belretec.ui.jface.WRDetailedMessageDialog;
import com.belretec.ui.jface.WRUserInteractive;
import com.belretec.ui.license.LicenseStatusHandler;
import com.belretec.ui.util.Messages;
import com.belretec.ui.util.WRFilterFieldComposite;
import com.belretec.ui.util.WRIndeterminedWorkspaceModifyOperation;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 11, 12, 14 and 15: licence reporting, user interaction, dialogs and controls, logging. */
public class LicenseInteractionTest {

	/**
	 * JUnit makes a new test instance for each test by default, so every test gets a fresh shell.
	 */
	private final Shell fShell = new Shell();

	@AfterEach
	public void dispose() {
		fShell.dispose();
	}

	@Test
	public void aRefusedLeaseIsReportedUntilCancelAndRetryAsksAgain() throws Exception {
		// The lease ends with a non-zero status, as asserted below, so reporting it opens the
		// licence error dialog.
		ILicenseLease lease = LicenseServer.requestLease(new LicenseFeature("test.feature", "1.0", "Test Feature"));
		LicenseStatusHandler handler = new LicenseStatusHandler();
		// Retry makes the handler ask again and Cancel ends the loop, which is why exactly two
		// licence error dialogs are expected.
		List<String> dialogs = TestSupport.answerDialogs(() -> handler.reportLicenseError(lease, null), "Retry", "Cancel");
		assertEquals(List.of(Messages.LicenseErrorDialog_title, Messages.LicenseErrorDialog_title), dialogs);
		assertTrue(TestSupport.fDialogTexts.toString().contains("Test Feature"));
		// The dialog text carries both the feature's display name and the lease's own error
		// message.
		assertTrue(TestSupport.fDialogTexts.toString().contains(lease.getErrorMessage()));
		assertNotEquals(0, lease.getStatus());

		// Checking expiration of this lease opens no dialog, even after 200 ms of event processing
		// lets any queued work run.
		assertEquals(List.of(), TestSupport.answerDialogs(() -> {
			handler.checkExpiration(lease, null);
			TestSupport.spin(200);
		}));
		boolean[] ran = { false };
		// performOperation runs the given runnable with a null first argument.
		handler.performOperation(null, "licence work", () -> ran[0] = true);
		assertTrue(ran[0]);
	}

	@Test
	public void questionsMapTheAnswersAndWithoutAShellTheDefaultComesBack() {
		IUserInteraction ui = UtilityEnvironment.getUserInteraction();
		int[] answers = new int[4];
		TestSupport.answerDialogs(() -> {
			// Kind 2 is answered with OK/Cancel and kind 4 with Yes/No; for both kinds the
			// positive answer maps to 100 and the negative to 101, while 7 is the default value.
			answers[0] = ui.userInteraction("t", "confirm?", 2, 7);
			answers[1] = ui.userInteraction("t", "confirm?", 2, 7);
			answers[2] = ui.userInteraction("t", "question?", 4, 7);
			answers[3] = ui.userInteraction("t", "question?", 4, 7);
		}, "OK", "Cancel", "Yes", "No");
		assertEquals(List.of(100, 101, 100, 101), List.of(answers[0], answers[1], answers[2], answers[3]));

		// A null computation context leaves no shell to parent a dialog, so the default passed in,
		// 42 here, is returned without asking.
		WRUserInteractive noShell = new WRUserInteractive() {
			@Override
			public Object getComputationContext() {
				return null;
			}
		};
		assertEquals(42, noShell.userInteraction("t", "question?", 4, 42));
	}

	@Test
	public void makeChoiceListGivesTheIndexOfTheChosenItem() {
		// Starts at -5 so that neither the default index 0 nor the -1 result could be mistaken for
		// an untouched value.
		int[] choice = { -5 };
		Consumer<Shell> pickSecond = shell -> {
			// Row 1 is selected before OK is pressed, so the result is the index of "b", not the
			// default 0.
			TestSupport.find(shell, Table.class).get(0).setSelection(1);
			TestSupport.findButton(shell, "OK").notifyListeners(SWT.Selection, null);
		};
		TestSupport.answerDialogs(() -> choice[0] = UtilityEnvironment.getUserInteraction()
				.makeChoiceList("which?", new String[] { "a", "b", "c" }, 0), pickSecond);
		assertEquals(1, choice[0]);

		TestSupport.answerDialogs(() -> choice[0] = UtilityEnvironment.getUserInteraction()
				.makeChoiceList("which?", new String[] { "a", "b", "c" }, 0), (Consumer<Shell>) shell -> {
					// With every row deselected, OK yields -1 rather than the default index 0.
					TestSupport.find(shell, Table.class).get(0).deselectAll();
					TestSupport.findButton(shell, "OK").notifyListeners(SWT.Selection, null);
				});
		assertEquals(-1, choice[0]);
	}

	@Test
	public void theProgressRunsPassTheirFailureOn() throws Exception {
		IUserInteraction ui = UtilityEnvironment.getUserInteraction();
		boolean[] ran = { false };
		ui.runSyncWithProgress(monitor -> ran[0] = true, false);
		assertTrue(ran[0]);
		// A checked failure thrown by the runnable comes out of the synchronous run as the same
		// kind of exception, with the original IOException as its cause.
		InvocationTargetException failure = assertThrows(InvocationTargetException.class,
				() -> ui.runSyncWithProgress(monitor -> {
					throw new InvocationTargetException(new IOException("broken"));
				}, true));
		assertEquals("broken", failure.getCause().getMessage());

		TestSupport.answerDialogs(() -> {
			try {
				// The asynchronous run returns before its runnable fails, so the error is only
				// reported during the 1500 ms of event processing that follows; the checked
				// exception from the call is wrapped because the action cannot throw it.
				ui.runAsyncWithProgress(monitor -> {
					throw new InvocationTargetException(new IOException("async broken"));
				}, false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			TestSupport.spin(1500);
		});
		// the test harness runs error dialogs in automated mode, which logs them instead
		assertTrue((TestSupport.fDialogTexts.toString() + TestSupport.readLog()).contains("async broken"));
	}

	@Test
	public void theDetailedDialogShowsItsDetails() {
		// Pressing OK closes the dialog; its text must include both the details string and the
		// localised Details label.
		TestSupport.answerDialogs(() -> WRDetailedMessageDialog.openWarning(null, "Title", "Message", "the details text"), "OK");
		assertTrue(TestSupport.fDialogTexts.toString().contains("the details text"));
		assertTrue(TestSupport.fDialogTexts.toString().contains(com.belretec.ui.nls.Messages.WRDetailedMessageDialog_Details));
	}

	@Test
	public void theTriggeredDialogOpensOnTheFirstProgressOnly() throws Exception {
		// The dialog's shell stays hidden while the operation has reported no work and becomes
		// visible after the first worked(1).
		TriggeredProgressMonitorDialog dialog = new TriggeredProgressMonitorDialog(fShell);
		boolean[] visible = new boolean[2];
		dialog.run(false, false, monitor -> {
			visible[0] = dialog.getShell().isVisible();
			monitor.worked(1);
			visible[1] = dialog.getShell().isVisible();
		});
		assertFalse(visible[0]);
		assertTrue(visible[1]);
	}

	@Test
	public void theFilterHookRunsOnTypingAndTheClearButtonEmptiesTheField() {
		fShell.setLayout(new org.eclipse.swt.layout.GridLayout());
		WRFilterFieldComposite filter = new WRFilterFieldComposite();
		filter.setup(fShell, false);
		int[] runs = { 0 };
		filter.setFilterHook(() -> runs[0]++);
		Text text = TestSupport.find(fShell, Text.class).get(0);
		Label clear = TestSupport.find(fShell, Label.class).get(0);
		// Sizing and laying out the shell gives the clear label real bounds, so the mouse point
		// (1, 1) used below falls inside it.
		fShell.setSize(300, 100);
		fShell.layout(true, true);
		// Setting the text fires the filter hook once and shows the clear label.
		text.setText("abc");
		assertEquals(1, runs[0]);
		assertEquals("abc", filter.getFilterText());
		assertTrue(clear.getVisible());

		Event inside = new Event();
		inside.x = 1;
		inside.y = 1;
		// A mouse down and up at the same point inside the label act as a click: the field is
		// emptied, which runs the hook a second time, and the label hides again.
		clear.notifyListeners(SWT.MouseDown, inside);
		clear.notifyListeners(SWT.MouseUp, inside);
		assertEquals("", text.getText());
		assertEquals(2, runs[0]);
		assertFalse(clear.getVisible());
	}

	@Test
	public void theWorkspaceOperationSeesAnIndeterminateMonitor() throws Exception {
		int[] totals = { 0 };
		// The wrapper gives the inner operation a monitor whose beginTask of 10 reaches the outer
		// monitor as IProgressMonitor.UNKNOWN.
		new WRIndeterminedWorkspaceModifyOperation(new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) {
				monitor.beginTask("work", 10);
			}
		}).run(new NullProgressMonitor() {
			@Override
			public void beginTask(String name, int totalWork) {
				totals[0] = totalWork;
			}
		});
		assertEquals(IProgressMonitor.UNKNOWN, totals[0]);
	}

	@Test
	public void logErrorReachesTheErrorLog() {
		// An error logged with no throwable must appear in the log that TestSupport.readLog
		// returns; the plug-in must not report the platform as stopping during a test run.
		UIPlugin.getDefault().logError("test error entry from the plug-in", null);
		assertTrue(TestSupport.readLog().contains("test error entry from the plug-in"));
		assertFalse(UIPlugin.isPlatformStopping());
	}
}
