/*
 * Holds back a progress dialog until the running operation first reports progress.
 * getProgressMonitor wraps the base dialog's monitor once, on its first call, and reuses that
 * wrapper afterwards. Each reporting call on the wrapper forwards to the base monitor and then
 * calls openDialog, which opens the dialog only the first time, guarded by fOpened. Cancel queries
 * and cancel requests pass straight through without opening it.
 */
package com.belretec.ui.jface;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress monitor dialog that opens only once the monitor first reports
 * progress.
 */
public class TriggeredProgressMonitorDialog extends ProgressMonitorDialog {

	protected IProgressMonitor fWrappedMonitor = null;
	protected boolean fOpened = false;

	public TriggeredProgressMonitorDialog(Shell parent) {
		super(parent);
		// Turns off the base class's automatic opening during run, so opening is left to the
		// wrapper.
		setOpenOnRun(false);
	}

	public IProgressMonitor getProgressMonitor() {
		if (fWrappedMonitor == null) {
			createWrappedMonitor(super.getProgressMonitor());
		}
		return fWrappedMonitor;
	}

	protected void createWrappedMonitor(final IProgressMonitor superMonitor) {
		fWrappedMonitor = new IProgressMonitor() {
			public void beginTask(String name, int totalWork) {
				superMonitor.beginTask(name, totalWork);
				openDialog();
			}

			public void done() {
				superMonitor.done();
				openDialog();
			}

			public void internalWorked(double work) {
				superMonitor.internalWorked(work);
				openDialog();
			}

			public boolean isCanceled() {
				return superMonitor.isCanceled();
			}

			public void setCanceled(boolean value) {
				superMonitor.setCanceled(value);
			}

			public void setTaskName(String name) {
				superMonitor.setTaskName(name);
				openDialog();
			}

			public void subTask(String name) {
				superMonitor.subTask(name);
				openDialog();
			}

			public void worked(int work) {
				superMonitor.worked(work);
				openDialog();
			}

		};
	}
	
	protected void openDialog() {
		// fOpened stops later reports from calling open again.
		if (!fOpened) {
			open();
			fOpened = true;
		}
	}
	
}
