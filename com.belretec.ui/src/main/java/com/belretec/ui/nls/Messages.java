/*
 * Holds the UI plugin's translatable strings as public static fields. NLS fills these fields at
 * class load from the properties bundle named by BUNDLE_NAME, matching each key to the field of
 * the same name. Code reads the fields directly, or, when a key is only known as text, through
 * getString, which finds the field reflectively. The field names are therefore the contract with
 * the bundle: renaming a field without renaming its key, or the other way round, breaks the link
 * between them.
 */
package com.belretec.ui.nls;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages of the UI plugin, loaded from the Messages bundle.
 */

public class Messages extends NLS
{
    /**
     * Resolved by the standard resource-bundle lookup, so Messages.properties in this package and
     * any locale-suffixed variants beside it are consulted.
     */
    private static final String BUNDLE_NAME = "com.belretec.ui.nls.Messages"; //$NON-NLS-1$

    /*
     * Externalized Messages start
     */

    // AbstractImageRegistry
    public static String AbstractImageRegistry_error_malformedImage;

    // KLSearchEngine
    public static String KLSearchEngine_linkDesc;

    // NoteCompositeHelper
    public static String NoteCompositeHelper_note_label;
    
    // WRUserInteraction
    public static String WRUserInteraction_makeChoice_Title;

    // WRDetailedMessageDialog
    public static String WRDetailedMessageDialog_Details;

    // WROptionalMessageDialog
    public static String WROptionalMessageDialog_doNotShowAgain_label;
    public static String WROptionalMessageDialog_rememberMyDecision_label;

    // WRRootPreferencePage
    public static String WRRootPreferencePage_resetDoNotShowAgainMarkers_title;
    /**
     * Field names are matched to keys exactly, including case and underscores, so a typo in either
     * place leaves the message unloaded.
     */
    public static String WRRootPreferencePage_resetDoNotShowAgainMarkers_message;
    public static String WRRootPreferencePage_resetDoNotShowAgainMarkers_label;
    public static String WRRootPreferencePage_resetDoNotShowAgainMarkers_dialog_title;
    public static String WRRootPreferencePage_resetDoNotShowAgainMarkers_dialog_message;
    public static String WRRootPreferencePage_windHome_title;
    public static String WRRootPreferencePage_windHome_label;
    public static String WRRootPreferencePage_windHome_note;
    public static String WRRootPreferencePage_windHome_origin_environment;
    public static String WRRootPreferencePage_workbench;
    public static String WRRootPreferencePage_eclipse;
    public static String WRRootPreferencePage_restart_note_text;
    public static String WRRootPreferencePage_button_label;
    public static String WRRootPreferencePage_error_noSuchDirectory;
    public static String WRRootPreferencePage_error_cannotRead;
    public static String WRRootPreferencePage_error_noValidWindhome;
    public static String WRRootPreferencePage_information_missingValue;
    
    // WindhomeSelectionDialog
    public static String WindhomeSelectionDialog_dialog_title;
    public static String WindhomeSelectionDialog_title;
    public static String WindhomeSelectionDialog_description;
    public static String WindhomeSelectionDialog_note_text;
    
    // PackageActivityHandler
    public static String PackageActivityHandler_enableInvalidActivity_title;
    public static String PackageActivityHandler_enableInvalidActivity_message;
    public static String PackageActivityHandler_logEntry_disabledActivity;
    
    // LogProvider
    public static String LogProvider_FailedToRemoveTemporaryFile;

    //StartupTimer
    public static String StartupTimer_0;

    // WRInstallRegistryErrorHandler
    public static String WRInstallRegistryErrorHandler_need32BitLibrariesDialogTitle;
    /**
     * A field whose key is missing from the bundle is not left null: NLS gives it a
     * missing-message text and logs a warning, so getString returns that text rather than null for
     * such a field.
     */
    public static String WRInstallRegistryErrorHandler_need32BitLibrariesDialogText;
    public static String WRInstallRegistryErrorHandler_installErrorDialogTitle;
    public static String WRInstallRegistryErrorHandler_installErrorDialogText;
    public static String WRInstallRegistryErrorHandler_saveFailed;
    public static String WRInstallRegistryErrorHandler_windHomeInconsistencyWarning_msg;
    public static String WRInstallRegistryErrorHandler_windHomeInconsistencyWarning_title;

    // WRStartShellPreferencePage
    public static String WRStartShellPreferencePage_0;
    /**
     * The numbered keys are matched literally, so gaps in the sequence, such as the absent _8, _23
     * and _24, need no entries in the bundle.
     */
    public static String WRStartShellPreferencePage_1;
    public static String WRStartShellPreferencePage_2;
    public static String WRStartShellPreferencePage_3;
    public static String WRStartShellPreferencePage_4;
    public static String WRStartShellPreferencePage_5;
    public static String WRStartShellPreferencePage_6;
    public static String WRStartShellPreferencePage_7;
    public static String WRStartShellPreferencePage_9;
    public static String WRStartShellPreferencePage_10;
    public static String WRStartShellPreferencePage_11;
    public static String WRStartShellPreferencePage_12;
    public static String WRStartShellPreferencePage_13;
    public static String WRStartShellPreferencePage_14;
    public static String WRStartShellPreferencePage_15;
    public static String WRStartShellPreferencePage_16;
    public static String WRStartShellPreferencePage_17;
    public static String WRStartShellPreferencePage_18;
    public static String WRStartShellPreferencePage_19;
    public static String WRStartShellPreferencePage_20;
    public static String WRStartShellPreferencePage_21;
    public static String WRStartShellPreferencePage_22;
    public static String WRStartShellPreferencePage_25;
    public static String WRStartShellPreferencePage_26;
    public static String WRStartShellPreferencePage_27;
    /**
     * Descriptive names such as note_title can sit beside numbered ones, because the loader only
     * compares names.
     */
    public static String WRStartShellPreferencePage_note_title;
    public static String WRStartShellPreferencePage_note_message;

    // SDEPerspectiveFactory
    public static String SDEPerspectiveFactory_error_executionFailed;

    /*
     * Externalized Messages end
     */

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /*
     * Gets a message by its field name.
     * 
     * @param key the field name; null or an unknown key yields null
     */
    public static String getString( String key )
    {
        // getDeclaredField sees every field declared here, including the private BUNDLE_NAME, so
        // that name resolves to the bundle path rather than to a message.
        if (key != null)
        {
            try
            {
                // get static field reflectively
                Field field = Messages.class.getDeclaredField(key);
                // Static fields are read with a null receiver; this method can only run after the
                // static block, so the value is the loaded message.
                return (String) field.get(null);
            }
            catch (Exception e)
            {
                // Catches NoSuchFieldException for unknown keys as well as any access or cast
                // failure, so callers get null and must check for it instead of handling an
                // exception.
                return null;
            }
        }
        // A null key reaches this line without any reflective lookup.
        return null;
    }
}
