/*
 * When the PIN dialog opens, it is briefly made always-on-top and brought to the front. It is then
 * released, so it comes above other windows without staying pinned there.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrontWindowListener extends WindowAdapter
{			
	final PinDialog owner;
	
	
	FrontWindowListener(PinDialog owner)
	{
		this.owner = owner;
	}

	
	@Override
	public void windowOpened(WindowEvent evt)
	{
		evt.getWindow().setAlwaysOnTop(true);
		evt.getWindow().setVisible(true);
		evt.getWindow().toFront();
		evt.getWindow().setAlwaysOnTop(false);
		
		evt.getWindow().repaint();
	}
}
