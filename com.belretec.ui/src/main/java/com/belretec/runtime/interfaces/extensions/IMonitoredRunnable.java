package com.belretec.runtime.interfaces.extensions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A runnable that reports its progress to a monitor.
 */
public interface IMonitoredRunnable {

	void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
