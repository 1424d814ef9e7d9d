/*
 * Adapter that passes every change event straight to its DateDialog's updateDaysMaximum, so the
 * dialog reacts itself.
 */
package pl.com.galmelix.swing.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OwnerChangeListener implements ChangeListener {

	final DateDialog owner;

	OwnerChangeListener(DateDialog owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateDaysMaximum(e);
	}

	
}
