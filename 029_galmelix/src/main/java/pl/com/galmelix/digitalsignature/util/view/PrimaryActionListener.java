/*
 * Forwards button clicks to ButtonPanel's static primary-action handler, passing the event and the
 * panel given at construction.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryActionListener implements ActionListener {
	final ButtonPanel panel;

	PrimaryActionListener(ButtonPanel buttonPanel) {
		super();
		this.panel = buttonPanel;
	}

	public void actionPerformed(ActionEvent ev) {
		ButtonPanel.handlePrimaryAction(panel, ev);
	}
}
