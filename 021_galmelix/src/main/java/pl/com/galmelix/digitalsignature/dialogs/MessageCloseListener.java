/*
 * Passes each action event to ConfirmDialog.notifyAcceptClicked together with the dialog it was
 * created for; this is the counterpart of MessageActionListener.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageCloseListener implements ActionListener
{
	final ConfirmDialog owner;

	
	MessageCloseListener(ConfirmDialog owner)
	{		
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		ConfirmDialog.notifyAcceptClicked(owner, evt);
	}
	
}
