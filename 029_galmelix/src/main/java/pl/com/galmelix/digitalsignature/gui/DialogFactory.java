package pl.com.galmelix.digitalsignature.gui;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertDetails;
import pl.com.galmelix.digitalsignature.util.CertificateReportFormatter;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Creates {@code ActionDialog}, {@code KeyCertDialog} and
 * {@code MessageDialog} instances and displays {@code CertificateDialog}.
 */
public class DialogFactory {
    private static final String[] strings;

    static {
        String [] local = new String[3];
        local[0] = decode("");
        local[1] = decode("");
        local[2] = decode("");
        strings = local;
    }

    /**
     * Removes the XOR mask from a stored string.
     */
    private static String decode(String encoded) {
        char chars[] = encoded.toCharArray();
        int len = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < len);
        return (new String(chars)).intern();
    }

    private DialogFactory() {
    }

    public static ActionDialog createWaitDialog(JDialog parent, int operation, DialogAction action) {
        return new ActionDialog(parent, true, operation, action, Logger.getLogger(ActionDialog.class.getName()));
    }

    public static KeyCertDialog createKeyCertDialog(JDialog parent, KeyCertInfo kci, boolean keyRequired, boolean certRequired) {
        String title = ResourceManager.getString(strings[1]);
        String selectTitle = ResourceManager.getString(strings[2]);
        String okTitle = ResourceManager.getString(strings[0]);
        return new KeyCertDialog(parent, true, title, selectTitle, okTitle, kci,
            keyRequired, certRequired);
    }

    public static void showSignatureDialog(JDialog parent, CertDetails cd) {
        CertificateDialog cdlg = new CertificateDialog(parent, true, cd);
        cdlg.setVisible(true);
    }

    public static void showKeyCertDialog(JDialog parent, KeyCertInfo kci) {
        CertDetails cd = CertificateReportFormatter.toCertDetails(kci);
        CertificateDialog cdlg = new CertificateDialog(parent, true, cd);
        cdlg.setVisible(true);
    }

    public static MessageDialog createMessageDialog(JDialog parent, String title, String content, String okTitle, String cancelTitle) {
        return new MessageDialog(parent, true, title, content, okTitle, cancelTitle);
    }

    public static MessageDialog createOptionMessageDialog(JDialog parent, String title, String content, String title1, String title2, boolean showCancel) {
        return new MessageDialog(parent, true, title, content, title1,
            title2, showCancel);
    }

    public static MessageDialog createFrameMessageDialog(JFrame parent, String title, String content, String okTitle, String cancelTitle) {
        return new MessageDialog(parent, true, title, content, okTitle, cancelTitle);
    }

    public static MessageDialog createFrameOptionMessageDialog(JFrame parent, String title, String content, String title1, String title2, boolean showCancel) {
        return new MessageDialog(parent, true, title, content, title1,
            title2, showCancel);
    }
}
