/*
 * Hands the window-opened event of a CertificateChooserDialog to its onWindowEvent method; other
 * window events are ignored.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowOpenListener extends WindowAdapter
{
	final CertificateChooserDialog owner;
	
	
	WindowOpenListener(CertificateChooserDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void windowOpened(WindowEvent evt)
	{
		owner.onWindowEvent(evt);
	}
}
