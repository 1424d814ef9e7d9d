package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Hands a resize of {@link SignatureDetailsPanel}'s details box to the panel, which lays the
 * signature's details out again (in no part; written from the panel's lines).
 */
class ComponentEventHandler extends ComponentAdapter {

	final SignatureDetailsPanel owner;

	ComponentEventHandler(SignatureDetailsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		SignatureDetailsPanel.handleComponentEvent(owner, e);
	}
}
