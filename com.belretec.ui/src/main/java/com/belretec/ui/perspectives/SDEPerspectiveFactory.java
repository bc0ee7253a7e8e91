/*
 * Builds the initial arrangement of a workbench perspective. It adds one version-control action
 * set if one is installed, hides the external tools action set, and places view folders around the
 * editor area. When enabled, it also opens shells through a command. createInitialLayout runs
 * these steps in that order. Only openShells acts outside the layout: it posts work to the display
 * thread, so the command runs after the perspective has been built.
 */
package com.belretec.ui.perspectives;

import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

public class SDEPerspectiveFactory implements IPerspectiveFactory
{
    private static final String ID_LOG_VIEW = "org.eclipse.pde.runtime.LogView"; //$NON-NLS-1$
    private static final String ID_PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$
    private static final String ID_BUILD_CONSOLE_VIEW="com.belretec.pb.ui.console.WRBuildConsoleView"; //$NON-NLS-1$
    private static final String ID_DCA_RESULT="com.belretec.analysis.deadcode.ui.resultView"; //$NON-NLS-1$

    public void createInitialLayout(IPageLayout layout)
    {
        defineActions(layout);
        defineLayout(layout);
        openShells();
    }

    public void defineActions(IPageLayout layout)
    {
        // add Clear Case actionset
        ActionSetRegistry actionSets = WorkbenchPlugin.getDefault().getActionSetRegistry();
        // The candidates are tried in order and the first registered one wins, so at most one of
        // the three action sets is added.
        if (actionSets.findActionSet("com.rational.clearcase.ActionSet") != null) //$NON-NLS-1$
            layout.addActionSet("com.rational.clearcase.ActionSet");     //$NON-NLS-1$
        else
        if (actionSets.findActionSet("com.ibm.rational.clearcase.MainMenuActionSet") != null) //$NON-NLS-1$
            layout.addActionSet("com.ibm.rational.clearcase.MainMenuActionSet");                //$NON-NLS-1$
        else
        if (actionSets.findActionSet("net.sourceforge.eclipseccase.ui.actionset") != null) //$NON-NLS-1$
            layout.addActionSet("net.sourceforge.eclipseccase.ui.actionset");                 //$NON-NLS-1$

        // hide external tools actionset initially
        IActionSetDescriptor desc = actionSets.findActionSet("org.eclipse.ui.externaltools.ExternalToolsSet"); //$NON-NLS-1$
        if (desc != null)
            desc.setInitiallyVisible(false);
    }

    public void defineLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();

        // left: project explorer and DCA result view
        IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.27f, editorArea); //$NON-NLS-1$
        left.addView(ID_PROJECT_EXPLORER);
        // The :* suffix matches any secondary ID, so every instance of the result view opens in
        // this folder.
        left.addPlaceholder(ID_DCA_RESULT+":*");
        
        // bottom: console, task list, log
        IPlaceholderFolderLayout bottom = layout.createPlaceholderFolder("bottom", IPageLayout.BOTTOM, 0.73f, editorArea); //$NON-NLS-1$

        // A placeholder folder stays invisible until one of its views is opened.
        bottom.addPlaceholder(IPageLayout.ID_TASK_LIST);
        bottom.addPlaceholder(ID_BUILD_CONSOLE_VIEW);
        bottom.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        bottom.addPlaceholder(IPageLayout.ID_PROBLEM_VIEW);
        bottom.addPlaceholder(ID_LOG_VIEW);
        // The * wildcard gives any view without another placement a home in the bottom folder.
        bottom.addPlaceholder("*"); //$NON-NLS-1$

        // right: outline view
        IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.73f, editorArea); //$NON-NLS-1$
        // The right folder is created after the bottom split, so it divides only the editor space
        // left above the bottom folder and spans only that height.
        right.addView(IPageLayout.ID_OUTLINE);

    }
    
    protected void openShells()
    {
        // retrieve autostart enablement from the plugin preferences (a System property overrides it)
        String systemProp = System.getProperty( "wrshell.autolaunch.enable" ); //$NON-NLS-1$
        boolean enabled = false;
        if( systemProp != null ) enabled = Boolean.parseBoolean( systemProp );
        else enabled = UIPlugin.getDefault().getPreferenceStore().getBoolean( "wrshell.autolaunch.enable" ); //$NON-NLS-1$
        
        // only process if enabled
        if (enabled) {
            // asyncExec defers the command until the display thread finishes its current work,
            // after this factory has returned the layout.
            PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable() {
                public void run() {
                    ICommandService csvc = PlatformUI.getWorkbench().getService( ICommandService.class );
                    Command cmd = (csvc == null) ? null : csvc.getCommand( "com.belretec.pb.ui.WROpenAllShells" ); //$NON-NLS-1$
                    // When the command is undefined, disabled or its service is missing, nothing
                    // happens and nothing is logged.
                    if( (cmd != null) && cmd.isDefined() && cmd.isEnabled() ) {
                        try {
                            ParameterizedCommand pCmd = ParameterizedCommand.generateCommand( cmd, null );
                            IHandlerService hsvc = PlatformUI.getWorkbench().getService( IHandlerService.class );
                            hsvc.executeCommandInContext( pCmd, null, hsvc.getCurrentState() );
                        }
                        catch (Exception e) {
                            // Failures are written to the plugin log instead of propagating out of
                            // the display thread's event loop.
                            IStatus status = new Status( IStatus.ERROR, "com.belretec.ui", Messages.SDEPerspectiveFactory_error_executionFailed, e ); //$NON-NLS-1$
                            UIPlugin.getDefault().getLog().log( status );
                        }
                    }
                }}
            );
       }
    }
}
