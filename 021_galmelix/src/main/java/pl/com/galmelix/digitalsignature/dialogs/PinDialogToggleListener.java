/*
 * Forwards each item state change, with its fixed PinDialog, to the static
 * PinDialog.dispatchOptionSelected handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PinDialogToggleListener implements ItemListener {
	final PinDialog target;
	
	PinDialogToggleListener(PinDialog target) {
		this.target = target;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		PinDialog.dispatchOptionSelected(target, e);
	}
}
