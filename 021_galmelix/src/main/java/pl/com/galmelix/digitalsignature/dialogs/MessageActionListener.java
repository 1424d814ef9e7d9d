package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageActionListener implements ActionListener
{
	final MessageDialog owner;

	
	MessageActionListener(MessageDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.onCancel(evt);
	}
	
}
