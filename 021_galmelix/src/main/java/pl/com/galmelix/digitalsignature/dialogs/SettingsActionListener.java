/*
 * Hands each action event to DateTimeDialog.notifyOkClicked along with the dialog this listener
 * was created for.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsActionListener implements ActionListener
{
	final DateTimeDialog owner;

	
	SettingsActionListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent e)
	{
		DateTimeDialog.notifyOkClicked(owner, e);
	}
	
}
