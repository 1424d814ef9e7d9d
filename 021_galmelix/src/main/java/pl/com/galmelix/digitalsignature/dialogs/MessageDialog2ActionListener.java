/*
 * Hands each action event, with the MessageDialog2 captured at construction, to the static
 * MessageDialog2.handleClose handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageDialog2ActionListener implements ActionListener {
	final MessageDialog2 target;
	
	MessageDialog2ActionListener(MessageDialog2 target) {
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MessageDialog2.handleClose(target, e);
	}
}
