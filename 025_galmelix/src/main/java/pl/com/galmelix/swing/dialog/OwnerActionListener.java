/*
 * Adapter that forwards every action event to its DateDialog's confirmSelection, so the dialog
 * handles it itself.
 */
package pl.com.galmelix.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener {

	final DateDialog owner;

	OwnerActionListener(DateDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.confirmSelection(e);
	}

}
