package pl.com.galmelix.crypto.library.gui.signing;

import java.awt.Image;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.crypto.library.gui.dialogs.DialogResult;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.SigningType;

/**
 * SigningDialogs is a utility class, all methods are static.
 *
 */
public class SigningDialogs {
    /** ikona dla wszystkich okienek */
    private static final Image icon;

    static {
        // decodes the icon resource path
        char[] path = "".toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 30;
                    break;
            }
            path[pos] = (char) (path[pos] ^ (121 ^ mask));
            pos++;
        } while (pos < path.length);
        icon = new ImageIcon(Objects.requireNonNull(SigningDialogs.class.getResource(new String(path).intern()))).getImage();
    }

    /**
     * Constructor of SigningDialogs is private, to prevent instancing
     */
    private SigningDialogs() {
    }

    /**
     * Shows the key list dialog, or the key file dialog when no keys are configured
     *
     * @return the value which user has selected
     */
    public static DialogResult show() {
        return show(null);
    }

    /**
     * Shows the key list dialog, or the key file dialog when no keys are configured
     *
     * @return the value which user has selected
     */
    public static DialogResult show(JDialog parent) {
        List<LibraryEntry> keyEntries;
        try {
            keyEntries = ProviderSettings.loadProviders();
        } catch (Exception e) {
            keyEntries = Collections.emptyList();
        }
        if (keyEntries.isEmpty()) {
            return showSigning(parent);
        } else {
            JFrame hiddenParent = null;
            KeyListDialog keyListDialog;
            if (parent == null) {
                hiddenParent = createHiddenFrame();
                keyListDialog = new KeyListDialog(hiddenParent, true, keyEntries);
                keyListDialog.setLocationRelativeTo(null);
            } else {
                keyListDialog = new KeyListDialog(parent, true, keyEntries);
            }
            keyListDialog.setAlwaysOnTop(true);
            keyListDialog.setIconImage(icon);
            keyListDialog.setVisible(true);
            keyListDialog.dispose();
            if (hiddenParent != null) {
                hiddenParent.dispose();
            }
            return keyListDialog.getResult();
        }
    }

    /**
     * Creates and shows the key file dialog
     *
     * @return the value which user has selected
     */
    public static DialogResult showSigning() {
        return showSigning((JDialog)null);
    }

    /**
     * Creates and shows the key file dialog
     *
     * @return the value which user has selected
     */
    public static DialogResult showSigning(JDialog parent) {
        Settings settings = Settings.getInstance();
        SigningType signingSettings = settings == null ? null : settings.getSigning();
    	SigningLibraryConfig params = signingSettings == null ? null : signingSettings.getLibraryConfig();
        JFrame hiddenParent = null;
        KeyFileDialog keyFileDialog;
        if (parent == null) {
                hiddenParent = createHiddenFrame();
            keyFileDialog = new KeyFileDialog(hiddenParent, true, params);
                keyFileDialog.setLocationRelativeTo(null);
        } else {
            keyFileDialog = new KeyFileDialog(parent, true, params);
        }
        keyFileDialog.setAlwaysOnTop(true);
        keyFileDialog.setIconImage(icon);
        keyFileDialog.setVisible(true);
        keyFileDialog.dispose();
        if (hiddenParent != null) {
            hiddenParent.dispose();
        }
        DialogResult addResult = keyFileDialog.getResult();
        if(EscapableDialog.defaultResult() != 0) {
            KeyListDialog.setFlags(new int[3]);
        }
        return addResult;
    }

    /**
     * Creates and shows a zero-sized, undecorated parent frame
     */
    private static JFrame createHiddenFrame() {
        JFrame hiddenFrame = new JFrame();
        hiddenFrame.setSize(0, 0);
        hiddenFrame.setUndecorated(true);
        hiddenFrame.setIconImage(icon);
        hiddenFrame.setVisible(true);
        return hiddenFrame;
    }
}
