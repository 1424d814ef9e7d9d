/*
 * Sends each action event to CertificateSelectDialog.dispatchHelp together with the dialog this
 * listener belongs to.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TokenActionListener implements ActionListener
{
	final CertificateSelectDialog owner;
	
	
	TokenActionListener(CertificateSelectDialog owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		CertificateSelectDialog.dispatchHelp(owner, evt);
	}
}
