/*
 * Forwards each action event it receives to the owning ButtonPanel's onSecondaryAction.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContentSecondaryListener implements ActionListener {

		final ButtonPanel owner;

		ContentSecondaryListener(ButtonPanel bp) {
			this.owner = bp;
		}

		public void actionPerformed(ActionEvent evt) {
			owner.onSecondaryAction(evt);
		}
	}
