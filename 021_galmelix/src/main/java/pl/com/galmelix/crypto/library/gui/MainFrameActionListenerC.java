/*
 * Action listener that forwards each event it receives to onTimeMode of the SignatureDialog passed
 * to its constructor.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrameActionListenerC implements ActionListener {
	final SignatureDialog frame;

	MainFrameActionListenerC(SignatureDialog frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		frame.onTimeMode(event);
	}
}
