/*
 * Sends each item state change to CertificateSelectDialog.dispatchFirstSelection with its owner;
 * deselection events arrive here too, since ItemEvent covers both states.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TokenItemStateListener implements ItemListener
{
	final CertificateSelectDialog owner;
	
	
	TokenItemStateListener(CertificateSelectDialog owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		CertificateSelectDialog.dispatchFirstSelection(owner, evt);
	}
}
