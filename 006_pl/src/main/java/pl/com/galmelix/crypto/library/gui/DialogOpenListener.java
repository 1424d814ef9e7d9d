/*
 * When the dialog window opens, clears the always-on-top flag of the dialog's parent, but only if
 * FileListDialog.getState() returns null or the dialog has a parent.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pl.com.galmelix.crypto.library.gui.dialogs.FileListDialog;

class DialogOpenListener extends WindowAdapter
{
  DialogOpenListener(CryptoOperationDialog dialog) {this.dialog = dialog;}
  
  @Override
  public void windowOpened(WindowEvent event)
  {
	int[] guardFlags = FileListDialog.getState();
	Container parent;
	if (guardFlags == null || (parent = this.dialog.getParent()) != null) 
    {
	  // The parent is read again and cast to java.awt.Frame, so the parent must be a Frame.
	  parent = this.dialog.getParent();	
      ((java.awt.Frame) parent).setAlwaysOnTop(false);
    }
  }
  
  final CryptoOperationDialog dialog;
}
