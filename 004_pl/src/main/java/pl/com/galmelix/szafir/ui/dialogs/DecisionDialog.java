package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A message with an accept button and, when its label is given, a cancel button; {@link #isAccept()}
 * says which one closed it (closing the window counts as cancel).
 */
public class DecisionDialog extends JDialog {

    /**
     * Stays false when the window is closed by its frame, which counts as cancel.
     */
    private boolean accept = false;

    public DecisionDialog(Frame parent, String title, String message, String acceptLabel, String cancelLabel,
            boolean modal) {
        // When modal, setVisible blocks until the dialog closes, so isAccept can be read right
        // after it.
        super(parent, title, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton acceptButton = new JButton(acceptLabel);
        acceptButton.addActionListener(e -> close(true));
        buttons.add(acceptButton);
        if (cancelLabel != null) {
            JButton cancelButton = new JButton(cancelLabel);
            cancelButton.addActionListener(e -> close(false));
            buttons.add(cancelButton);
        }
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses the accept button.
        getRootPane().setDefaultButton(acceptButton);
        pack();
        setLocationRelativeTo(parent);
    }

    private void close(boolean accepted) {
        // Set before dispose, so the value is in place when a modal setVisible returns.
        accept = accepted;
        dispose();
    }

    public boolean isAccept() {
        return accept;
    }
}
