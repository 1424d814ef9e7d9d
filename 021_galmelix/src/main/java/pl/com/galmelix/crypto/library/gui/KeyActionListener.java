/*
 * Sends every action event, paired with the settings dialog given at construction, to that
 * dialog's static dispatch method.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the settings dialog.
 */
class KeyActionListener implements ActionListener {
	final SettingsDialog target;
	
	KeyActionListener(SettingsDialog target) {
		this.target = target;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		SettingsDialog.dispatchAction(target, ae);
	}
}
