/*
 * Builds a search box from a single-line text field and an image label that acts as a clear
 * button, inside a bordered composite painted with the list background. setup must run first,
 * because every other method uses the text field it creates. Each edit shows or hides the clear
 * label and runs the filter hook. Releasing a press on the label empties the field, which goes
 * through that same edit path.
 */
package com.belretec.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Filter text field with a clear button
 * 
 */
public class WRFilterFieldComposite {

	/**
	 * Search text field
	 */
	protected Text fSearchField;

	/**
	 * Clear button
	 */
	protected Label fClearButton;

	/**
	 * Composite holding the search field and the clear button
	 */
	private Composite fFilterComposite;

	/**
	 * Set as the field's hint, and also compared with the field text, so a field holding exactly
	 * this string counts as empty.
	 */
	private static final String INITIAL_FILTER_MESSAGE = "type filter text";

	/**
	 * Filter hook
	 */
	protected Runnable fFilterHook;

	/**
	 * Clear icons from the org.eclipse.ui bundle; either may be null if the icon is not found, and
	 * setup checks for that before building the clear label.
	 */
	private static final ImageDescriptor inactiveImagedDesc = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui", //$NON-NLS-1$
			"$nl$/icons/full/dtool16/clear.png"); //$NON-NLS-1$
	private static final ImageDescriptor activeImageDesc = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui", //$NON-NLS-1$
			"$nl$/icons/full/etool16/clear.png"); //$NON-NLS-1$

	/**
	 * Setup the composite
	 * 
	 * @param composite composite
	 * @param focus should we select all
	 */
	public void setup(Composite composite, boolean focus) {
		// Two columns with no margins: the text fills the first and the clear label sits in the
		// second, so the composite's border frames them as one field.
		GridLayout filterLayout = new GridLayout(2, false);
		filterLayout.marginHeight = 0;
		filterLayout.marginWidth = 0;
		fFilterComposite = new Composite(composite, SWT.BORDER);
		fFilterComposite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		fFilterComposite.setLayout(filterLayout);
		fFilterComposite.setFont(composite.getFont());
		fFilterComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		fSearchField = new Text(fFilterComposite, SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 50;
		fSearchField.setLayoutData(data);

		fSearchField.setMessage(INITIAL_FILTER_MESSAGE);
		if (focus) {
			fSearchField.selectAll();
		}

		fSearchField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The label shows only while the field has text: typing one character shows it and
				// deleting that character hides it. The label is null when the icons were missing.
				if (fClearButton != null)
					fClearButton.setVisible(fSearchField.getText().length() != 0);
				if (fFilterHook != null) {
					fFilterHook.run();
				}

			}

		});

		fSearchField.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				if (fSearchField.getText().equals(INITIAL_FILTER_MESSAGE))
					fSearchField.setText(""); //$NON-NLS-1$
			}

		});

		if (inactiveImagedDesc != null && activeImageDesc != null) {
			Image inactiveImage = inactiveImagedDesc.createImage();
			Image activeImage = activeImageDesc.createImage();
			// The pressed look is a grayed copy of the active icon. All three images are created
			// on each setup call and freed by the dispose listener below.
			final Image pressedImage = new Image(composite.getDisplay(), activeImage, SWT.IMAGE_GRAY);

			fClearButton = new Label(fFilterComposite, SWT.NONE);
			fClearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			fClearButton.setImage(inactiveImage);
			fClearButton.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			fClearButton.setVisible(false);
			fClearButton.setToolTipText("Clear"); //$NON-NLS-1$
			fClearButton.addMouseListener(new MouseAdapter() {

				// Non-null only between a mouseDown and the following mouseUp on the label.
				private MouseMoveListener fMoveListener;

				@Override
				public void mouseDown(MouseEvent e) {
					fClearButton.setImage(pressedImage);
					fMoveListener = new MouseMoveListener() {

						// Starts true because the press began on the label; the image changes only
						// when the pointer crosses the label's edge.
						private boolean fMouseInButton = true;

						@Override
						public void mouseMove(MouseEvent e) {
							boolean mouseInButton = isMouseInButton(e);
							if (mouseInButton != fMouseInButton) {
								fMouseInButton = mouseInButton;
								fClearButton.setImage(mouseInButton ? pressedImage : inactiveImage);
							}
						}
					};
					fClearButton.addMouseMoveListener(fMoveListener);
				}

				@Override
				public void mouseUp(MouseEvent e) {
					// A release with no recorded press on the label is ignored.
					if (fMoveListener == null) {
						return;
					}
					fClearButton.removeMouseMoveListener(fMoveListener);
					fMoveListener = null;
					// Releasing inside restores the hover image and empties the field; releasing
					// after dragging off only resets the image, which cancels the press.
					boolean mouseInButton = isMouseInButton(e);
					fClearButton.setImage(mouseInButton ? activeImage : inactiveImage);
					if (mouseInButton) {
						// setText fires the modify listener, which hides the label and runs the
						// filter hook.
						fSearchField.setText(""); //$NON-NLS-1$
						fSearchField.setFocus();
					}
				}

				// Coordinates are relative to the label, so on a 16 by 16 label x values 0 through
				// 15 are inside, and 16 or -1 are outside.
				protected boolean isMouseInButton(MouseEvent e) {
					Point buttonSize = fClearButton.getSize();
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}

			});
			fClearButton.addMouseTrackListener(new MouseTrackListener() {

				@Override
				public void mouseEnter(MouseEvent e) {
					fClearButton.setImage(activeImage);
				}

				@Override
				public void mouseExit(MouseEvent e) {
					fClearButton.setImage(inactiveImage);
				}

				@Override
				public void mouseHover(MouseEvent e) {
				}

			});
			fClearButton.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					inactiveImage.dispose();
					activeImage.dispose();
					pressedImage.dispose();
				}

			});

		}

	}

	/**
	 * Return the filter text
	 * 
	 * @return filter text
	 */
	public String getFilterText() {
		String filter = fSearchField.getText();
		// A field holding exactly the hint string yields empty filter text.
		if (filter.equals(INITIAL_FILTER_MESSAGE)) {
			return ""; //$NON-NLS-1$
		}

		return filter;
	}

	/**
	 * Is the filter text the initial
	 * 
	 * @return true if the text is initial text
	 */
	public boolean isInitialText() {
		return fSearchField.getText().equals(INITIAL_FILTER_MESSAGE);
	}

	public void setFocus() {
		fSearchField.setFocus();
	}

	/**
	 * Select all the filter text
	 */
	public void selectAll() {
		fSearchField.selectAll();
	}

	/**
	 * Set the tooltip for the filter text
	 * 
	 * @param text tooltip text
	 */
	public void setTooltipText(String text) {
		fSearchField.setToolTipText(text);
	}

	/**
	 * @param filterHook runnable called whenever the filter text changes
	 */
	public void setFilterHook(Runnable filterHook) {
		// The hook runs on every text change, including clears from the label; passing null stops
		// the callbacks.
		this.fFilterHook = filterHook;
	}

}
