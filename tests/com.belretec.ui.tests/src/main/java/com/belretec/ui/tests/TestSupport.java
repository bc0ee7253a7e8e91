package com.belretec.ui.tests;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Event loop, dialog and environment helpers for the tests, which run on the display thread. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The stand-in install the test workspace's windHome preference points at. */
	public static String windHome() {
		return System.getProperty("belretec.test.windhome");
	}

	public static void setWindHomePreference(String value) {
		if (value == null) {
			InstanceScope.INSTANCE.getNode("com.belretec.runtime").remove("windHome");
		} else {
			InstanceScope.INSTANCE.getNode("com.belretec.runtime").put("windHome", value);
		}
	}

	/** Runs the event loop until the condition holds or the time is up; returns the condition. */
	public static boolean spinUntil(BooleanSupplier condition, long timeoutMillis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	public static void spin(long millis) {
		spinUntil(() -> false, millis);
	}

	public static String readLog() {
		try {
			return new String(Files.readAllBytes(Paths.get(Platform.getLogFileLocation().toOSString())));
		} catch (IOException e) {
			return "";
		}
	}

	/** Waits until the startup classes have run and their work on the display thread is done. */
	public static boolean awaitStartup() {
		boolean started = spinUntil(() -> readLog().contains(com.belretec.ui.nls.Messages.StartupTimer_0), 60000);
		spin(300);
		return started;
	}

	/** The label and text contents of the dialogs that answerDialogs saw. */
	public static StringBuilder fDialogTexts = new StringBuilder();

	/**
	 * Runs the action; every dialog that opens meanwhile is answered with the next answer: a
	 * button label (without mnemonics) to press, or a Consumer of the dialog's shell; it is closed
	 * when no answer is left. Returns the titles of the dialogs seen.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> answerDialogs(Runnable action, Object... buttonLabels) {
		Display display = Display.getCurrent();
		List<Shell> seen = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		LinkedList<Object> answers = new LinkedList<>(Arrays.asList(buttonLabels));
		fDialogTexts.setLength(0);
		boolean[] running = { true };
		Runnable poll = new Runnable() {
			public void run() {
				if (!running[0]) {
					return;
				}
				display.timerExec(50, this);
				// the newest first: closing a dialog also closes the dialogs opened on top of it
				Shell[] shells = display.getShells();
				for (int i = shells.length - 1; i >= 0; i--) {
					Shell shell = shells[i];
					if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof Dialog
							&& !seen.contains(shell)) {
						seen.add(shell);
						titles.add(shell.getText());
						find(shell, Label.class).forEach(l -> fDialogTexts.append(l.getText()).append('\n'));
						find(shell, Text.class).forEach(t -> fDialogTexts.append(t.getText()).append('\n'));
						Object answer = answers.isEmpty() ? null : answers.removeFirst();
						if (answer instanceof Consumer) {
							((Consumer<Shell>) answer).accept(shell);
							break;
						}
						Button button = (answer == null) ? null : findButton(shell, (String) answer);
						if (button != null) {
							button.notifyListeners(SWT.Selection, null);
						} else {
							shell.close();
						}
						break;
					}
				}
			}
		};
		display.timerExec(50, poll);
		try {
			action.run();
		} finally {
			running[0] = false;
		}
		return titles;
	}

	static Button findButton(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = findButton((Composite) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The controls of the given type below the parent, in creation order. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				result.addAll(find((Composite) child, type));
			}
		}
		return result;
	}
}
