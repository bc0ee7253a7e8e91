/*
 * Writes snapshots of the UI plug-in's dialog settings, preferences and workbench activity states
 * to fixed files in the Java temp directory, and deletes those files once they have expired.
 * getLogLocations writes the three files in order and returns only the paths it reached.
 * notifyTempFilesExpired removes all three. Because the file names are fixed, each call overwrites
 * the previous snapshot.
 */
package com.belretec.ui.feedback;

import com.belretec.runtime.feedback.AbstractLogProvider;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;

/**
 * The extension of the {@link AbstractLogProvider} class for the {@link UIPlugin}.
 */
public class LogProvider extends AbstractLogProvider {

	private final IPath fTempDir = new Path(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$

	private final IPath fDialogSettingsFileLocation = fTempDir.append("WRUIPlugin_DialogSettings.xml"); //$NON-NLS-1$
	private final IPath fPreferencesFileLocation = fTempDir.append("WRUIPlugin_Preferences.txt"); //$NON-NLS-1$
	private final IPath fActivityStatusFileLocation = fTempDir.append("WRActivityStatus.txt"); //$NON-NLS-1$
	
	@Override
	public IPath[] getLogLocations() {
		// The list grows one step at a time, so an IOException partway through still returns the
		// files written before it; if saving the preferences fails, only the dialog settings path
		// is returned.
		List<IPath> logFileLocations = new ArrayList<IPath>();
		FileOutputStream out = null;
		try {			
			UIPlugin.getDefault().getDialogSettings().save(fDialogSettingsFileLocation.toOSString());
			logFileLocations.add(fDialogSettingsFileLocation);
			out = new FileOutputStream(fPreferencesFileLocation.toFile());
			UIPlugin.getDefault().getPluginPreferences().store(out, null);
			logFileLocations.add(fPreferencesFileLocation);
			// saveActivityStatus handles its own exceptions, so this path is added whenever the
			// two earlier steps succeeded.
			saveActivityStatus();
			logFileLocations.add(fActivityStatusFileLocation);
		} catch (IOException ioe) {
		} finally {
			// The stream is closed here so that it is released even when storing the preferences
			// throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
				}
			}
		}
		return logFileLocations.toArray(new IPath[logFileLocations.size()]);
	}
	
	@Override
	public void notifyTempFilesExpired() {
		// A delete also returns false when the file was never written, for example after an
		// earlier IOException in getLogLocations, so an error is logged in that case too.
		if (!fDialogSettingsFileLocation.toFile().delete()) {
			IStatus status = new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, Messages.LogProvider_FailedToRemoveTemporaryFile, null);
			UIPlugin.getDefault().getLog().log(status);
		}
		if (!fPreferencesFileLocation.toFile().delete()) {
			IStatus status = new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, Messages.LogProvider_FailedToRemoveTemporaryFile, null);
			UIPlugin.getDefault().getLog().log(status);
		}
		if (!fActivityStatusFileLocation.toFile().delete()) {
			IStatus status = new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, Messages.LogProvider_FailedToRemoveTemporaryFile, null);
			UIPlugin.getDefault().getLog().log(status);
		}
	}

	private void saveActivityStatus() {
		BufferedWriter writer = null;
		try {
			// The file is created before the manager is checked, so a null manager leaves an empty
			// file.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fActivityStatusFileLocation.toFile())));
			IActivityManager manager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
			if (manager != null) {
				for (String activityId : manager.getDefinedActivityIds()) {
					IActivity activity = manager.getActivity(activityId);
					if (activity != null)  {
						// Each activity gives an entry such as "Foo (a.b) : " followed by its
						// state on an indented line, e.g. "\n\tenabled\n" for a defined, enabled
						// activity.
						writer.append(activity.getName() + " (" + activityId + ") : "); //$NON-NLS-1$ //$NON-NLS-2$
						if (activity.isDefined() && activity.isEnabled()) {
							writer.append("\n\tenabled"); //$NON-NLS-1$
						} else if (activity.isDefined() && !activity.isEnabled()) {
							writer.append("\n\tdisabled"); //$NON-NLS-1$
						} else if (!activity.isDefined()) {
							writer.append("\n\tnot installed"); //$NON-NLS-1$
						}
					} else {
						writer.append("missing activity for id " + activityId); //$NON-NLS-1$
					}
					writer.append("\n"); //$NON-NLS-1$
				}
				writer.flush();
			}
		} catch (Exception e) {
			// Failures are printed only in debug mode; the file keeps what was written before the
			// failure, since close in the finally block flushes the buffer.
			if (Platform.inDebugMode()) {
				e.printStackTrace();
			}
			
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
