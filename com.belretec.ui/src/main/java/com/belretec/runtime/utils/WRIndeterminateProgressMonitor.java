package com.belretec.runtime.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Wraps a monitor so that every task on it runs as an unknown amount of work. Everything else,
 * names, sub-tasks, cancel and done among it, passes through.
 */
public class WRIndeterminateProgressMonitor extends ProgressMonitorWrapper {

	public WRIndeterminateProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, IProgressMonitor.UNKNOWN);
	}
}
