/*
 * Edits, previews and tests the command line used to start a shell, and keeps one set of values
 * per host family in the plug-in's preference store. createContents builds the widgets, and
 * setVisible calls initialize each time the page is shown, which loads the stored Windows or Unix
 * values and then runs validatePage. Every text edit and every click on the quote box re-runs
 * validatePage, which rebuilds the read-only preview through getExecCommand and marks the page
 * invalid while the executable field is blank. The check button runs the expanded command through
 * the install registry's process factory and reports the result in a dialog. performOk writes the
 * fields back under the same host-specific keys, and performDefaults loads the store's defaults
 * into the widgets without saving them.
 */
package com.belretec.ui.preferences;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.nls.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the shell that is started from the workbench.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class WRStartShellPreferencePage extends PreferencePage
	implements
		IWorkbenchPreferencePage {

	/**
	 * Equal to the fully qualified name of this class.
	 */
	public static final String PAGE_ID = "com.belretec.ui.preferences.WRStartShellPreferencePage"; //$NON-NLS-1$
	
    /**
     * Root of the page's three-column grid, returned as the page control by createContents.
     */
    protected Composite fGeneralComposite;
    
    /**
     * Read-only preview of the command, rewritten on every validatePage.
     */
    private Text fStartShellText;
    /**
     * Runs the expanded command; validatePage sets its tooltip to the same command that a click
     * would run.
     */
    private Button fStartShellCheckButton;
    
    /**
     * Shell executable; the only field that must be non-blank for the page to be valid.
     */
    private Text fShellExecText;
    private Text fShellTitleFlagText;
    protected Text fShellSizeFlagText;
    protected Text fShellExecFlagText;
    protected Text fShellExecShellFlagText;
    private Text fShellOtherFlagText;

    /**
     * Stored as shell.quote.cmd plus the host suffix, and passed last to getExecCommand.
     */
    private Button fQuoteCommand;
    
    /**
     * Radio pair sharing one parent, so selecting one clears the other; only fTerminalInternal is
     * persisted.
     */
    private Button fTerminalInternal;
    private Button fTerminalExternal;

    public WRStartShellPreferencePage() {		
		super();
	}

	/**
	 * Needs nothing from the workbench; widget values are loaded in initialize when the page
	 * becomes visible.
	 */
	public void init(IWorkbench workbench) {		
	}

	public boolean performOk() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		
		// Keys end in .windows or .unix so each host family keeps its own values; performDefaults
		// and initialize make the same choice, so a key renamed here must be renamed there as
		// well.
		if (UtilityEnvironment.isWindowsHost()) {
			// windows
			store.setValue("shell.exec.windows", fShellExecText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.exec.flag.windows", fShellExecFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.other.flag.windows", fShellOtherFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.title.flag.windows", fShellTitleFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.size.flag.windows", fShellSizeFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.execShell.flag.windows", fShellExecShellFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.quote.cmd.windows",  fQuoteCommand.getSelection()); //$NON-NLS-1$
		} else {
			// unix
			store.setValue("shell.exec.unix", fShellExecText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.exec.flag.unix", fShellExecFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.other.flag.unix", fShellOtherFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.title.flag.unix", fShellTitleFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.size.flag.unix", fShellSizeFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.execShell.flag.unix", fShellExecShellFlagText.getText().trim()); //$NON-NLS-1$
			store.setValue("shell.quote.cmd.unix",  fQuoteCommand.getSelection()); //$NON-NLS-1$
		}
		
		// common
		store.setValue("shell.internal",  fTerminalInternal.getSelection()); //$NON-NLS-1$
		// Only the internal radio is saved, and reloads set the external radio to its negation, so
		// after a reload exactly one of the two is selected.
		return super.performOk();
	}

	protected Control createContents(Composite parent) {
		
		// initialize the dialog units
		initializeDialogUnits(parent);
		
		// create the composite to hold the widgets
		fGeneralComposite = new Composite(parent, SWT.NONE);
		fGeneralComposite.setFont(parent.getFont());

		// create the desired layout for this page
		fGeneralComposite.setLayout(new GridLayout(3, false));
		// Three columns: a label in the first, and the widget beside it in the remaining two.
		fGeneralComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label noteLabel = new Label(fGeneralComposite, SWT.NONE);
		noteLabel.setText(Messages.WRStartShellPreferencePage_note_message);
		// The note spans all three columns, so it gets a row to itself.
		GridData noteLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		noteLabelGridData.horizontalSpan = 3;
		noteLabel.setLayoutData(noteLabelGridData);
		
		// An empty label spanning the full row serves as a blank gap under the note.
		Label spacer = new Label(fGeneralComposite, SWT.NONE);
		GridData spacerGridData = new GridData(GridData.FILL_HORIZONTAL);
		spacerGridData.horizontalSpan = 3;
		spacer.setLayoutData(spacerGridData);
		
		Label label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_0);
		
		// Nested two-column composite filling the remaining two columns, so both radio buttons sit
		// side by side and form one group.
		Composite terminalType = new Composite(fGeneralComposite, SWT.NONE);
		terminalType.setLayout(new GridLayout(2, false));
		GridData terminalTypeData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		terminalTypeData.horizontalSpan = 2;
		terminalType.setLayoutData(terminalTypeData);
		
		fTerminalInternal = new Button(terminalType, SWT.RADIO);
		fTerminalInternal.setText(Messages.WRStartShellPreferencePage_6);
		fTerminalExternal = new Button(terminalType, SWT.RADIO);
		fTerminalExternal.setText(Messages.WRStartShellPreferencePage_7);		
		
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_18);

		// create the shell exec command text entry
		fShellExecText = new Text(fGeneralComposite, SWT.BORDER);
		// Each text field spans columns two and three, beside its label; the same pattern repeats
		// for the fields below.
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		fShellExecText.setLayoutData(textGridData);
		// Each text field re-runs validatePage on every change, so the preview and the button
		// tooltip follow the edits; setText calls from initialize and performDefaults also reach
		// these listeners.
		fShellExecText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			}
		);	
		
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_19);
		
		// create the window title flag
		fShellTitleFlagText = new Text(fGeneralComposite, SWT.BORDER);
		textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		fShellTitleFlagText.setLayoutData(textGridData);
		fShellTitleFlagText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			}
		);	
			
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_27);
		
		// create the window size flag
		fShellSizeFlagText = new Text(fGeneralComposite, SWT.BORDER);
		textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		fShellSizeFlagText.setLayoutData(textGridData);
		fShellSizeFlagText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			}
		);	
		
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_20);
		
		// create the command flag text entry
		fShellExecFlagText = new Text(fGeneralComposite, SWT.BORDER);
		textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		fShellExecFlagText.setLayoutData(textGridData);
		fShellExecFlagText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			}
		);	
		
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_26);
		
		// create the execshell command flag text entry
		fShellExecShellFlagText = new Text(fGeneralComposite, SWT.BORDER);
		textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		fShellExecShellFlagText.setLayoutData(textGridData);
		fShellExecShellFlagText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			}
		);		
		
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_21);
		
		// create the other command flag text entry
		fShellOtherFlagText = new Text(fGeneralComposite, SWT.BORDER);
		textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		fShellOtherFlagText.setLayoutData(textGridData);
		fShellOtherFlagText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validatePage();
					}
				}
			);	
		
		// create the quote flag
		fQuoteCommand = new Button(fGeneralComposite, SWT.CHECK);
		fQuoteCommand.setText(Messages.WRStartShellPreferencePage_22);
		// Spans all three columns, so the checkbox takes a row of its own.
		textGridData = new GridData(SWT.BEGINNING);
		textGridData.horizontalSpan = 3;
		fQuoteCommand.setLayoutData(textGridData);
		// SWT sends this event only on user clicks; setSelection sends none.
		fQuoteCommand.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				validatePage();
			}
		});

		// create the command that will be executed
		label = new Label(fGeneralComposite, SWT.NONE);
		label.setText(Messages.WRStartShellPreferencePage_1);
		// Preview and check button share one row: the label, this single-column text, then the
		// button in the third column.
		fStartShellText = new Text(fGeneralComposite, SWT.BORDER);
		textGridData = new GridData(GridData.FILL_HORIZONTAL);
		fStartShellText.setLayoutData(textGridData);
		// Read-only because validatePage overwrites it on each run.
		fStartShellText.setEditable(false);
		
		// create the button that will execute the command
		fStartShellCheckButton = new Button(fGeneralComposite, SWT.PUSH);
        fStartShellCheckButton.setText(Messages.WRStartShellPreferencePage_2);
		fStartShellCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// An empty execShell field passes null instead of an empty string; the field is
				// not trimmed here, so a value of only blanks still counts as a command.
				String cmd = null;
				if (fShellExecShellFlagText.getText().length() != 0) {
					cmd = fShellExecShellFlagText.getText();
				}
				// The title is a message string and the options are null, the same arguments
				// validatePage uses for the tooltip.
				String expCommand = getExecCommand(Messages.WRStartShellPreferencePage_25, null, cmd);
				// Console geometry is set only on Windows, and only when the exec flag is
				// non-blank after trimming, before the process starts and for the same title the
				// command uses.
				if (UtilityEnvironment.isWindowsHost() && fShellExecFlagText.getText().trim().length() > 0) {
				    ShellPreferenceConstants.setConsoleWindowGeometryWin32(fShellSizeFlagText.getText(), Messages.WRStartShellPreferencePage_25);
				}
				try {
		    		// Any exception from the registry lookup or from exec lands in the catch
		    		// below.
		    		IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory();	
		    		factory.exec(null, null, expCommand, null, null);
					MessageDialog.openInformation(
							getShell(), 
							Messages.WRStartShellPreferencePage_3, 
							Messages.WRStartShellPreferencePage_4 +
							expCommand +
							Messages.WRStartShellPreferencePage_5
					);
					// A successful run re-validates, which clears an error left by an earlier
					// failed check as long as the executable field is non-blank.
					validatePage();				
				} catch (Exception e) {
					// The page stays invalid until a field edit or a re-show runs validatePage
					// again.
					setValid(false);
					setErrorMessage(Messages.WRStartShellPreferencePage_9);
					MessageDialog.openError(
							getShell(), 
							Messages.WRStartShellPreferencePage_10, 
							Messages.WRStartShellPreferencePage_11 +
							expCommand + 
							Messages.WRStartShellPreferencePage_12 +
							e.getMessage()
					);					
				}
			}
		});		
		// Called after every widget is created, so the dialog font covers all of them.
		Dialog.applyDialogFont(fGeneralComposite);
		return fGeneralComposite;
	}

	/**
	 * Only the getDefault* values are read into the widgets; nothing reaches the store until
	 * performOk.
	 */
	protected void performDefaults() {
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        if (UtilityEnvironment.isWindowsHost()) {
        	// windows
            fShellExecText.setText(store.getDefaultString("shell.exec.windows")); //$NON-NLS-1$
            fShellOtherFlagText.setText(store.getDefaultString("shell.other.flag.windows")); //$NON-NLS-1$
            fShellTitleFlagText.setText(store.getDefaultString("shell.title.flag.windows")); //$NON-NLS-1$
            fShellSizeFlagText.setText(store.getDefaultString("shell.size.flag.windows")); //$NON-NLS-1$
            fShellExecFlagText.setText(store.getDefaultString("shell.exec.flag.windows")); //$NON-NLS-1$
            fShellExecShellFlagText.setText(store.getDefaultString("shell.execShell.flag.windows")); //$NON-NLS-1$
            fQuoteCommand.setSelection(store.getDefaultBoolean("shell.quote.cmd.windows")); //$NON-NLS-1$
        } else {
        	// unix
            fShellExecText.setText(store.getDefaultString("shell.exec.unix")); //$NON-NLS-1$
            fShellOtherFlagText.setText(store.getDefaultString("shell.other.flag.unix")); //$NON-NLS-1$
            fShellTitleFlagText.setText(store.getDefaultString("shell.title.flag.unix")); //$NON-NLS-1$
            fShellSizeFlagText.setText(store.getDefaultString("shell.size.flag.unix")); //$NON-NLS-1$
            fShellExecFlagText.setText(store.getDefaultString("shell.exec.flag.unix")); //$NON-NLS-1$
            fShellExecShellFlagText.setText(store.getDefaultString("shell.execShell.flag.unix")); //$NON-NLS-1$
            fQuoteCommand.setSelection(store.getDefaultBoolean("shell.quote.cmd.unix")); //$NON-NLS-1$
        }
        
        // common
        fTerminalInternal.setSelection(store.getDefaultBoolean("shell.internal")); //$NON-NLS-1$
        // The external radio is always set to the opposite of the internal default.
        fTerminalExternal.setSelection(!store.getDefaultBoolean("shell.internal")); //$NON-NLS-1$
        // setSelection fires no listener, so the preview is brought up to date here.
        validatePage();
		super.performDefaults();
	}
	
	/**
	 * Refreshes the preview and the button tooltip, then sets the page's validity and error
	 * message.
	 */
	public void validatePage() {
        boolean isValid = true;
        // With no page control yet, the widget work is skipped and the page is simply marked
        // valid.
        if (getControl() != null) {
	        if (isValid && fStartShellText != null && !fStartShellText.isDisposed()) {
	        	// Literal placeholder strings go in for title, options and command instead of real
	        	// values, so the preview is not the line the button runs.
	        	fStartShellText.setText(getExecCommand("${window_title}", "${options}", "${command}")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        // Only the executable field is checked: for example, "  " trims to length 0 and
		        // makes the page invalid, while any flag field may stay blank.
		        isValid = fShellExecText.getText().trim().length() > 0;
		        if (!isValid) {
		        	// With no usable executable, the tooltip is cleared rather than left showing a
		        	// stale command.
		        	fStartShellCheckButton.setToolTipText(null);
		            setErrorMessage(Messages.WRStartShellPreferencePage_17);
		        } else {
        			// Same null-for-empty rule as the check button, so the tooltip matches what a
        			// click would run.
        			String cmd = null;
            		if (fShellExecShellFlagText.getText().length() != 0) {
        				cmd = fShellExecShellFlagText.getText();
        			}
        			String expCommand = getExecCommand(Messages.WRStartShellPreferencePage_25, null, cmd);
        			fStartShellCheckButton.setToolTipText(expCommand);
		        	setErrorMessage(null);
		        }
	        }
        }
        // Runs in every case, so the page ends up valid whenever the control is missing.
        setValid(isValid);
    }
	
	/**
	 * Passes the current contents of every field in a fixed order, followed by the checkbox state;
	 * callers vary only the title, options and command line.
	 */
	protected String getExecCommand (String title, String options, String commandLine) {
		return ShellPreferenceConstants.getExecCommand(
				fShellExecText.getText(), 
				fShellTitleFlagText.getText(),
				fShellSizeFlagText.getText(),
				fShellExecFlagText.getText(),
				fShellExecShellFlagText.getText(),
				fShellOtherFlagText.getText(),
				title, 
				options, 
				commandLine,
				fQuoteCommand.getSelection());
	}
	
	/**
	 * Reloads from the store each time the page is shown, so edits not yet applied with performOk
	 * are replaced by the stored values.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);

        if (visible) {
            initialize();
        }
	}
	
    /**
     * Mirrors performDefaults but reads current values with getString and getBoolean instead of
     * the defaults.
     */
    private void initialize() {
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        // The Unix branch sets size before title; the order does not matter because validatePage
        // runs again at the end.
        if (UtilityEnvironment.isWindowsHost()) {
        	// windows
            fShellExecText.setText(store.getString("shell.exec.windows")); //$NON-NLS-1$
            fShellOtherFlagText.setText(store.getString("shell.other.flag.windows")); //$NON-NLS-1$
            fShellTitleFlagText.setText(store.getString("shell.title.flag.windows")); //$NON-NLS-1$
            fShellSizeFlagText.setText(store.getString("shell.size.flag.windows")); //$NON-NLS-1$
            fShellExecFlagText.setText(store.getString("shell.exec.flag.windows")); //$NON-NLS-1$
            fShellExecShellFlagText.setText(store.getString("shell.execShell.flag.windows")); //$NON-NLS-1$
            fQuoteCommand.setSelection(store.getBoolean("shell.quote.cmd.windows")); //$NON-NLS-1$
        } else {
        	// unix
            fShellExecText.setText(store.getString("shell.exec.unix")); //$NON-NLS-1$
            fShellOtherFlagText.setText(store.getString("shell.other.flag.unix")); //$NON-NLS-1$
            fShellSizeFlagText.setText(store.getString("shell.size.flag.unix")); //$NON-NLS-1$
            fShellTitleFlagText.setText(store.getString("shell.title.flag.unix")); //$NON-NLS-1$
            fShellExecFlagText.setText(store.getString("shell.exec.flag.unix")); //$NON-NLS-1$
            fShellExecShellFlagText.setText(store.getString("shell.execShell.flag.unix")); //$NON-NLS-1$
            fQuoteCommand.setSelection(store.getBoolean("shell.quote.cmd.unix")); //$NON-NLS-1$
        }
        
        // common
        fTerminalInternal.setSelection(store.getBoolean("shell.internal")); //$NON-NLS-1$
        // Stored as one boolean, so the external radio is its negation.
        fTerminalExternal.setSelection(!store.getBoolean("shell.internal")); //$NON-NLS-1$
        // The checkbox and radio setSelection calls send no events, so this explicit call makes
        // the preview and the validity reflect every loaded value.
        validatePage();
    }
}
