/*
 * Shows a message dialog with an optional read-only text area of details below the message. The
 * static helpers build a dialog with only an OK button and a chosen icon type, then call open. The
 * base dialog then calls createCustomArea, which uses the label, details, style flags and size
 * hints stored by the constructor. A null details string leaves the area out. Zero flags fall back
 * to wrapping, and zero sizes fall back to a 300 by 200 hint.
 */
package com.belretec.ui.jface;

import com.belretec.ui.nls.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that shows a message with optional details. The message and details
 * widget is read-only. The default is to show the details with wrapping enabled.
 * 
 */
public class WRDetailedMessageDialog extends MessageDialog {

    private String fLabel = null;
    private String fDetails = null;
    private int fFlags = 0;
    private int fWidth = 0;
    private int fHeight = 0;

    public WRDetailedMessageDialog(Shell parentShell, String dialogTitle,
                                   Image dialogTitleImage, int dialogImageType,
                                   String dialogMessage, String label,
                                   String details, int flags, int width,
                                   int height, String[] dialogButtonLabels,
                                   int defaultIndex) {
        // The super constructor takes the image type and the message in the opposite order from
        // this constructor's parameters.
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
              dialogImageType, dialogButtonLabels, defaultIndex);
        fLabel = label;
        fDetails = details;
        fFlags = flags;
        fWidth = width;
        fHeight = height;
    }

    /**
     * This is the only helper that passes a custom label, flags and size, and it shows no icon
     * (MessageDialog.NONE).
     */
    public static void open(Shell parent, String title, String message,
                            String label, String details, int flags,
                            int width, int height) {
        WRDetailedMessageDialog dialog = new WRDetailedMessageDialog(parent,
                title, null, MessageDialog.NONE, message, label, details,
                flags, width, height, new String[] { IDialogConstants.OK_LABEL }, 0);
        dialog.open();
    }

    public static void openInformation(Shell parent, String title,
                                       String message, String details) {
        // A null label and zeros for flags, width and height make createCustomArea use its
        // defaults.
        WRDetailedMessageDialog dialog = new WRDetailedMessageDialog(parent,
                title, null, MessageDialog.INFORMATION, message, null,
                details, 0, 0, 0, new String[] { IDialogConstants.OK_LABEL }, 0);
        dialog.open();
    }

    public static void openWarning(Shell parent, String title, String message,
                                   String details) {
        WRDetailedMessageDialog dialog = new WRDetailedMessageDialog(parent,
                title, null, MessageDialog.WARNING, message, null, details,
                0, 0, 0, new String[] { IDialogConstants.OK_LABEL }, 0);
        dialog.open();
    }

    public static void openError(Shell parent, String title, String message,
                                 String details) {
        WRDetailedMessageDialog dialog = new WRDetailedMessageDialog(parent,
                title, null, MessageDialog.ERROR, message, null, details,
                0, 0, 0, new String[] { IDialogConstants.OK_LABEL }, 0);
        dialog.open();
    }

    /**
     * This dialog are always resizable
     */
    protected boolean isResizable() {
        return true;
    }

    /**
     * No need for dialog to take focus
     */
    protected boolean customShouldTakeFocus() {
        return false;
    }

    /**
     * Creates details area if necessary.
     * @param parent Parent composite
     * @return Control
     */
    protected Control createCustomArea(Composite parent) {

        // If detail string is null, don't create the details area
        if (fDetails == null) {
            // Returning null adds no custom area, so the dialog shows only the message and its
            // buttons.
            return null;
        }

        // Create composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        GridLayout layout = new GridLayout();
        // Zero margins mean the composite adds no inset of its own around the label and the text.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
                GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
                GridData.GRAB_VERTICAL));

        // Create label
        Label label = new Label(composite, SWT.NONE);
        // A null or empty label falls back to the localized default caption.
        label.setText(fLabel!=null && fLabel.length()!=0 ? fLabel : Messages.WRDetailedMessageDialog_Details);
        label.setFont(parent.getFont());

        // Create the details area: read-only multi-line with vertical scroll bar
        Text text = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI |
                (fFlags!=0 ? fFlags : SWT.WRAP) |
                SWT.V_SCROLL);
        text.setText(fDetails);
        text.setFont(parent.getFont());
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
                GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
                GridData.GRAB_VERTICAL);
        // These hints set the text area's preferred size in pixels: a width of 0 becomes 300 and a
        // height of 0 becomes 200. The grab flags still let the area grow when the dialog is
        // resized.
        data.widthHint = fWidth!=0 ? fWidth : 300;
        data.heightHint = fHeight!=0 ? fHeight : 200;
        text.setLayoutData(data);

        // The composite, not the text widget, is returned as the custom area control.
        return composite;
    }

}
