/*
 * Forwards every action event it receives, unchanged, to onCancelClick of the ButtonPanel given to
 * the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelClickListener implements ActionListener {

	final ButtonPanel owner;

	CancelClickListener(ButtonPanel parent) {
		super();
		owner = parent;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.onCancelClick(event);
	}
}
