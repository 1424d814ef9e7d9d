/*
 * Forwards every action event it receives, unchanged, to onOkClick of the ButtonPanel given to the
 * constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkClickListener implements ActionListener {

	final ButtonPanel owner;

	OkClickListener(ButtonPanel parent) {
		super();
		owner = parent;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.onOkClick(event);
	}
}
