package pl.com.galmelix.szafir.ui.tasks;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * What a counter-signature is put over: the signature (its signer and time), its signature value,
 * and the signed data's file or a message where the signature does not hold it.
 */
public class CounterSignaturePanel extends JPanel {

    private final JLabel signatureLabel = new JLabel();
    /**
     * 4 rows by 40 columns set the preferred size; the scroll pane takes longer values.
     */
    private final JTextArea valueArea = new JTextArea(4, 40);
    private final JLabel dataLabel = new JLabel();

    public CounterSignaturePanel() {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        valueArea.setEditable(false);
        // Wraps at any character, as word wrapping stays off, so a long value without spaces still
        // fits the width.
        valueArea.setLineWrap(true);
        add(signatureLabel, BorderLayout.NORTH);
        add(new JScrollPane(valueArea), BorderLayout.CENTER);
        add(dataLabel, BorderLayout.SOUTH);
    }

    public void setSignature(SignatureWrapper signature) {
        // The signing time is shown in its toString form.
        signatureLabel.setText(signature.getCertificateSubject() + " (" + signature.getSigningTime() + ")");
    }

    public void setSignatureValue(String signatureValue) {
        valueArea.setText(signatureValue);
    }

    /**
     * Shares its label with setDataMessage; whichever is called last is shown.
     */
    public void setData(File data) {
        dataLabel.setText(data.getAbsolutePath());
    }

    public void setDataMessage(String message) {
        dataLabel.setText(message);
    }
}
