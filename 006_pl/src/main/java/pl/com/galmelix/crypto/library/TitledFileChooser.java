/*
 * File chooser whose dialogs get a fixed title from a constant, are centred on the screen and stay
 * above other windows; the adapter passed to the constructor is only stored.
 */
package pl.com.galmelix.crypto.library;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

class TitledFileChooser
extends JFileChooser
{
  private static final long serialVersionUID = 1L;
  final TaskProcessor adapter;

  TitledFileChooser(final TaskProcessor adapter)
  {
    this.adapter = adapter;
  }

  @Override
  protected JDialog createDialog(final Component component)
      throws HeadlessException
  {
    final JDialog dialog = super.createDialog(component);
    dialog.setTitle(TitledFileChooser.dialogTitle);
    // A null argument centres the dialog on the screen rather than on the parent component.
    dialog.setLocationRelativeTo(null);
    dialog.setAlwaysOnTop(true);
    return dialog;
  }

  private static final String dialogTitle = ""
;
}
