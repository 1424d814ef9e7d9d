/*
 * Forwards every action event it receives, unchanged, to onApplyClick of the ButtonPanel given to
 * the constructor.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyClickListener implements ActionListener {

	final ButtonPanel owner;

	/**
	 * @param panel
	 */
	ApplyClickListener(ButtonPanel panel) {
		super();
		owner = panel;

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.onApplyClick(event);
	}
}
