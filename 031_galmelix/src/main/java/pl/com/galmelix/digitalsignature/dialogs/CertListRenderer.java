/*
 * Renders each entry of a certificate list as one line of text, reusing this single JLabel for
 * every cell. For each cell it reads a context array from CertificateSelectDialog.getContexts().
 * When that array is non-null, it applies the list's selection colours and shows a slot line for
 * locked entries; for other entries it joins the subject with an origin suffix. When the array is
 * null, the text is cleared. Label fragments come from a string table filled once at class load,
 * before any rendering.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;

public class CertListRenderer extends JLabel implements ListCellRenderer {
    
    private static final long serialVersionUID = 245589486275886453L;
    
    /**
     * Opacity is required so that the background colour set for each cell is actually painted,
     * because a JLabel is transparent by default.
     */
    public CertListRenderer() {
        setOpaque(true);
    }
    
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The context array is read once per call, so every branch below sees the same value.
        Object[] holder = CertificateSelectDialog.getContexts();
        if (holder != null) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                
                if (holder == null) {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
                
                
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
        } else {
            // Without a context, only the foreground is reset, so the background keeps whatever
            // the previous cell left on this shared label.
            setForeground(list.getForeground());
        }
        
        // The list model must hold KeyCertInfo values, because any other type throws
        // ClassCastException here. A null entry renders as blank text.
        KeyCertInfo info = (KeyCertInfo) value;
        if (holder != null) {
            if (info == null) {
                setText(null);
                return this;
            }
    
        }
        
        if (holder != null) {
            // A locked entry shows the display title, a separator and its slot name instead of
            // subject details, and rendering stops there.
            if (info.isLocked()) {
                setText(CertificateDisplay.getTitle() + strings[1] + info.getSlotName() + "");
                
                if (holder != null) {
                    return this;
                }
            }
        }
        
        String subject = info.getBasicSubject();
        
        // The origin defaults to a single space, so the subject text still ends with a gap. When
        // an origin exists, it becomes the table prefix followed by the origin.
        String originText = " ";
        String certOrigin = info.getCertOrigin();
        if (holder != null) {
            if (certOrigin != null) {
                originText = strings[0] + info.getCertOrigin() + "";
            }
        } else {
            originText = certOrigin;
        }
        
        StringBuilder builder = new StringBuilder();
        
        if (holder != null) {
            // An empty basic subject falls back to the extended subject, so an entry without a
            // short subject still gets a label.
            subject = StringUtil.isEmpty(subject) ? info.getExtendedSubject() : subject;
        }
        
        // certOrigin is reused to hold the combined text. For example, subject "CN=A" with the
        // default origin gives "CN=A ".
        certOrigin = builder.append(subject).append(originText).toString();
        setText(certOrigin);
        
        if (holder != null) {
            return this;
        }
        
        // Without a context, the text set above is cleared, so the cell renders blank.
        setText(null);
        return this;
    }
    private static final String[] strings;

    // Decodes the packed string table: each chunk after the first is prefixed by its length.
    static {
        // Two slots are filled: index 0 is the origin prefix and index 1 is the locked-slot
        // separator, as the renderer uses them.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 2;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 3;
                        break;
                    case 4:
                        key = 66;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (100 ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // After each chunk, the char at the new position gives the next chunk's length. The
            // increment at the top of the loop then skips past that length char.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }
    
}
