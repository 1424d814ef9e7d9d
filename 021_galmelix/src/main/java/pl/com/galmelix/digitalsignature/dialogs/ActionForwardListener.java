/*
 * Closes the owning SignatureDetailsDialog by passing each action event, such as a button press,
 * to its closeDialog method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwardListener implements ActionListener
{
	final SignatureDetailsDialog owner;

	
	ActionForwardListener(SignatureDetailsDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.closeDialog(evt);
	}
}
