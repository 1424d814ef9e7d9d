/*
 * Swing action that disposes the dialog it was built with; BaseDialog.bindEscapeKey registers it
 * on the root pane so Esc closes that dialog.
 */
package pl.com.galmelix.swing.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Zamykacz okna. Akcja ta zamyka przekazane okno.
 * 
 *
 */
class CloseDialogAction extends AbstractAction {

	private static final long serialVersionUID = -7634100579469410929L;
	private JDialog dialog = null;
	final BaseDialog owner;
	
	public CloseDialogAction(BaseDialog owner, JDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Disposing closes the dialog, so a caller blocked in a modal setVisible(true) continues.
		dialog.dispose();
	}

}
