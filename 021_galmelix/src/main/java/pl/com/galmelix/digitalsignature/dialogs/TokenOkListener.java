/*
 * On an action event, first marks the owning CertificateSelectDialog as busy and then dispatches
 * the login. This order means the busy state is already set while the login handler runs.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TokenOkListener implements ActionListener
{
	final CertificateSelectDialog owner;
	
	
	TokenOkListener(CertificateSelectDialog owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		CertificateSelectDialog.setBusy(owner, true);
		CertificateSelectDialog.dispatchLogin(owner, evt);
	}
}
