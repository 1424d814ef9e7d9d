package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.szafir.resources.ResourceManager;

/** A modal message with an OK button. */
public class MessageDialog extends JDialog {

    public MessageDialog(Frame parent, String title, String message) {
        // Modal, so setVisible returns only after OK or the window is closed.
        super(parent, title, true);
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        JButton okButton = new JButton(ResourceManager.getString("button.ok"));
        // OK only disposes; the dialog reports no result.
        okButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(okButton);
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // A null parent centres it on the screen.
        setLocationRelativeTo(parent);
    }
}
