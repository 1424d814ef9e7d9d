/*
 * Forwards each action event it receives to the owning DocumentPreviewPanel's onRefreshClick
 * handler.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

		final DocumentPreviewPanel owner;

		RefreshListener(DocumentPreviewPanel view) {
			this.owner = view;
		}

		public void actionPerformed(ActionEvent evt) {
			owner.onRefreshClick(evt);
		}
	}
