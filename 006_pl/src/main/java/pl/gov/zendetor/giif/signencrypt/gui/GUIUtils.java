package pl.gov.zendetor.giif.signencrypt.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class GUIUtils {

	private GUIUtils() {
	}

	/**
	 * Calls the listener after every change of the component's text.
	 */
	public static void addChangeListener(JTextComponent text, ChangeListener changeListener) {
		// The listener is on the current document; if setDocument is called later, no more changes
		// are reported.
		text.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				// Inserts and removals both go through changedUpdate, so the listener fires once
				// per edit, with the text component as the event's source.
				changedUpdate(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changeListener.stateChanged(new ChangeEvent(text));
			}
		});
	}
}
