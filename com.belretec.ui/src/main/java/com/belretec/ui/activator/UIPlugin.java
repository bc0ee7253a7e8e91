package com.belretec.ui.activator;

import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.installregistry.WRInstallRegistryErrorHandler;
import com.belretec.ui.jface.WRUserInteractive;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * WR UI plug-in. 
 */
public class UIPlugin extends WRAbstractUIPlugin {

	public static final String PLUGIN_ID = "com.belretec.ui"; //$NON-NLS-1$


	/**
	 * Preference key for hiding the license expire warning.
	 */
	public static final String PREFKEY_HideExpireWarning = "license.hide.expire.warning"; //$NON-NLS-1$

	/**
	 * Preference key for the last time the license expire warning was shown.
	 */
	public static final String PREFKEY_LastExpireWarning = "license.last.expire.warning"; //$NON-NLS-1$

	private static UIPlugin plugin;

	private ScopedPreferenceStore fConfigurationPrefStore;
	
	/**
	 * Returns the shared instance.
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}


	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start has created the log and debug managers; until then getDefault
		// returns null.
		plugin = this;
		// Non-UI code asks the user through the dialogs of the UI.
		UtilityEnvironment.setUserInteraction(new WRUserInteractive());
		
		boolean checkInstallRegistry = false;
		
		// Check if the workspace contains any WR framework project. Only in this case, launch the install registry monitor.
		String STR_ECLIPSE_NATURE_PREFIX = "com.belretec.ide"; //$NON-NLS-1$
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProject [] projectList = workspace.getRoot().getProjects();
		
		for(IProject project : projectList) {
			// A closed project's description cannot be read, so its natures are not checked.
			if (!project.isOpen()) {
				continue;
			}
			IProjectDescription desc = project.getDescription();
			String [] projectNatures = desc.getNatureIds();
			
			for (String projectNature : projectNatures) {
				if (projectNature.startsWith(STR_ECLIPSE_NATURE_PREFIX)) {
					checkInstallRegistry = true;
					// Leaves only the nature loop of this project; once set, the flag stays true
					// for the rest of the scan.
					break;
				}
			}
		}

		//If the current workspace contains WR framework projects
		if(checkInstallRegistry) {

			//Launch install registry monitor
			WRInstallRegistryErrorHandler.getInstance().checkInstallRegistry();
		}		
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// The store exists only if getConfigurationAreaPreferenceStore was called. A failed save
		// is only logged as a warning, so plugin is still cleared and super.stop still runs.
		if (fConfigurationPrefStore != null) {
			try {
				fConfigurationPrefStore.save();
			} catch (Exception e) {
				getLogManager().logWarning("Cannot save config area preferences", e); //$NON-NLS-1$
			}
		}
		// Cleared before super.stop, so getDefault returns null while the base class shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Created on first call and kept for the plug-in's lifetime. Values are stored in the
	 * configuration scope under the bundle symbolic name.
	 */
	public IPreferenceStore getConfigurationAreaPreferenceStore() {
		if (fConfigurationPrefStore == null) {
			fConfigurationPrefStore =
					new ScopedPreferenceStore(ConfigurationScope.INSTANCE, getBundle().getSymbolicName());
		}

		return fConfigurationPrefStore;
	}

	
}
