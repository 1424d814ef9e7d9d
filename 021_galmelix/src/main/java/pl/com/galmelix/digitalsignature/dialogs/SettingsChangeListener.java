/*
 * Passes every state change to DateTimeDialog.notifyMonthOrYearChanged for its owner, the same
 * handling as PanelChangeListener.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SettingsChangeListener implements ChangeListener
{
	final DateTimeDialog owner;

	
	SettingsChangeListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}

			
	@Override
	public void stateChanged(ChangeEvent e)
	{
		DateTimeDialog.notifyMonthOrYearChanged(owner, e);
	}

}
