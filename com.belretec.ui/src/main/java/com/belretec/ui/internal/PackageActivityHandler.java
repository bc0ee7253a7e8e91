package com.belretec.ui.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRPackageActivityHandler;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.internal.WRInstallRegistry;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.ActivityManagerEvent;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IActivityManagerListener;
import org.eclipse.ui.activities.NotDefinedException;

/**
 * Helper class for handling Platform package to Activity bindings.
 * Activity states: 1 = enabled, 0 = disabled, -1 = invalid (undefined).
 */

public class PackageActivityHandler implements IWRPackageActivityHandler
{

	private String fName;

	/**
	 * Holds the activities this handler disabled whose flag was true; postShutdown re-enables each
	 * of them.
	 */
	List<String> fActivitiesCache;

	/**
	 * Maps each activity bound only to missing packages to the flag from bIsInvalidPackage. It is
	 * filled once in the constructor and read by checkCache.
	 */
	private HashMap<String, Boolean> fUselessActivities;
	
	public PackageActivityHandler() 
	{
		
		// listen for activity state changes
		
		IActivityManager activityManager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		
		if (activityManager != null)
		{
			activityManager.addActivityManagerListener(new IActivityManagerListener ()
			{
				public void activityManagerChanged(ActivityManagerEvent event)
				{
					
					
					// Disabling an activity also fires this event; checkCache drops it because the
					// previous set then contains the current one.
					if (event.haveEnabledActivityIdsChanged()) 
					{
						checkCache(event.getPreviouslyEnabledActivityIds());
					}
				}
			}
			);
			
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
			
				// Restores the enabled state of every activity this handler switched off at
				// startup and still has in the cache.
				public void postShutdown(IWorkbench workbench) {
					
					for (String act : fActivitiesCache) {
						setActivityState(act, 1);
						
					}
				}
				
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					
					return true;
				}
			
			});
		}
		
		// Find useless Activity bindings (check extension point)
		fUselessActivities = findUselessActivities();
		
		fActivitiesCache = new ArrayList<String>();
		// Disable the useless activities
		for (Map.Entry<String, Boolean> uselessAct : fUselessActivities.entrySet())
		{
			int actState = getActivityState(uselessAct.getKey());
			// Only currently enabled activities are switched off; already disabled or undefined
			// ones are neither touched nor cached.
			if (actState == 1)
			{
				setActivityState(uselessAct.getKey(), 0);
				
				// Used for resetting the activities to enabled state when the Platform is shutting down
				// Add the activity to a list of useless ones that are currently disable on bundle's exit
				// any activity in this list shall be reenabled
				if (uselessAct.getValue())
				{
					// Only activities whose flag is true are re-enabled at shutdown; the others
					// stay disabled.
					fActivitiesCache.add(uselessAct.getKey());
					
					// only log when WIND_HOME does not have to be asked for on startup
					if (!WRInstallRegistryFactory.getInstance().askForWindHomeOnUIStartup())					
					{	
						String activity = uselessAct.getKey(); 
						try {
							// getName throws NotDefinedException for an undefined activity, and
							// the id is logged instead.
							activity = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity(activity).getName();
						} catch (NotDefinedException e) {}
						
						String message = NLS.bind(Messages.PackageActivityHandler_logEntry_disabledActivity, activity);	
						IStatus status = new Status (IStatus.INFO, UIPlugin.getDefault().getBundle().getSymbolicName(), 0, message, null);
	                    UIPlugin.getDefault().getLog().log(status);
					}
				}
			}
		}
	}
	
	public String getName()
	{
		// Never returns null; an unset name reads as "".
		return (fName != null) ? (fName) : ("");
	}
	
	public void setName(String name)
	{
		fName = name;		
	}
	
	/**
	 * Returns 1 for enabled, 0 for disabled and -1 for undefined. A missing activity manager or
	 * activity also counts as 1.
	 */
	public int getActivityState(String activityId)
	{
		IActivityManager activityManager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		if (activityManager != null)
		{
			IActivity activity = activityManager.getActivity(activityId);
			if (activity != null)
			{
				if ((activity.isDefined()) && (activity.isEnabled()))
					return 1;
				
				if ((activity.isDefined()) && (!activity.isEnabled()))
					return 0;

				if (!activity.isDefined())
					return -1;
			}			
		}
		
		// treat error case as enabled
		return 1;
	}
	
	public int setActivityState(String activityId, int activityState)
	{
		// check if we can actually set the activity (if it isn't undefined) 
		// also check if the activity already has the requested state
		int currentAcitvityState = getActivityState(activityId);
		// An undefined activity cannot change, and a matching state needs no update; both return
		// the current state.
		if ((currentAcitvityState == -1) ||
				(currentAcitvityState == activityState))
			return currentAcitvityState;
		
		boolean enableActivity = (activityState == 1);
		IActivityManager activityManager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		if (activityManager != null)
		{
			// Works on a copy of the enabled set and hands the whole set back to
			// setEnabledActivityIds.
			Set<String> activities = new HashSet<>(activityManager.getEnabledActivityIds());
			boolean outcome = false;
			// A requested -1 is treated like 0; any value other than -1, 0 or 1 changes nothing.
			if (activityState == 0 || activityState == -1)
			{
				// disable the requested activity
				outcome = activities.remove(activityId);
			}
			else if (enableActivity) // we are asked to enable an activity
			{
				outcome = activities.add(activityId);
			}
			
			if (outcome) 
			{
				PlatformUI.getWorkbench().getActivitySupport().setEnabledActivityIds(activities);
			}
			
			// Re-reads the state so the caller gets what the activity manager now reports.
			return getActivityState(activityId);
		}
		return currentAcitvityState;		
	}

	/**
	 * An activity is useless when some wrPackage it binds has no installed package and no binding
	 * of it has one. Example: activity A binds P1 (absent) and P2 (installed); A enters the map
	 * for P1, then the cleanup removes it. An activityBinding without wrPackage children never
	 * appears.
	 */
	private HashMap<String, Boolean> findUselessActivities()
	{
		HashMap<String, Boolean> unusedActivities = new HashMap<String, Boolean>();
		List<String> usedActivities = new ArrayList<String>();
	
		// Find all activities that are bound to non-existing Platform
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint ("com.belretec.core.installregistry.packageBindings"); //$NON-NLS-1$
		if (ep != null) 
		{
			IExtension[] packageBindings = ep.getExtensions();
			for (int pb = 0 ; pb < packageBindings.length ; pb++) 
			{
				IConfigurationElement[] configElements = packageBindings[pb].getConfigurationElements();
				for (int ce = 0 ; ce < configElements.length ; ce++) 
				{
					String name = configElements[ce].getName() ;
					if (name.equals("activityBinding")) //$NON-NLS-1$
					{
							String activityId = configElements[ce].getAttribute("activityId"); //$NON-NLS-1$
							IConfigurationElement[] packages = configElements[ce].getChildren("wrPackage"); //$NON-NLS-1$
							for (int p=0; p<packages.length; p++)
							{
								String type = packages[p].getAttribute("typeId"); //$NON-NLS-1$
								String subType = packages[p].getAttribute("subTypeId"); //$NON-NLS-1$
								String version = packages[p].getAttribute("version"); //$NON-NLS-1$
								
								IWRInstallRegistry.IWRPackageKey key = new WRInstallRegistry.WRPackageKey(type, subType, version);
								IWRInstallRegistry.IWRPackage[] pkgs = WRInstallRegistryFactory.getInstance().getPackages(
										new IWRInstallRegistry.IWRPackageKey[] { key }, false);
								
								// Only the first missing package of an activity decides its flag;
								// later missing ones are ignored.
								if (((pkgs == null) || (pkgs.length == 0)) && (!unusedActivities.containsKey(activityId)))
								{
									unusedActivities.put(activityId, WRInstallRegistryFactory.getInstance().bIsInvalidPackage(key));
								}
								else // packages exist under this Id
								{
									if (((pkgs != null) && (pkgs.length > 0))
										  && (!usedActivities.contains(activityId)))
										usedActivities.add(activityId);
								}
							}
					}
				}
			}
		}
		
		// Cleanup the unused activities
		for (String usedActivity : usedActivities)
		{
			// Removal runs after all bindings are read, so the order of extensions does not change
			// the result.
			unusedActivities.remove(usedActivity);
		}
		return unusedActivities;
	}
	
	/**
	 * Warns when the user enables a useless activity. The activity stays enabled and leaves the
	 * cache, so postShutdown no longer touches it.
	 */
	void checkCache(Set<String> previousState) 
	{
		// when closing the workbench, ignore any events that might be fired off
		if (PlatformUI.getWorkbench().isClosing())
			return;
		
		IActivityManager activityManager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		Set<String> currentState = activityManager.getEnabledActivityIds();
		// get rid of some events immediately
		if (previousState.containsAll(currentState))
			return;
		
		// Only activities newly enabled by this change are checked.
		List<String> enabledDelta = new ArrayList<String>();
		for (String enabledActivity : currentState) 
		{
			if (!previousState.contains(enabledActivity)) 
				enabledDelta.add(enabledActivity);
		}
		
		for (String enabledActivity : enabledDelta)
		{
			if (fUselessActivities.containsKey(enabledActivity))
			{
				// Show warning message that it can't be enabled
				showInvalidPlatformSupportEnabledError(enabledActivity);	
				
				// Removing useless activity that have just been enabled
				fActivitiesCache.remove(enabledActivity);
			}
		}
	}

	private void showInvalidPlatformSupportEnabledError(String activity)
	{
		try 
		{
			// Falls back to the id when the activity is not defined.
			activity = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity(activity).getName();
		} 
		catch (NotDefinedException e) {}
		final String message = NLS.bind(Messages.PackageActivityHandler_enableInvalidActivity_message, activity);
		// Interactive sessions get a dialog queued on the display thread with asyncExec; otherwise
		// the warning goes to the log.
		if (UtilityEnvironment.isInteractive())
		{
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
			{
				@Override
				public void run() {
					MessageDialog.openWarning(null, 
							Messages.PackageActivityHandler_enableInvalidActivity_title, 
							message); 
				}
			});
		} 
		else
		{
			// log the warning when running in non-interactive mode
			IStatus status = new Status (IStatus.WARNING, UIPlugin.getDefault().getBundle().getSymbolicName(), 0, message, null);
			UIPlugin.getDefault().getLog().log(status);
		}
	}
}
