/*
 * Change adapter behaving exactly like OwnerChangeListener: every change event goes to its
 * DateDialog's updateDaysMaximum method.
 */
package pl.com.galmelix.swing.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SecondaryChangeListener implements ChangeListener {

	final DateDialog owner;
	
	SecondaryChangeListener(DateDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateDaysMaximum(e);
	}

}
