/*
 * Sends each item state change to CertificateSelectDialog.dispatchReload with its owning dialog;
 * ItemEvent reports deselection as well as selection, so both arrive here.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TokenItemListener implements ItemListener
{
	final CertificateSelectDialog owner;
	
	
	TokenItemListener(CertificateSelectDialog owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		CertificateSelectDialog.dispatchReload(owner, evt);
	}
}
