package com.belretec.ui.internal;

import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import java.lang.management.ManagementFactory;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * A Startup trigger for displaying the startup time in the Error Log.
 *
 */
public class StartupTimer implements IStartup
{

	@Override
	public void earlyStartup()
	{
		// Uptime is milliseconds since the JVM started, shown in seconds with exactly two
		// decimals, e.g. 12340 ms becomes "12.34s" with the default locale's separator.
		double uptime = ManagementFactory.getRuntimeMXBean().getUptime();
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		String startupTimeString = Messages.StartupTimer_0 + " " + nf.format(uptime / 1000) + "s"; //$NON-NLS-1$ //$NON-NLS-2$
		UIPlugin.getDefault().getLog().log(new Status(IStatus.INFO, "com.belretec.ui", startupTimeString)); //$NON-NLS-1$
		// The workbench has started: apply the package activity bindings on the display thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(PackageActivityHandler::new);
	}

}
