package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Frame;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;

/** The application's dialogs, made with the main frame as their parent. */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * Unlike the other dialogs here, the caller picks the parent.
     */
    public static PINDialog getPINDialog(Frame parent, KeyCertInfo certInfo, boolean error) {
        return new PINDialog(parent, certInfo, error);
    }

    /** Mode 0: signing and time-stamp certificate, 1: signing only, 2: time-stamp only. */
    public static KeyCertDialog getKeyCertDialog(int mode, String title, ICertificateManager certificateManager) {
        // Always modal, with its own logger named after KeyCertDialog.
        return new KeyCertDialog(MainFrameFactory.getMainFrame(), true, mode, title, certificateManager,
                Logger.getLogger(KeyCertDialog.class.getName()));
    }

    /** A null cancel label leaves only the accept button. */
    public static DecisionDialog getDecisionDialog(String title, String message, String acceptLabel,
            String cancelLabel, boolean modal) {
        // A modeless one does not block, so isAccept must be read once it has closed.
        return new DecisionDialog(MainFrameFactory.getMainFrame(), title, message, acceptLabel, cancelLabel, modal);
    }

    public static void showCertificateInfoDialog(KeyCertInfo certInfo) {
        // Both overloads go through showCertificateInfo and differ only in the source.
        showCertificateInfo(CryptoHelper.getCertHTMLInfo(certInfo, 560, true, true, true));
    }

    public static void showCertificateInfoDialog(CertificateInfoWrapper certificate) {
        showCertificateInfo(CryptoHelper.getCertHTMLInfo(certificate, 560, true, true, true));
    }

    private static void showCertificateInfo(String html) {
        // The HTML is shown in a JLabel, titled with the details button's text.
        JOptionPane.showMessageDialog(MainFrameFactory.getMainFrame(), new JLabel(html),
                ResourceManager.getString("button.details"), JOptionPane.INFORMATION_MESSAGE);
    }
}
