/*
 * Passes each action event to ConfirmDialog.notifyRejectClicked together with the dialog this
 * listener was created for.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageActionListener implements ActionListener
{
	final ConfirmDialog owner;

	
	MessageActionListener(ConfirmDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		ConfirmDialog.notifyRejectClicked(owner, evt);
	}
	
}
