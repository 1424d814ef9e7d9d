/*
 * Forwards every action event it receives, unchanged, to onHelpClick of the ButtonPanel given to
 * the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpClickListener implements ActionListener {

	final ButtonPanel owner;

	HelpClickListener(ButtonPanel parent) {
		super();
		owner = parent;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.onHelpClick(event);
	}
}
