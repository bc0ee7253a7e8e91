package com.belretec.ui.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

/**
 * Checks the install registry and tells the user what is wrong with it.
 */
public class WRInstallRegistryErrorHandler {

	private static WRInstallRegistryErrorHandler fInstance;

	private WRInstallRegistryErrorHandler() {
	}

	public static synchronized WRInstallRegistryErrorHandler getInstance() {
		if (fInstance == null) {
			fInstance = new WRInstallRegistryErrorHandler();
		}
		return fInstance;
	}

	/**
	 * Reports a missing or unusable WIND_HOME, and a WIND_HOME environment variable that differs
	 * from the stored one. Nothing is reported when the registry is fine.
	 */
	public void checkInstallRegistry() {
		IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
		if (registry.askForWindHomeOnUIStartup()) {
			report(IStatus.ERROR, Messages.WRInstallRegistryErrorHandler_installErrorDialogTitle,
					NLS.bind(Messages.WRInstallRegistryErrorHandler_installErrorDialogText, registry.getWindHome()));
		}
		String envWindHome = System.getenv("WIND_HOME"); //$NON-NLS-1$
		String prefWindHome = InstanceScope.INSTANCE.getNode("com.belretec.runtime").get("windHome", null); //$NON-NLS-1$ //$NON-NLS-2$
		if (envWindHome != null && prefWindHome != null && !envWindHome.equals(prefWindHome)) {
			report(IStatus.WARNING, Messages.WRInstallRegistryErrorHandler_windHomeInconsistencyWarning_title,
					NLS.bind(Messages.WRInstallRegistryErrorHandler_windHomeInconsistencyWarning_msg, envWindHome, prefWindHome));
		}
	}

	/**
	 * Shows the message without blocking the caller when a user can be asked; logs it otherwise.
	 */
	private void report(final int severity, final String title, final String message) {
		if (UtilityEnvironment.isInteractive() && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (severity == IStatus.ERROR) {
						MessageDialog.openError(null, title, message);
					} else {
						MessageDialog.openWarning(null, title, message);
					}
				}
			});
		} else {
			UIPlugin.getDefault().getLog().log(new Status(severity, UIPlugin.PLUGIN_ID, message));
		}
	}
}
