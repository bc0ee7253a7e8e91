/*
 * Connects license checks to the workbench UI: it reports lease errors with a retry loop, warns
 * about features that are close to expiry, and runs license operations under a progress dialog.
 * Each public method first asks canUseUI. When no interactive workbench display belongs to the
 * calling thread, it either returns silently or, in performOperation, runs the work directly.
 * Dialog parents come from getShell. Expiry warnings are throttled twice: per feature for this
 * handler's lifetime through expirationChecked, and across sessions through a last-shown timestamp
 * in the configuration-area preference store.
 */
package com.belretec.ui.license;

import com.belretec.core.license.LicenseFeature;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.core.license.interfaces.ILicenseStatusHandler;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.util.LicenseErrorDialog;
import com.belretec.ui.util.LicenseExpireDialog;
import com.belretec.ui.util.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LicenseStatusHandler implements ILicenseStatusHandler
{
    /**
     * Read once at class load; a missing debug option yields null, which Boolean.valueOf turns
     * into false.
     */
    private static final boolean DEBUG = Boolean.valueOf(Platform.getDebugOption("com.belretec.ui/debug/license")); //$NON-NLS-1$

    /**
     * Filled only when the warning is enabled, so a feature whose warning is switched off is
     * evaluated again on every call.
     */
    private final Set<LicenseFeature> expirationChecked = new HashSet<LicenseFeature>();

    private boolean canUseUI()
    {
        // Display.getCurrent is non-null only on a thread that owns a display, so calls from
        // background threads never open dialogs.
        if (UtilityEnvironment.isInteractive() && PlatformUI.isWorkbenchRunning()
            && ( Display.getCurrent() != null ))
            return true;
        return false;
    }

    private final Shell getShell( Object candidate )
    {
        if (candidate instanceof Shell && !( (Shell) candidate ).isDisposed())
            return (Shell) candidate;

        if (PlatformUI.isWorkbenchRunning() && ( PlatformUI.getWorkbench() != null ))
        {
            final Shell[] shell = new Shell[1];

            // The active shell must be read on the UI thread; syncExec blocks until it has been
            // read, and the one-element array carries the result out of the anonymous Runnable.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
            {
                public void run()
                {
                    shell[0] = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                }
            });

            if (shell[0] != null)
                return shell[0];

            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null)
                return window.getShell();
        }

        return null;
    }

    public void reportLicenseError(ILicenseLease lease, Object shellCandidate)
    {
        if (!canUseUI())
            return;

        Shell shell = getShell(shellCandidate);

        // Status 0 means the lease is valid; each retry re-evaluates it, so the loop ends on
        // success, on cancel, or after the plain message for free installations.
        while (lease.getStatus() != 0)
        {
            if (LicenseUtility.isWRLFreeInstallation())
            {
                // Free installations get a plain message without a retry option.
                MessageDialog.openInformation(shell,
                    Messages.LicenseErrorDialog_title,
                    lease.getCompleteErrorMessage().replace(".\nPlease", ".\n\nPlease"));
                return;
            }
            else 
            {
                LicenseErrorDialog dlg = new LicenseErrorDialog(shell);
                dlg.setErrorText(lease.getErrorMessage(), lease.getFeature().getLabel());
                dlg.open();
                // Any button other than OK stops retrying and leaves the lease in its failed
                // state.
                if (dlg.getReturnCode() != IDialogConstants.OK_ID)
                    break;
                lease.retry(shellCandidate);
            }
        }
    }

    public void checkExpiration(ILicenseLease lease, Object shell)
    {
        LicenseFeature feature = lease.getFeature();

        if (expirationChecked.contains(feature))
            return;

        if (!canUseUI())
            return;

        int daysTillExpiration = lease.getFeatureAboutToExpireInDays();
        if (daysTillExpiration < 0)
            return;

        IPreferenceStore store = UIPlugin.getDefault().getConfigurationAreaPreferenceStore();

        // When the system property is set, it overrides the stored hide flag in both directions;
        // -Dlicense.show.expire.warning=true shows the warning even after the user hid it.
        String value = System.getProperty("license.show.expire.warning", null);  //$NON-NLS-1$
        boolean showMe;
        if (value != null)
        {
            showMe = Boolean.parseBoolean(value);
        }
        else
        {
            showMe = !store.getBoolean("license.hide.expire.warning"); //$NON-NLS-1$
        }

        if (showMe)
        {
            // The key joins the feature ID and version, so each version is throttled separately;
            // getLong returns 0 for a key never stored, which considerInterval treats as very long
            // ago.
            String lastTimePrefKey = "license.last.expire.warning" + feature.getFeatureID() + feature.getVersion(); //$NON-NLS-1$
            long timeInMillisOfLastDialog = store.getLong(lastTimePrefKey);

            if (considerInterval(daysTillExpiration, timeInMillisOfLastDialog))
            {
                LicenseExpireDialog licenseExpireDialog = new LicenseExpireDialog(getShell(shell));
                licenseExpireDialog.setErrorText(feature.getLabel(), daysTillExpiration);

                store.setValue("license.hide.expire.warning", !licenseExpireDialog.getShowAgain()); //$NON-NLS-1$
                Calendar today = Calendar.getInstance();
                // The stored time is cut back to local midnight, so whole days are counted from
                // the start of the day the warning appeared.
                today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
                today.set(Calendar.MINUTE, today.getActualMinimum(Calendar.MINUTE));
                today.set(Calendar.SECOND, today.getActualMinimum(Calendar.SECOND));
                store.setValue(lastTimePrefKey, today.getTimeInMillis());
                licenseExpireDialog.open();
            }

            expirationChecked.add(feature);
        }
    }

    /**
     * Decides whether a warning is due; daysTillExpiration + days roughly gives the days left when
     * the last warning was shown. Within 10 days it fires daily. In the 11–15, 16–30 and 31–45
     * brackets it fires only if that last warning came before the bracket began, and above 45 it
     * never fires. Example: 20 days left and last shown 12 days ago gives 32 > 30, so true; last
     * shown 5 days ago gives 25, so false.
     */
    private boolean considerInterval(int daysTillExpiration, long lastTimeInMillis)
    {
        long nowTimeInMillis = System.currentTimeMillis();
        long diffMillis = nowTimeInMillis - lastTimeInMillis;
        int days = new Long(diffMillis / 86400000).intValue();
        if (DEBUG)
            System.out.println("It's "+days+" days since the last message was shown."); //$NON-NLS-1$ //$NON-NLS-2$
        // Less than one full day since the stored midnight, or a timestamp in the future,
        // suppresses the warning.
        if (days <= 0)
            return false;

        if (daysTillExpiration < 11)
            return true;

        if (daysTillExpiration < 16)
        {
            if (daysTillExpiration + days > 15)
                return true;
            return false;
        }

        if (daysTillExpiration < 31)
        {
            if (daysTillExpiration + days > 30)
                return true;
            return false;
        }

        if (daysTillExpiration < 46)
        {
            if (daysTillExpiration + days > 45)
                return true;
            return false;
        }

        return false;
    }

    /**
     * With UI, the operation runs on a worker thread under a modal progress dialog that has an
     * indeterminate bar and no cancel button; without UI it runs synchronously on the caller's
     * thread.
     */
    public void performOperation(Object shellCandidate, final String label, final Runnable operation) throws InterruptedException
    {
        if (!canUseUI())
        {
            operation.run();
        }
        else
        {
            Shell shell = getShell(shellCandidate);
            ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
            dlg.setOpenOnRun(true);
            try
            {
                dlg.run(true, false, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor)
                    {
                        monitor.beginTask(label, IProgressMonitor.UNKNOWN);
                        operation.run();
                    }
                });
            }
            catch (InvocationTargetException e)
            {
                // A Runnable cannot throw checked exceptions, so the cause is a RuntimeException
                // or Error and is rethrown unwrapped, as if the operation had run directly.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                if (cause instanceof Error)
                    throw (Error) cause;
            }
        }
    }
}
