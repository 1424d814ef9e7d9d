package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** A modeless window with a message and a running progress bar, shown while work goes on. */
public class PleaseWaitDialog extends JDialog {

    public PleaseWaitDialog(Frame parent, String title, String message) {
        // Modeless, so the caller's work goes on while it is shown.
        super(parent, title, false);
        // The user cannot close it; whoever showed it must dispose it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JLabel messageLabel = new JLabel(message);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        JProgressBar progressBar = new JProgressBar();
        // Indeterminate, as no amount of progress is known.
        progressBar.setIndeterminate(true);
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }
}
