/*
 * Forwards button clicks to ButtonPanel's static secondary-action handler, passing the event and
 * the panel given at construction.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {
	final ButtonPanel panel;

	SecondaryActionListener(ButtonPanel buttonPanel) {
		super();
		this.panel = buttonPanel;
	}

	public void actionPerformed(ActionEvent ev) {
		ButtonPanel.handleSecondaryAction(panel, ev);
	}
}
