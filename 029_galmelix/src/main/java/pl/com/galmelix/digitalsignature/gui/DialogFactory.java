/*
 * Static helpers that build the dialogs of the signing GUI and show certificate details. The
 * labels for the PIN dialog come from Resources, looked up by keys held in a table that is filled
 * once when the class loads. Certificate details arrive either as a CertificateInfo or as a
 * KeyCertInfo converted through CertificateDisplay. Both paths end in a CertificateDialog that is
 * made visible at once.
 */
package pl.com.galmelix.digitalsignature.gui;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;
import pl.com.galmelix.digitalsignature.dialogs.CertificateSelectDialog;
import pl.com.galmelix.digitalsignature.dialogs.CertificateSource;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.dialogs.PinDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.CertificateInfo;
import pl.com.galmelix.swing.Resources;

/**
 * Creates {@code ActionDialog}, {@code KeyCertDialog} and
 * {@code MessageDialog} instances and displays {@code CertificateDialog}.
 */
public class DialogFactory {
    /**
     * Resource keys filled by the static initializer: as createKeyCertDialog reads them, index 0
     * is the OK label key, 1 the title key and 2 the selection label key.
     */
    private static final String[] strings;

    static {
        // The array is filled as a local and assigned at the end, so the final field is set once,
        // after all three entries exist.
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
        // Each character is XORed with a key picked by its index modulo 5, so the keys repeat
        // every five characters; for example index 7 gives 7 % 5 = 2 and uses key 22.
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
        // Interning makes the result the same instance as any equal interned string, such as a
        // matching literal.
        return (new String(chars)).intern();
    }

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private DialogFactory() {
    }

    /**
     * Builds a CertificateSelectDialog for the given operation code and source, with a logger
     * named after CertificateSelectDialog, but does not show it; the caller decides when to
     * display it.
     */
    public static CertificateSelectDialog createWaitDialog(JDialog parent, int operation, CertificateSource action) {
        return new CertificateSelectDialog(parent, true, operation, action, Logger.getLogger(CertificateSelectDialog.class.getName()));
    }

    /**
     * The three labels are looked up in Resources on every call, and kci and both required flags
     * go to PinDialog unchanged.
     */
    public static PinDialog createKeyCertDialog(JDialog parent, KeyCertInfo kci, boolean keyRequired, boolean certRequired) {
        String title = Resources.getString(strings[1]);
        String selectTitle = Resources.getString(strings[2]);
        String okTitle = Resources.getString(strings[0]);
        return new PinDialog(parent, true, title, selectTitle, okTitle, kci,
            keyRequired, certRequired);
    }

    /**
     * Shows the dialog right away and, unlike the create methods, returns nothing, so the caller
     * never holds a reference to the dialog.
     */
    public static void showSignatureDialog(JDialog parent, CertificateInfo cd) {
        CertificateDialog cdlg = new CertificateDialog(parent, true, cd);
        cdlg.setVisible(true);
    }

    /**
     * Converts the KeyCertInfo through CertificateDisplay first, then shows the result the same
     * way showSignatureDialog does.
     */
    public static void showKeyCertDialog(JDialog parent, KeyCertInfo kci) {
        CertificateInfo cd = CertificateDisplay.toCertificateInfo(kci);
        CertificateDialog cdlg = new CertificateDialog(parent, true, cd);
        cdlg.setVisible(true);
    }

    /**
     * Two-button variant that passes the titles straight to ConfirmDialog's six-argument
     * constructor.
     */
    public static ConfirmDialog createMessageDialog(JDialog parent, String title, String content, String okTitle, String cancelTitle) {
        return new ConfirmDialog(parent, true, title, content, okTitle, cancelTitle);
    }

    /**
     * Adds showCancel, which goes to ConfirmDialog's seven-argument constructor; title1 and title2
     * take the places that okTitle and cancelTitle hold in createMessageDialog.
     */
    public static ConfirmDialog createOptionMessageDialog(JDialog parent, String title, String content, String title1, String title2, boolean showCancel) {
        return new ConfirmDialog(parent, true, title, content, title1,
            title2, showCancel);
    }

    /**
     * Same as createMessageDialog, but the dialog is owned by a JFrame rather than a JDialog.
     */
    public static ConfirmDialog createFrameMessageDialog(JFrame parent, String title, String content, String okTitle, String cancelTitle) {
        return new ConfirmDialog(parent, true, title, content, okTitle, cancelTitle);
    }

    /**
     * JFrame-owned counterpart of createOptionMessageDialog.
     */
    public static ConfirmDialog createFrameOptionMessageDialog(JFrame parent, String title, String content, String title1, String title2, boolean showCancel) {
        return new ConfirmDialog(parent, true, title, content, title1,
            title2, showCancel);
    }
}
