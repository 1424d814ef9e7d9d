/*
 * Action listener that forwards each event it receives to onFileMode of the SignatureDialog passed
 * to its constructor.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrameActionListenerE implements ActionListener {
	final SignatureDialog frame;

	MainFrameActionListenerE(SignatureDialog frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		frame.onFileMode(event);
	}
}
