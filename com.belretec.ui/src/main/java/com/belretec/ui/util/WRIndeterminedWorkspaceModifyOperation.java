package com.belretec.ui.util;

import com.belretec.runtime.utils.WRIndeterminateProgressMonitor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This class takes a operation and allows it to be run in a indetermined to determined monitor
 * 
 */
public class WRIndeterminedWorkspaceModifyOperation implements IRunnableWithProgress {

	private WorkspaceModifyOperation fOperation;

	/**
	 * Constructor
	 * 
	 * @param op allows a existing operation to run as indetermined as possible
	 */
	public WRIndeterminedWorkspaceModifyOperation(WorkspaceModifyOperation op) {
		fOperation = op;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final synchronized void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		// The caller's monitor is wrapped in WRIndeterminateProgressMonitor before the operation
		// sees it. The method is synchronized, so one instance runs only one operation at a time.
		fOperation.run(new WRIndeterminateProgressMonitor(monitor));
	}

}
