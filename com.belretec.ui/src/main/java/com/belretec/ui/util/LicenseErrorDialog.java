/*
 * Shows a JFace error dialog naming a license and, when given, the failure text, then turns the
 * user's choice into a return code. Callers must call setErrorText before open, because
 * createDialogArea reads both fields when the shell is built. Retry closes with RC_RETRY and
 * Cancel closes with RC_EXIT, so the caller reads the choice from the value open returns.
 */
package com.belretec.ui.util;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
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
 * Dialog reporting a license error, offering to retry or exit
 * 
 */
public class LicenseErrorDialog extends IconAndMessageDialog {

	/**
	 * Same value as Window.OK; open returns it when Retry is pressed.
	 */
	public static final int RC_RETRY = 0;

	/**
	 * Equals Window.CANCEL, which JFace also sets when the shell is closed from its title bar or
	 * with Escape, so those paths also read as exit.
	 */
	public static final int RC_EXIT = 1;

	private String fLicenseName;
	private String fErrorText;

	/**
	 * Constructor with parent shell
	 * 
	 * @param parentShell parent shell
	 */
	public LicenseErrorDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LicenseErrorDialog_title);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		// Three columns: the icon takes one, the description two, and the optional error text
		// spans all three on a row of its own.
		layout.numColumns = 3;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// icon
		Label licenseIconLabel = new Label(main, SWT.WRAP);
		licenseIconLabel.setImage(getImage());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		licenseIconLabel.setLayoutData(data);

		Label descriptionLabel = new Label(main, SWT.WRAP);
		// The license name fills the localized description pattern held in Messages.
		String description = MessageFormat.format(Messages.LicenseErrorDialog_description, fLicenseName);
		descriptionLabel.setText(description);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = 400;
		descriptionLabel.setLayoutData(data);

		// The red error row is added only when setErrorText supplied non-null text; otherwise the
		// dialog shows just the icon and the description.
		if (fErrorText != null) {
			Text errorText = new Text(main, SWT.WRAP | SWT.READ_ONLY);
			errorText.setText(fErrorText);
			errorText.setForeground(errorText.getDisplay().getSystemColor(SWT.COLOR_RED));
			errorText.setEditable(false);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 3;
			data.widthHint = 400;
			errorText.setLayoutData(data);
			getShell().setFocus();
		}

		return main;
	}

	/**
	 * Error text
	 * 
	 * @param errorText error text
	 * @param licenseName license name
	 */

	public void setErrorText(String errorText, String licenseName) {
		fErrorText = errorText;
		fLicenseName = licenseName;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Retry is created as the default button; both ids are mapped to return codes in
		// buttonPressed.
		createButton(parent, IDialogConstants.RETRY_ID, IDialogConstants.RETRY_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Each handled id sets its code before close, so open returns that code.
		if (buttonId == IDialogConstants.RETRY_ID) {
			setReturnCode(RC_RETRY);
			close();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			setReturnCode(RC_EXIT);
			close();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
	 */
	@Override
	protected Image getImage() {
		return getErrorImage();
	}
}
