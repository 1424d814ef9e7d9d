package pl.com.galmelix.crypto.library.gui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogOpenListener extends WindowAdapter
{
  DialogOpenListener(OwnedDialog paramDialog) {this.dialog = paramDialog;}
  
  @Override
  public void windowOpened(WindowEvent paramWindowEvent)
  {
	int[] guardFlags = FlowGuard.getGuardFlags();
	Container parent;
	if (guardFlags == null || (parent = this.dialog.getParent()) != null) 
    {
	  parent = this.dialog.getParent();	
      ((OwnerFrame) parent).setAlwaysOnTop(false);
    }
  }
  
  final OwnedDialog dialog;
}
