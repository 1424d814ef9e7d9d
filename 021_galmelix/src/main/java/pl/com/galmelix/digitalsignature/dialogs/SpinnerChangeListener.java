/*
 * Forwards each spinner change event, with the PinDialog captured at construction, to the static
 * PinDialog.dispatchSpinnerChanged handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener {
	final PinDialog target;
	
	SpinnerChangeListener(PinDialog target) {
		this.target = target;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		PinDialog.dispatchSpinnerChanged(target, e);
	}
}
