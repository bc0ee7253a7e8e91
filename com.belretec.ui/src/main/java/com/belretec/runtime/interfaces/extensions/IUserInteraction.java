/*
 * Declares how code without UI access asks the user questions, shows messages or statuses,
 * requests choices and text, and runs work on the UI side synchronously or asynchronously, with or
 * without a progress display. UtilityEnvironment holds the implementation the UI sets, and it
 * stays null until then.
 */
package com.belretec.runtime.interfaces.extensions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Lets non-UI code ask the user. Interaction types: 1 error, 2 confirm, 4 question, 5 warning,
 * any other information; confirm and question answer 100 for OK/Yes and 101 for Cancel/No.
 */
public interface IUserInteraction {

	/**
	 * The int result is the answer code described above for confirm and question types.
	 */
	int userInteraction(String title, String description, int interactionType, int defaultAnswer);

	void userInteraction(String title, String description, IStatus status);

	void userInteraction(String title, String description, String details, int interactionType);

	int makeChoice(String question, String[] alternatives, int defaultChoice);

	String getStringInput(String title, String description, String initialValue, boolean bPassword);

	int makeChoiceList(String question, String[] alternatives, int defaultChoice);

	Object getComputationContext();

	void runSync(Runnable runnable);

	void runAsync(Runnable runnable);

	/**
	 * The runnable's InvocationTargetException and InterruptedException are declared to propagate
	 * to the caller.
	 */
	void runSyncWithProgress(IMonitoredRunnable runnable, boolean cancelable)
			throws InvocationTargetException, InterruptedException;

	void runAsyncWithProgress(IMonitoredRunnable runnable, boolean cancelable)
			throws InvocationTargetException, InterruptedException;

	void showInProgressDialog(Job job);

	void selectInActiveViewers(Object object, boolean expand);

	void openEditor(IPath filePath);
}
