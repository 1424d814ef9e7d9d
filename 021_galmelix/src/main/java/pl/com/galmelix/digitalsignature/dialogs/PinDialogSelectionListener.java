/*
 * Sends each item state change, with the PinDialog captured at construction, to the static
 * PinDialog.dispatchOptionToggled handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PinDialogSelectionListener implements ItemListener {
	final PinDialog target;
	
	PinDialogSelectionListener(PinDialog target) {
		this.target = target;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		PinDialog.dispatchOptionToggled(target, e);
	}
}
