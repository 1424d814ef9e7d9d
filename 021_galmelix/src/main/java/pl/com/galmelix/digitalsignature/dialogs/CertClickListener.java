/*
 * Forwards every mouse click on the component it is attached to into the owning
 * SignatureDetailsDialog's onLabelClick handler.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CertClickListener extends MouseAdapter
{
	final SignatureDetailsDialog owner;

	
	CertClickListener(SignatureDetailsDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		owner.onLabelClick(evt);
	}
}
