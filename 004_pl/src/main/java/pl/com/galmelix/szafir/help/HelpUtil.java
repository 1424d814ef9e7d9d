package pl.com.galmelix.szafir.help;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Help for the application's windows: F1 shows the window's help text (key "help" in the
 * window class's bundle).
 */
public final class HelpUtil {

    private static final String HELP_ACTION = "help";

    private HelpUtil() {
    }

    public static void addHelpAction(final JDialog dialog) {
        // WHEN_IN_FOCUSED_WINDOW makes F1 work whichever component of the dialog has focus.
        // Modifier 0 means F1 alone.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP_ACTION);
        dialog.getRootPane().getActionMap().put(HELP_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog's runtime class picks the bundle, so a subclass needs its own "help"
                // key. Where the key is missing, the word "help" is shown.
                JOptionPane.showMessageDialog(dialog, ResourceManager.getString(dialog.getClass(), HELP_ACTION),
                        dialog.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
