package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageCloseListener implements ActionListener
{
	final MessageDialog owner;

	
	MessageCloseListener(MessageDialog owner)
	{		
		this.owner = owner;
	}
	

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.onOk(evt);
	}
	
}
