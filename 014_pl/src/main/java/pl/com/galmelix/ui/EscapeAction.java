package pl.com.galmelix.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * Closes the dialog that the Esc key is bound to: the action that the dialog bases
 * (EscapeDialog and BaseDialog here, gui.EscapeDialog, swing.BaseDialog) put in their root pane's action map.
 */
public class EscapeAction extends AbstractAction {

    private static final long serialVersionUID = -7634100579469410929L;
    private JDialog dialog = null;
    final JDialog owner;

    public EscapeAction(JDialog owner, JDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Disposes only the dialog passed second; the owner is stored but not used here.
        dialog.dispose();
    }
}
