package com.belretec.runtime.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Wraps a monitor so that every task on it runs as an unknown amount of work. Names, sub-tasks,
 * cancel and done pass through.
 */
public class WRIndeterminateProgressMonitor extends ProgressMonitorWrapper {

	public WRIndeterminateProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, IProgressMonitor.UNKNOWN);
	}

	@Override
	public void worked(int work) {
		// the amount is unknown, so work is not counted
	}

	@Override
	public void internalWorked(double work) {
		// the amount is unknown, so work is not counted
	}
}
