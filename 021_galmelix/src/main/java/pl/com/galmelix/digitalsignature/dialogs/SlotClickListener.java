/*
 * Forwards each mouse click to the owning SignatureDetailsDialog's showSelectedValue method, which
 * receives the raw event.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SlotClickListener extends MouseAdapter
{
	final SignatureDetailsDialog owner;

	
	SlotClickListener(SignatureDetailsDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		owner.showSelectedValue(evt);
	}
}
