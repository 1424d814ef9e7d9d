/*
 * Disposes the dialog passed at construction when performed; BaseDialog registers it in its root
 * pane's action map so a key binding can close the dialog.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

class CloseDialogAction extends AbstractAction {
	private static final long serialVersionUID = -7634100579469410929L;
	private JDialog dialog = null;

	public CloseDialogAction(BaseDialog owner, JDialog dialog) {
		super();

		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}

	final BaseDialog owner;
}
