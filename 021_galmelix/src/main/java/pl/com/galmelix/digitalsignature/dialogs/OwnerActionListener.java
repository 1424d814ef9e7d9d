/*
 * Closes the owning AttributesDialog by handing each action event, for example a button press, to
 * its closeDialog method.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener
{
	final AttributesDialog owner;

	
	OwnerActionListener(AttributesDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.closeDialog(evt);
	}
}
