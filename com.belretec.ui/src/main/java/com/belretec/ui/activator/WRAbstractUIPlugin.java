package com.belretec.ui.activator;

import com.belretec.runtime.debug.WRDebugManager;
import com.belretec.runtime.logging.WRLogManager;
import com.belretec.ui.jface.AbstractImageDescriptor;
import com.belretec.ui.jface.AbstractImageRegistry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * WR abstract UI plugin class.
 */
public class WRAbstractUIPlugin extends AbstractUIPlugin {
	/**
	 * Both managers are null until start has run. The log and debug helpers below use them without
	 * a null check.
	 */
	private WRLogManager fLogManager;
	private WRDebugManager fDebugManager;

	/**
	 * Also used as the debug manager's identifier in start.
	 */
	public String getUniqueIdentifier() {
		return getBundle().getSymbolicName();
	}

	public synchronized WRLogManager getLogManager() {
		return fLogManager;
	}

	public void logError(String message, Throwable exception){
		getLogManager().logError(message, exception);
	}

	public void logWarning(String message, Throwable exception){
		getLogManager().logWarning(message, exception);
	}

	public void logInfo(String message, Throwable exception){
		getLogManager().logInfo(message, exception);
	}

	public synchronized WRDebugManager getDebugManager() {
		return fDebugManager;
	}

	public void debug(String message, int flag, String component, int verbosity, Object caller) {
		getDebugManager().debug(message, flag, component, verbosity, caller);
	}

	/**
	 * Only registries of type AbstractImageRegistry are initialized; any other registry is left
	 * unchanged.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		if (reg instanceof AbstractImageRegistry)
			((AbstractImageRegistry)reg).initialize();
	}

	/**
	 * Returns the image described by the specified key.  Convenience method.
	 */
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/**
	 * Returns the image descriptor described by the specified key.  Convenience method.
	 */
	public ImageDescriptor getImageDescriptor(String id) {
		return getImageRegistry().getDescriptor(id);
	}

	/**
	 * Returns a shared image described by the specified key.  Convenience method.
	 */
	public Image getSharedImage(AbstractImageDescriptor descriptor) {
		// Falls back to a plain lookup by the descriptor's key, which gives null when nothing is
		// registered under it.
		if (getImageRegistry() instanceof AbstractImageRegistry)
			return ((AbstractImageRegistry)getImageRegistry()).getSharedImage(descriptor);
		return getImage(descriptor.getKey());
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Created after super.start; stop does not release or clear them.
		fLogManager = new WRLogManager(getBundle());
		fDebugManager = new WRDebugManager(getUniqueIdentifier());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Checks if the "OSGI" bundle is stopping.
	 * @return Returns true if the bundle is stopping, false if it is not stopping or cannot be found.
	 */
	public static boolean isPlatformStopping() {
		// Defaults to false, so a missing OSGi bundle reads as not stopping.
		boolean isStopping = false;

		Bundle osgiBundle = Platform.getBundle("org.eclipse.osgi"); //$NON-NLS-1$
		if (osgiBundle != null) {
			isStopping = (osgiBundle.getState() == Bundle.STOPPING);
		}
		return isStopping;
	}
}
