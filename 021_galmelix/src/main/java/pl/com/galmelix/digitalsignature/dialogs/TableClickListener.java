/*
 * Forwards each mouse click to the owning AttributesDialog's showSelectedValue method together
 * with the event.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableClickListener extends MouseAdapter
{
	final AttributesDialog owner;

	
	TableClickListener(AttributesDialog owner)
	{
		this.owner = owner;
	}
	

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		owner.showSelectedValue(evt);
	}
}
