/*
 * Bridges the runtime's user-interaction interface to Eclipse workbench dialogs and the display
 * thread. The dialog methods first look for a parent Shell through getComputationContext, which
 * tries the display's active shell, then the active workbench window, then the first open window.
 * When a Shell is found they open a JFace dialog on the UI thread with syncExec and pass the
 * answer back through a one-element array; otherwise the int, String and choice methods return the
 * caller's default value. runSync, runAsync and the progress runners use the display thread only
 * when the workbench runs and the environment is interactive, and otherwise run the work inline.
 * The workbench helpers for showing a job's progress, selecting in navigators and opening an
 * editor queue their UI work through runAsync.
 */
package com.belretec.ui.jface;

import com.belretec.runtime.interfaces.extensions.IMonitoredRunnable;
import com.belretec.runtime.interfaces.extensions.IUserInteraction;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * 
 * <b>OVERVIEW:</b>
 * <p>
 * Implementation of IUserInteraction using Eclipse windows.
 * 
 */
public class WRUserInteractive implements IUserInteraction {

    /**
     * @param useActiveDisplayShell
     *            whether to prefer the display's active shell
     * @return the active workbench shell
     */
    public static Shell getShell(boolean useActiveDisplayShell)
    {
        // is the workbench running?
        if (PlatformUI.isWorkbenchRunning()) {
            // Search order is the display's active shell (only when asked for), then the active
            // workbench window's shell, then the first open window's shell; null comes back when
            // the workbench isn't running or none of these exists.
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                // can we find a parent shell?
                if (useActiveDisplayShell) {
                    // A one-element array lets the anonymous Runnable hand the shell back, since
                    // it can only capture final locals; syncExec blocks until the UI thread has
                    // run it, so the check below sees the value.
                    final Shell[] shell = new Shell[1];
                    workbench.getDisplay().syncExec(new Runnable() {

                        public void run() {
                            // Find an active Shell - with drag&drop it can get tricky...
                            shell[0] = workbench.getDisplay().getActiveShell();
                        }
                    });
                    if (shell[0] != null) return shell[0];
                }
                // Also reached when useActiveDisplayShell is false or the display reports no
                // active shell, for example while focus is outside the application.
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window != null) return window.getShell();

                IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                // With no active window, the first window in the workbench's list is used.
                if (windows.length > 0) return windows[0].getShell();
            }
        }
        return null;
    }

    /**
     * Shows a message dialog of the given type on the UI thread and returns its coded answer; with
     * no Shell found it shows nothing and returns defaultAnswer unchanged.
     */
    public int userInteraction(final String title, final String description, final int interactionType, int defaultAnswer)
    {
        Object computationContext = getComputationContext();

        if (computationContext != null && computationContext instanceof Shell) {
            final Shell shell = (Shell) computationContext;
            final Integer[] resultHolder = new Integer[1];
            // -1 stays the result for every interaction type except 2 and 4, since those other
            // dialogs only inform and have no answer to record.
            resultHolder[0] = -1;
            Runnable query = new Runnable() {

                public void run()
                {

                    // Types 2 and 4 both map the dialog's boolean to 100 when accepted and 101
                    // when declined, so pressing Yes on type 4 returns 100. Type 1 shows an error,
                    // 5 a warning and any other value an information dialog.
                    switch (interactionType) {
                        case 2:
                            if (MessageDialog.openConfirm(shell, title, description)) {
                                resultHolder[0] = 100;
                            }
                            else {
                                resultHolder[0] = 101;
                            }
                            break;
                        case 4:
                            if (MessageDialog.openQuestion(shell, title, description)) {
                                resultHolder[0] = 100;
                            }
                            else {
                                resultHolder[0] = 101;
                            }
                            break;
                        case 1:
                            MessageDialog.openError(shell, title, description);
                            break;
                        case 5:
                            MessageDialog.openWarning(shell, title, description);
                            break;
                        default:
                            MessageDialog.openInformation(shell, title, description);
                            break;
                    }
                }
            };
            // syncExec blocks the calling thread until the dialog closes, so resultHolder is
            // filled before it is read; on the UI thread itself the query runs directly.
            PlatformUI.getWorkbench().getDisplay().syncExec(query);
            return resultHolder[0];
        }
        return defaultAnswer;
    }

    /**
     * Shows the status in an error dialog; unlike the int variant there is no fallback, so without
     * a Shell the status is not shown anywhere.
     */
    public void userInteraction(final String title, final String description, final IStatus status)
    {
        Object computationContext = getComputationContext();

        if (computationContext != null && computationContext instanceof Shell) {
            final Shell shell = (Shell) computationContext;
            Runnable query = new Runnable() {

                public void run()
                {
                    ErrorDialog.openError(shell, title, description, status);
                }
            };
            PlatformUI.getWorkbench().getDisplay().syncExec(query);
            return;
        }
    }

    /**
     * Shows a message with extra detail text; without a Shell nothing is shown and the call
     * returns quietly.
     */
    public void userInteraction(final String title, final String description, final String details,
            final int interactionType)
    {
        Object computationContext = getComputationContext();

        if (computationContext != null && computationContext instanceof Shell) {
            final Shell shell = (Shell) computationContext;
            Runnable query = new Runnable() {

                public void run()
                {
                    // Type 5 maps to a warning, 1 to an error and every other value to an
                    // information dialog, each given the details string as well.
                    switch (interactionType) {
                        case 5:
                            WRDetailedMessageDialog.openWarning(shell, title, description, details);
                            break;
                        case 1:
                            WRDetailedMessageDialog.openError(shell, title, description, details);
                            break;
                        default:
                            WRDetailedMessageDialog.openInformation(shell, title, description, details);
                            break;
                    }
                }
            };
            PlatformUI.getWorkbench().getDisplay().syncExec(query);
            return;
        }
    }

    /**
     * Asks the question with one button per alternative and returns the index of the button
     * pressed, or defaultChoice when no Shell is found.
     */
    public int makeChoice(final String question, final String[] alternatives, int defaultChoice)
    {
        Object computationContext = getComputationContext();

        if (computationContext != null && computationContext instanceof Shell) {
            final Shell shell = (Shell) computationContext;
            // These assertions only run when the JVM has -ea; the bounds matter because
            // defaultChoice becomes the dialog's default button index.
            assert defaultChoice < alternatives.length;
            assert defaultChoice >= 0;

            final Integer[] resultHolder = new Integer[1];
            // resultHolder starts as defaultChoice so the dialog constructor below can read it as
            // the default button index.
            resultHolder[0] = defaultChoice;

            Runnable query = new Runnable() {

                public void run()
                {
                    MessageDialog dlg = new MessageDialog(shell, Messages.WRUserInteraction_makeChoice_Title, null,
                            question, MessageDialog.QUESTION, alternatives, resultHolder[0]);
                    // open() blocks until the dialog closes and returns the index of the pressed
                    // button, so with alternatives {"Yes","No","Later"} pressing Later yields 2.
                    resultHolder[0] = dlg.open();
                }
            };
            PlatformUI.getWorkbench().getDisplay().syncExec(query);
            return resultHolder[0];
        }
        return defaultChoice;
    }

    /**
     * Prompts for one line of text, optionally masked; returns the entered text on OK, null on
     * cancel, and initialValue when no Shell is found.
     */
    public String getStringInput(final String title, final String description, final String initialValue,
            final boolean bPassword)
    {

        Object computationContext = getComputationContext();

        if (computationContext != null && computationContext instanceof Shell) {
            final Shell shell = (Shell) computationContext;
            // null is kept when the dialog is not confirmed, so a cancel returns null while a
            // missing Shell returns initialValue.
            final String[] resultHolder = new String[1];
            resultHolder[0] = null;

            Runnable query = new Runnable() {

                public void run()
                {
                    // Local subclass of InputDialog that masks typed characters when a password is
                    // requested.
                    class StringInputDialog extends InputDialog
                    {
                        private boolean fbPassword;

                        public StringInputDialog(Shell parentShell, String dialogTitle, String dialogMessage,
                                String initialValue, boolean bPassword)
                        {
                            // A null validator means any text, including an empty string, is
                            // accepted.
                            super(parentShell, dialogTitle, dialogMessage, initialValue, null);
                            fbPassword = bPassword;
                        }

                        @Override
                        protected Control createDialogArea(Composite parent)
                        {
                            // The text widget is created by super.createDialogArea, so the echo
                            // char can only be set after that call.
                            Control result = super.createDialogArea(parent);
                            if (fbPassword) {
                                this.getText().setEchoChar('*');
                            }
                            return result;
                        }
                    }
                    ;
                    StringInputDialog dlg = new StringInputDialog(shell, title, description, initialValue, bPassword);
                    // Only an OK press copies the text out; any other return code leaves
                    // resultHolder at null.
                    if (dlg.open() == StringInputDialog.OK) {
                        resultHolder[0] = dlg.getValue();
                    }
                }
            };
            PlatformUI.getWorkbench().getDisplay().syncExec(query);
            return resultHolder[0];
        }
        return initialValue;
    }

    /**
     * Shows the alternatives in a list dialog and returns the index of the selected entry, -1 when
     * nothing is chosen, or defaultChoice when no Shell is found.
     */
    public int makeChoiceList(final String question, final String[] alternatives, int defaultChoice)
    {
        Object computationContext = getComputationContext();

        if (computationContext != null && computationContext instanceof Shell) {
            final Shell shell = (Shell) computationContext;
            assert defaultChoice < alternatives.length;
            assert defaultChoice >= 0;

            // Inside the dialog path resultHolder is always overwritten with answer, so
            // defaultChoice only reaches the caller when no Shell is found.
            final Integer[] resultHolder = new Integer[1];
            resultHolder[0] = defaultChoice;

            Runnable query = new Runnable() {

                public void run()
                {
                    ListDialog dlg = new ListDialog(shell);
                    // ArrayContentProvider lists the elements of the String array and
                    // LabelProvider shows each through toString, so the selected element is one of
                    // the strings from alternatives.
                    dlg.setContentProvider(new ArrayContentProvider());
                    dlg.setLabelProvider(new LabelProvider());
                    dlg.setTitle(Messages.WRUserInteraction_makeChoice_Title);
                    dlg.setMessage(question);
                    dlg.setInput(alternatives);
                    // -1 means the list dialog was cancelled or closed with nothing selected. indexOf
                    // returns the first match, so with duplicate labels the earliest index wins.
                    int answer = -1;
                    if (dlg.open() == ListDialog.OK && dlg.getResult().length > 0) {
                        // Only the first selected element is used; the cast holds because the
                        // input elements are the alternatives strings.
                        String result = (String) dlg.getResult()[0];
                        // alternatives are not sorted, so search linearly
                        answer = Arrays.asList(alternatives).indexOf(result);

                    }
                    resultHolder[0] = answer;
                }
            };

            PlatformUI.getWorkbench().getDisplay().syncExec(query);
            return resultHolder[0];
        }

        return defaultChoice;
    }

    /**
     * Same search as getShell(true), but the display lookup goes through runSync, so when the
     * environment isn't interactive getActiveShell is read on the calling thread instead of the UI
     * thread.
     */
    public Object getComputationContext()
    {
        // is the workbench running?
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                final Shell[] shell = new Shell[1];
                runSync(new Runnable() {

                    public void run()
                    {
                        // Find an active Shell - with drag&drop it can get tricky...
                        shell[0] = workbench.getDisplay().getActiveShell();
                    }
                });
                if (shell[0] != null) return shell[0];

                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window != null) return window.getShell();

                IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                if (windows.length > 0) return windows[0].getShell();
            }
        }
        return null;
    }

    public void runSync(Runnable runnable)
    {
        // The UI thread is used only when the workbench runs and UtilityEnvironment reports an
        // interactive session; otherwise the runnable runs inline on the caller's thread, so
        // callers must not assume which thread executes it.
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                workbench.getDisplay().syncExec(runnable);
            }
            else {
                runnable.run();
            }
        }
        else {
            runnable.run();
        }

    }

    public void runAsync(Runnable runnable)
    {
        // In the interactive case asyncExec queues the runnable and returns at once; in every
        // other case the runnable has finished before this returns, so the same call is
        // asynchronous or synchronous depending on environment.
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                workbench.getDisplay().asyncExec(runnable);
            }
            else {
                runnable.run();
            }
        }
        else {
            runnable.run();
        }
    }

    /**
     * Runs the work in a progress dialog on the UI thread and waits for it; outside an interactive
     * workbench it runs inline with a NullProgressMonitor, so no progress is shown and
     * cancellation is never requested.
     */
    public void runSyncWithProgress(final IMonitoredRunnable runnable, final boolean cancelable)
            throws InvocationTargetException, InterruptedException
    {
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                // Checked exceptions can't escape Runnable.run, so they are caught on the UI
                // thread, stored here and rethrown on the caller's thread once syncExec returns.
                final InvocationTargetException[] resultHolder = new InvocationTargetException[1];
                final InterruptedException[] abortHolder = new InterruptedException[1];

                // reset holders
                resultHolder[0] = null;
                abortHolder[0] = null;
                workbench.getDisplay().syncExec(new Runnable() {

                    public void run()
                    {
                        try {
                            runRunnableInProgressDialog(runnable, cancelable);
                        }
                        catch (InvocationTargetException invocationTargetException) {
                            resultHolder[0] = invocationTargetException;
                        }
                        catch (InterruptedException interruptedException) {
                            abortHolder[0] = interruptedException;
                        }
                    }
                });
                // Each catch sets only its own holder, so at most one of the two is thrown per
                // run.
                if (resultHolder[0] != null) {
                    throw resultHolder[0];
                }
                if (abortHolder[0] != null) {
                    throw abortHolder[0];
                }
            }
            else {
                // we don't have a workbench - run the progress dialog directly
                runRunnableInProgressDialog(runnable, cancelable);
            }
        }
        else {
            // run the runnable as it is - but with a NullProgressMonitor.
            runnable.run(new NullProgressMonitor());
        }
    }

    /**
     * Schedules the progress dialog on the UI thread without waiting; outside an interactive
     * workbench it runs the work inline with a NullProgressMonitor, as the sync variant does.
     */
    public void runAsyncWithProgress(final IMonitoredRunnable runnable, final boolean cancelable)
            throws InvocationTargetException, InterruptedException
    {
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {

                final InvocationTargetException[] resultHolder = new InvocationTargetException[1];
                final InterruptedException[] abortHolder = new InterruptedException[1];

                // reset holders
                resultHolder[0] = null;
                abortHolder[0] = null;
                // asyncExec queues the progress dialog and returns immediately, so this thread
                // goes on to the checks below without waiting for the runnable.
                workbench.getDisplay().asyncExec(new Runnable() {

                    public void run()
                    {
                        try {
                            runRunnableInProgressDialog(runnable, cancelable);
                        }
                        catch (InvocationTargetException invocationTargetException) {
                            resultHolder[0] = invocationTargetException;
                            // The caller has returned by now, so the failure is shown to the user.
                            Throwable cause = invocationTargetException.getCause();
                            userInteraction(null, null, new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, cause.getMessage(), cause));
                        }
                        catch (InterruptedException interruptedException) {
                            abortHolder[0] = interruptedException;
                        }
                    }
                });
                if (resultHolder[0] != null) {
                    throw resultHolder[0];
                }
                if (abortHolder[0] != null) {
                    throw abortHolder[0];
                }
            }
            else {
                // we don't have a workbench - run the progress dialog directly
                runRunnableInProgressDialog(runnable, cancelable);
            }
        }
        else {
            // run the runnable as it is - but with a NullProgressMonitor.
            runnable.run(new NullProgressMonitor());
        }
    }

    /**
     * Wraps the monitored runnable as an IRunnableWithProgress and runs it in a
     * ProgressMonitorDialog parented to the shell found by getComputationContext.
     */
    protected void runRunnableInProgressDialog(final IMonitoredRunnable runnable, final boolean cancelable)
            throws InvocationTargetException, InterruptedException
    {
        // find a suitable shell
        Shell shell = null;
        // When no Shell is found, shell stays null and the progress dialog is created without a
        // parent.
        Object computationContext = getComputationContext();
        if (computationContext != null && computationContext instanceof Shell) {
            shell = (Shell) computationContext;
        }

        // run inside a progress monitor dialog
        IRunnableContext context = new ProgressMonitorDialog(shell);
        // fork=true runs the work in a separate thread while the dialog keeps the UI responsive,
        // and cancelable decides whether Cancel is enabled; exceptions from the work propagate out
        // of context.run to the caller.
        context.run(true, cancelable, new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // The monitor passed in is the dialog's, so progress reports and cancel checks
                // made by the runnable go through the dialog.
                runnable.run(monitor);
            }
        });
    }

    /**
     * Shows a running job's progress in a dialog; it does nothing outside an interactive workbench
     * or when no workbench window exists.
     */
    public void showInProgressDialog(final Job job)
    {
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                Shell computationContext = null;

                // Unlike getComputationContext, this never asks the display for its active shell:
                // it uses the active window's shell, else the first window's.
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window == null) {
                    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                    if (windows.length > 0) {
                        computationContext = windows[0].getShell();
                    }
                }
                else {
                    computationContext = window.getShell();
                }
                if (computationContext != null) {
                    final Shell shell = computationContext;
                    // Scheduled through runAsync, so in the interactive case the dialog is opened
                    // on the UI thread after this method has returned.
                    runAsync(new Runnable() {

                        public void run()
                        {
                            // show the job's progress
                            workbench.getProgressService().showInDialog(shell, job);

                        }
                    });
                }
            }

        }
    }

    /**
     * Selects the object in every CommonNavigator view on the active pages and optionally expands
     * it; other view types are left alone.
     */
    public void selectInActiveViewers(final Object object, final boolean expand)
    {
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {

            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {

                // try and get an active workbench window
                IWorkbenchWindow[] windows = null;
                // Only the active window is searched when there is one; otherwise every open
                // window is.
                IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
                if (activeWindow != null) {
                    windows = new IWorkbenchWindow[] {
                        activeWindow
                    };
                }
                else {
                    windows = workbench.getWorkbenchWindows();
                }
                if (windows != null) {
                    // now get the views
                    List<CommonNavigator> views = new ArrayList<CommonNavigator>();

                    for (IWorkbenchWindow window : windows) {
                        // Windows without an active page contribute no views.
                        if (window.getActivePage() != null) {
                            for (IViewReference view : window.getActivePage().getViewReferences()) {
                                // getView(false) does not restore views that were never created,
                                // so only navigators already instantiated are collected.
                                IViewPart part = view.getView(false);
                                if (part != null && part instanceof CommonNavigator) {
                                    // locate the view and save in the list
                                    views.add((CommonNavigator) part);

                                }
                            }
                        }
                    }

                    // Selection changes touch widgets, so they are deferred through runAsync; when
                    // no navigator was found nothing is scheduled.
                    if (!views.isEmpty()) {
                        runAsync(new Runnable() {

                            public void run()
                            {
                                // select the object in each common navigator
                                for (CommonNavigator view : views) {
                                    // reveal=true also scrolls each viewer to show the object, and
                                    // expanding afterwards opens its children when expand is set.
                                    view.getCommonViewer().setSelection(new StructuredSelection(object), true);
                                    if (expand) {
                                        view.getCommonViewer().setExpandedState(object, true);
                                    }
                                }
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Opens the file at filePath in the editor registered for its name, falling back to the
     * default text editor ID; it does nothing outside an interactive workbench or without an
     * active page.
     */
    public void openEditor(final IPath filePath)
    {
        if (PlatformUI.isWorkbenchRunning() && UtilityEnvironment.isInteractive()) {

            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {

                // Same window fallback as showInProgressDialog: the active window, else the first
                // open window.
                IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
                if (activeWindow == null) {
                    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                    if (windows.length > 0) {
                        activeWindow = windows[0];

                    }
                }
                if (activeWindow != null) {
                    final IWorkbenchPage activePage = activeWindow.getActivePage();
                    if (activePage != null) {
                        runAsync(new Runnable() {

                            public void run()
                            {
                                // open an editor for the file
                                // default is the text editor
                                String editorID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
                                // The DefaultTextEditor ID above stays in use when the registry is
                                // missing, has no default editor for the name, or returns a
                                // descriptor without an ID.
                                IEditorRegistry editorRegistry = workbench.getEditorRegistry();
                                if (editorRegistry != null) {
                                    // The lookup uses only the last path segment, so a path ending
                                    // in notes.txt is matched by the name notes.txt and its
                                    // extension.
                                    IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(filePath
                                            .lastSegment());
                                    if (descriptor != null && descriptor.getId() != null) {
                                        editorID = descriptor.getId();
                                    }
                                }
                                try {

                                    // The file is opened through its file-system URI rather than a
                                    // workspace resource, and activateOnOpen decides whether the
                                    // new editor gets focus.
                                    IDE.openEditor(activePage, filePath.toFile().toURI(), editorID,
                                            OpenStrategy.activateOnOpen());
                                }
                                catch (PartInitException e) {
                                    // This runs later on the UI thread with no caller left to
                                    // catch the exception, so the failure's status is shown in an
                                    // error dialog instead.
                                    userInteraction(null, null, e.getStatus());
                                }

                            }
                        });
                    }
                }
            }
        }
    }
}
