/*
 * Forwards each action event it receives to the owning ButtonPanel's onPrimaryAction.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContentPrimaryListener implements ActionListener {

		final ButtonPanel owner;

		ContentPrimaryListener(ButtonPanel bp) {
			this.owner = bp;
		}

		public void actionPerformed(ActionEvent evt) {
			owner.onPrimaryAction(evt);
		}
	}
