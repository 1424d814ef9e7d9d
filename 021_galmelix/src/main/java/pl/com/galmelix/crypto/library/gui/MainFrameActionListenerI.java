/*
 * Action listener that forwards each event it receives to onSubmit of the SignatureDialog passed
 * to its constructor.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainFrameActionListenerI implements ActionListener {
	final SignatureDialog frame;

	MainFrameActionListenerI(SignatureDialog frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		frame.onSubmit(event);
	}
}
