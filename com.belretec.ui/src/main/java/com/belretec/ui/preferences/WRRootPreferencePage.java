/*
 * Builds the product's root preference page. It offers a button that forgets the remembered
 * answers of optional dialogs, and it shows the windHome directory taken from the install
 * registry. The constructor reads the windHome value and its origin once and keeps them in final
 * fields. The origin string then decides the layout: with "Preferences" the path field is editable
 * and gets a Browse button, and OK saves a changed path and restarts the workbench; with
 * "Environment" the field stays read-only and a note is added. Every edit of the field runs
 * validate(), which sets the page message and its valid flag.
 */
package com.belretec.ui.preferences;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;
import com.belretec.ui.jface.WROptionalMessageDialog;
import com.belretec.ui.nls.Messages;
import com.belretec.ui.swt.NoteCompositeHelper;

import java.io.File;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The 'root' preference page for the product. It shows:
 * <ul>
 * <li>A group showing an action button to reset the dialog box markers (i.e., the 'Do not show again' options).</li>
 * <li>The windHome path currently in use.</li>
 * <li>If the windHome is defined in the environment, it shows a note about it.</li>
 * <li>If the windHome is taken from the preferences, it allows the user to enter or browse for the windhome it will use.</li>
 * </ul>
 */
public class WRRootPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Created in createContents; its listener resets the dialog markers and the license expiry
     * warning flag.
     */
    private Button resetDoNotShowAgainMarkers;
    /**
     * Stays null until createContents runs and may be disposed after the page closes, so every
     * method that reads it checks both cases first.
     */
    private Text windHome;

    // caching the information on whether this runs in a product or an IDE.
    private final boolean isWorkbench;
    
    // variables indicating which product name to use.
    private final String productName;  // IDE or product name used for this product
    /**
     * windHome as the install registry reported it when the page was built. performDefaults
     * restores it, and performOk compares against it.
     */
    private final String windhomeValue;
    /**
     * Compared only with the literals "Preferences" and "Environment". Any other value, or null,
     * gives a disabled field with neither note nor Browse button, and OK saves nothing.
     */
    private final String windhomeOrigin;
    
    /**
     * Constructs a WRRootPreferencePage.
     */
    public WRRootPreferencePage() {
        IProduct product = Platform.getProduct();
        // A product whose id starts with this prefix counts as the workbench. A missing product
        // (null) counts as a plain IDE.
        isWorkbench = (product != null && product.getId().startsWith("com.belretec.workbench.")); //$NON-NLS-1$
        
        // Inserted into the note, missing-value and restart messages so they name the workbench or
        // the IDE.
        productName = (isWorkbench ? Messages.WRRootPreferencePage_workbench : Messages.WRRootPreferencePage_eclipse);
        windhomeValue = WRInstallRegistryFactory.getInstance().getWindHome();
        windhomeOrigin = WRInstallRegistryFactory.getInstance().getWindHomeOrigin();
    }

    /*
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // nothing to do
    }

    /*
     * @see PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        Font font = parent.getFont();
        // Must run before the convertWidthInCharsToPixels calls below, which rely on the font
        // metrics it records.
        initializeDialogUnits(parent);

        // Set help on the container.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.belretec.ui.ctx_pref_root"); //$NON-NLS-1$

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(font);
        // Zero margins keep the two groups aligned with the page edges.
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        
        // create the group for the reset of the 'do not show again' markers
        Group resetDoNotShowAgainMarkersPanel = new Group(composite, SWT.NONE);
        resetDoNotShowAgainMarkersPanel.setFont(font);
        resetDoNotShowAgainMarkersPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        resetDoNotShowAgainMarkersPanel.setText(Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_title);
        resetDoNotShowAgainMarkersPanel.setLayout(new GridLayout(2, false));
        
        Label label = new Label(resetDoNotShowAgainMarkersPanel, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText(Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_message);
        
        resetDoNotShowAgainMarkers = new Button(resetDoNotShowAgainMarkersPanel, SWT.PUSH);
        // Fixed 80-pixel width hint, so the button does not shrink to its label on short
        // translations.
        GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        layoutData.widthHint = 80;
        resetDoNotShowAgainMarkers.setLayoutData(layoutData);
        resetDoNotShowAgainMarkers.setText(Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_label);
        resetDoNotShowAgainMarkers.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clears the remembered choices of every optional dialog, then restores the
                // license expiry warning key to its default so that warning can show again. The
                // key is skipped when the plugin has no configuration-area store.
                WROptionalMessageDialog.clearAllRememberedStates();
                IPreferenceStore store = UIPlugin.getDefault().getConfigurationAreaPreferenceStore();
                if (store != null) {
                    store.setToDefault("license.hide.expire.warning"); //$NON-NLS-1$
                }
                // Confirms the reset, since the button has no other visible effect.
                MessageDialog.openInformation(getShell(), Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_dialog_title, Messages.WRRootPreferencePage_resetDoNotShowAgainMarkers_dialog_message);
            }
        });
        
        Group windHomePanel = new Group(composite, SWT.NONE);
        windHomePanel.setFont(font);
        windHomePanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        windHomePanel.setLayout(new GridLayout(2, false));
        windHomePanel.setText(Messages.WRRootPreferencePage_windHome_title);
        
        label = new Label(windHomePanel, SWT.WRAP | SWT.HORIZONTAL);
        layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        layoutData.horizontalSpan = 2;
        // A wrapping label needs a width hint. Without one it would take its full unwrapped length
        // and widen the page.
        layoutData.widthHint = convertWidthInCharsToPixels(45);
        label.setLayoutData(layoutData);
        label.setText(NLS.bind(Messages.WRRootPreferencePage_windHome_note, productName));
        
        label = new Label(windHomePanel, SWT.HORIZONTAL);
        label.setText(Messages.WRRootPreferencePage_windHome_label);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        
        // The text sits straight in the group's second column unless it must share that column
        // with the Browse button. In that case a margin-less two-column composite holds both.
        Composite panel = windHomePanel;
        if ("Preferences".equals(windhomeOrigin)) { //$NON-NLS-1$
            panel = new Composite(windHomePanel, SWT.NONE);
            panel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            layout = new GridLayout(2, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            panel.setLayout(layout);
        }
        
        windHome = new Text(panel, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL);
        layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        layoutData.widthHint = convertWidthInCharsToPixels(45);
        windHome.setLayoutData(layoutData);
        // A null registry value shows as an empty field, which validate then reports as missing.
        windHome.setText(windhomeValue != null ? windhomeValue : ""); //$NON-NLS-1$
        // The field is editable only when windHome comes from the preferences, since only then can
        // performOk store it.
        windHome.setEnabled("Preferences".equals(windhomeOrigin)); //$NON-NLS-1$
        
        windHome.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Also fires on setText, so Browse and Restore Defaults revalidate as well.
                validate();
            }
        });
        
        if ("Preferences".equals(windhomeOrigin)) { //$NON-NLS-1$
            Button button = new Button(panel, SWT.PUSH);
            button.setText(Messages.WRRootPreferencePage_button_label);
            layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            // Width is the label length plus two characters, so a 9-character label gets room for
            // 11 characters.
            layoutData.widthHint = convertWidthInCharsToPixels(Messages.WRRootPreferencePage_button_label.length() + 2);
            button.setLayoutData(layoutData);
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onBrowseButtonSelected();
                }
            });
        }
        
        // Explains that the environment value wins and cannot be edited here.
        if ("Environment".equals(windhomeOrigin)) { //$NON-NLS-1$
            // add the complement of the note 
            NoteCompositeHelper.createNoteComposite(windHomePanel.getFont(), 
                    windHomePanel, 
                    NoteCompositeHelper.NOTE_LABEL, 
                    NLS.bind(Messages.WRRootPreferencePage_windHome_origin_environment, productName, productName));
        }
        
        // The new path takes effect only after the restart that performOk schedules.
        if ("Preferences".equals(windhomeOrigin)) { //$NON-NLS-1$
            // add restart notice
            NoteCompositeHelper.createNoteComposite(windHomePanel.getFont(), 
                    windHomePanel, NoteCompositeHelper.NOTE_LABEL, 
                    NLS.bind(Messages.WRRootPreferencePage_restart_note_text, productName));
        }
        
        // Sets the first message and valid flag from the initial value before any edit happens.
        validate();
        
        Dialog.applyDialogFont(composite);
        // Returns the parent, not the inner composite.
        return parent;
    }

    /**
     * Callback for the windHome button 'Browse...'
     */
    protected void onBrowseButtonSelected() {
        // The dialog opens at the current field text if it is non-blank. Cancelling returns null
        // and leaves the field unchanged. A chosen path is trimmed and written back, which fires
        // validate through the modify listener.
        DirectoryDialog dlg = new DirectoryDialog(getShell());
        // check the value of the text field (and if set, use it as the filter path)
        String value = null;
        if (windHome != null && !windHome.isDisposed()) {
            value = windHome.getText();
        }
        if (value != null && value.trim().length() > 0) {
            dlg.setFilterPath(value);
        }
        // open
        value = dlg.open();
        if (value != null && windHome != null && !windHome.isDisposed()) {
            windHome.setText(value.trim());
        }
    }
    
    /**
     * Validates the current value of the windhome and updates the
     * messages accordingly.
     */
    protected void validate() {
        // A blank value only gives an information message. Otherwise the checks run in order:
        // directory exists, readable, launcher executable. Each failure overwrites the previous
        // message, so a missing directory ends up reported as "no valid windHome", because the
        // later checks fail too.
        String value = null;
        if (windHome != null && !windHome.isDisposed()) {
            value = windHome.getText();
        }
        String error = null;
        int type = IMessageProvider.NONE;
        boolean valid = true;
        if (value == null || "".equals(value.trim())) { //$NON-NLS-1$
            error = NLS.bind(Messages.WRRootPreferencePage_information_missingValue, productName);
            type = IMessageProvider.INFORMATION;
            valid = false;
        }
        if (valid) {
            // The untrimmed text is used as the path, so surrounding spaces reach the file checks.
            File f = new File(value);
            if (!f.exists() || !f.isDirectory()) {
                error = NLS.bind(Messages.WRRootPreferencePage_error_noSuchDirectory, value);
                type = IMessageProvider.ERROR;
                valid = false;
            }
            if (!f.canRead()) {
                error = NLS.bind(Messages.WRRootPreferencePage_error_cannotRead, value);
                type = IMessageProvider.ERROR;
                valid = false;
            }
            // check the file exists and is executable
            String exeName = (UtilityEnvironment.isWindowsHost() ? "wrenv.exe" : "wrenv.linux"); //$NON-NLS-1$//$NON-NLS-2$
            f = new File(f, exeName); 
            if (!f.canExecute()) {
                error = NLS.bind(Messages.WRRootPreferencePage_error_noValidWindhome, value);
                type = IMessageProvider.ERROR;
                valid = false;
            }
        }
        // A null error with NONE clears any earlier message. setValid(false) keeps the page from
        // being accepted while the path fails.
        setMessage(error, type);
        setValid(valid);
    }
    
    /*
     * @see PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        // Restores the value read at construction, not a stored default. The resulting modify
        // event revalidates the page.
        if (windHome != null && !windHome.isDisposed()) {
            windHome.setText(windhomeValue != null ? windhomeValue : ""); //$NON-NLS-1$
        }
        super.performDefaults();
     }

    /*
     * @see PreferencePage#performOk()
     */
    public boolean performOk() {
        boolean performOk = super.performOk();
        // Saving happens only for preference-origin windHome and only when the text differs
        // exactly from the original. Editing back to the same string therefore skips both saving
        // and the restart.
        if (performOk && "Preferences".equals(windhomeOrigin)) { //$NON-NLS-1$
            String value = null;
            if (windHome != null && !windHome.isDisposed()) {
                value = windHome.getText();
            }
            if (value != null && !value.equals(windhomeValue)) {
                
                // store the value in the preferences
                IScopeContext storeContext = InstanceScope.INSTANCE;
                // Written under the instance-scope node and key used here. Flush persists it at
                // once, so the value survives the restart.
                IEclipsePreferences prefs = storeContext.getNode("com.belretec.runtime"); //$NON-NLS-1$
                prefs.put("windHome", value); //$NON-NLS-1$
                try {
                    prefs.flush();
                } catch (BackingStoreException e) {
                    // A failed flush is only logged. The restart below is still scheduled.
                    UIPlugin.getDefault().logError(Messages.WRInstallRegistryErrorHandler_saveFailed, e);
                }
                // restart the workbench
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        PlatformUI.getWorkbench().restart();
                    }
                });
            }
        }
        // Returns the superclass result unchanged. The save and restart never change whether OK
        // succeeds.
        return performOk;
    }
    
}
