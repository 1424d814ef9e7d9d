/*
 * Reports window events to the owning CertificateSelectDialog. Opening is passed to its static
 * dispatchWindowClosing method, and closing with the window button marks the dialog as cancelled.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter
{
	final CertificateSelectDialog owner;
	
	
	DialogWindowListener(CertificateSelectDialog owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void windowOpened(WindowEvent evt)
	{
		CertificateSelectDialog.dispatchWindowClosing(owner, evt);
	}

	
	@Override
	public void windowClosing(WindowEvent e)
	{
		CertificateSelectDialog.setCancelled(owner, true);
	}
}
