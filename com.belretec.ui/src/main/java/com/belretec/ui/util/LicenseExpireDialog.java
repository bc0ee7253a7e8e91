/*
 * Shows an information dialog warning that a named license expires in a given number of days, with
 * one OK button and a do-not-show-again check box. Callers must call setErrorText before open,
 * because createDialogArea formats the name and day count into the description when the shell is
 * built. Ticking the check box clears fShowMeAgain through onToggleShowAgain. After the dialog
 * closes, the caller can still read that flag with getShowAgain, because it is a plain field
 * rather than a widget.
 */
package com.belretec.ui.util;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is specialized dialog presented to inform that there will be license expiration in x days.
 * 
 */
public class LicenseExpireDialog extends IconAndMessageDialog {

	private String fLicenseName = null;
	/**
	 * Custom id for the single OK button; buttonPressed matches only this id.
	 */
	private static final int fcExitButtonID = 1025;
	private Button fToggleButton = null;
	/**
	 * Days until expiry, formatted into the description; it stays 0 if setErrorText is never
	 * called.
	 */
	private int fExpiresIn = 0;

	/**
	 * Starts true and is changed only by onToggleShowAgain, so a dialog closed without touching
	 * the check box reports true.
	 */
	boolean fShowMeAgain = true;

	/**
	 * Constructor with parent shell
	 * 
	 * @param parentShell parent shell
	 */
	public LicenseExpireDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.LicenseExpireDialog_title);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		main.setLayout(layout);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// icon
		Label licenseIconLabel = new Label(main, SWT.WRAP);
		licenseIconLabel.setImage(getImage());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		licenseIconLabel.setLayoutData(data);

		// The name and day count are the pattern's two arguments; the int is boxed, so
		// MessageFormat formats it as a number.
		String description = MessageFormat.format(Messages.LicenseExpireDialog_description, fLicenseName,
				fExpiresIn);
		Label descriptionLabel = new Label(main, SWT.WRAP);
		descriptionLabel.setText(description);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = 450;
		descriptionLabel.setLayoutData(data);

		// The check box is created in parent rather than main, so it sits below the
		// icon-and-description block instead of inside its three-column grid.
		fToggleButton = new Button(parent, SWT.CHECK | SWT.LEFT);
		data = new GridData(SWT.NONE);
		data.horizontalSpan = 3;
		data.horizontalAlignment = GridData.FILL_HORIZONTAL;
		fToggleButton.setLayoutData(data);
		fToggleButton.setFont(parent.getFont());
		fToggleButton.setText(Messages.LicenseExpireDialog_doNotShowAgain);
		fToggleButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onToggleShowAgain();
			}

		});

		return main;
	}

	protected void onToggleShowAgain() {
		// Inverts the check state: ticked means do not show again, so the flag becomes false, and
		// unticking restores true.
		fShowMeAgain = !fToggleButton.getSelection();

	}

	/**
	 * Set error text
	 * 
	 * @param licenseName license name
	 * @param expiresInDays expires in days
	 * 
	 */

	public void setErrorText(String licenseName, int expiresInDays) {
		fLicenseName = licenseName;
		fExpiresIn = expiresInDays;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, fcExitButtonID, IDialogConstants.OK_LABEL, false);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == fcExitButtonID) {
			// Returns 0 on OK, the same value as Window.OK.
			setReturnCode(0);
			close();
		}
	}

	/**
	 * Returns if dialog should be shown again
	 *
	 * @return boolean false if do not show again, true otherwise
	 */
	public boolean getShowAgain() {
		return fShowMeAgain;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
	 */
	@Override
	protected Image getImage() {
		return getInfoImage();
	}
}
