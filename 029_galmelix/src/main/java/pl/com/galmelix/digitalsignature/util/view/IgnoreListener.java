/*
 * Forwards each action event it receives to the owning DocumentPreviewPanel's onIgnoreClick
 * handler.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IgnoreListener implements ActionListener {

		final DocumentPreviewPanel owner;

		IgnoreListener(DocumentPreviewPanel view) {
			this.owner = view;
		}

		public void actionPerformed(ActionEvent evt) {
			owner.onIgnoreClick(evt);
		}
	}
