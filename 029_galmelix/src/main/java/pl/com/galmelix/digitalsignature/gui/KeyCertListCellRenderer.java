/*
 * Draws KeyCertInfo list entries by reusing this one opaque JLabel for every cell. It copies the
 * list's selection colours or normal colours, then picks the text: null for an empty cell, the
 * title plus the slot name for a locked entry, and otherwise the basic subject, falling back to
 * the extended subject. When DebugFlags.enabled is set, these choices are bypassed and the text
 * ends up null.
 */
package pl.com.galmelix.digitalsignature.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;

public class KeyCertListCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 245589486275886453L;
    /**
     * Text placed between the title and the slot name; it is set once by the static initializer.
     */
    private static final String slotLabel;

    public KeyCertListCellRenderer() {
        // A JLabel is transparent by default, so it must be opaque for the background set for each
        // cell to be painted.
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList aList, Object aValue, int aIndex, boolean aIsSelected, boolean aCellHasFocus) {
        boolean flag = DebugFlags.enabled;
        if (aIsSelected) {
            setBackground(aList.getSelectionBackground());
            setForeground(aList.getSelectionForeground());
            if (flag) {
                setBackground(aList.getBackground());
                setForeground(aList.getForeground());
            }
        } else {
            setBackground(aList.getBackground());
            setForeground(aList.getForeground());
        }
        KeyCertInfo kci = (KeyCertInfo) aValue;
        if (!flag) {
            if (kci == null) {
                setText(null);
                return this;
            }
            if (kci.isLocked()) {
                // For a slot named X, the text is the title, then slotLabel, then X and a closing
                // parenthesis; the subject is never read for a locked entry.
                setText(CertificateDisplay.getTitle() + slotLabel + kci.getSlotName() + ')');
                return this;
            }
        }
        String str = kci.getBasicSubject();
        if (!flag && StringUtils.isEmpty(str)) {
            // This fallback applies only when StringUtils.isEmpty reports the basic subject empty,
            // and only when the flag is off.
            str = kci.getExtendedSubject();
        }
        setText(str);
        if (flag) {
            setText(null);
        }
        return this;
    }

    static {
        slotLabel = decode("");
    }

    /**
     * Removes the XOR mask from a stored string.
     */
    private static String decode(String aEncoded) {
        // Uses the same five-position cycle as the other decode methods but with its own keys;
        // index 4 takes the default branch and key 51.
        char chars[] = aEncoded.toCharArray();
        int len = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < len);
        return (new String(chars)).intern();
    }
}
