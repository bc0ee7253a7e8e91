/*
 * Builds a two-column grid composite with the title label in the first column and a wrapping
 * message label in the second, and sizes it to fill the width of the parent's grid.
 */
package com.belretec.ui.swt;

import com.belretec.ui.nls.Messages;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Creates notes: a bold title with a wrapping message beside it.
 */
public class NoteCompositeHelper {

	/**
	 * Read from the message bundle once, when the class is initialised.
	 */
	public static final String NOTE_LABEL = Messages.NoteCompositeHelper_note_label;

	/**
	 * Creates the note in the parent, spanning all columns of the parent's grid.
	 */
	public static Composite createNoteComposite(Font font, Composite parent, String title, String message) {
		Composite note = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// Zero margins keep the note's text aligned with the parent's other controls.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		note.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		if (parent.getLayout() instanceof GridLayout) {
			// Spanning every column of a grid parent gives the note a full row of its own; other
			// layouts get no span.
			data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		}
		note.setLayoutData(data);
		note.setFont(font);

		Label titleLabel = new Label(note, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		Label messageLabel = new Label(note, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(font);
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// The width hint gives the wrapping label a preferred width, so its text wraps onto
		// further lines instead of setting the width from one long line.
		data.widthHint = 350;
		messageLabel.setLayoutData(data);
		return note;
	}
}
