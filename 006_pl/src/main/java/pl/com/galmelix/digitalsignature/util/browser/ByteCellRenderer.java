/*
 * Renders byte-array table cells as one line of text. Column 0 shows the bytes as printable
 * characters padded to 32 characters, and every other column shows them as space-separated hex via
 * ByteArrayUtil. One label instance is reused for every cell, so each call sets its text before
 * returning it. The font is set once in the constructor, using the name built in the static
 * initializer.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.ByteArrayUtil;

class ByteCellRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;
    
    final TableViewer model;
    private static final String fontName;
    
    public ByteCellRenderer(TableViewer model) {
        super();
        this.model = model;
        // Plain 12-point font; the name comes from the static initializer, which runs before any
        // constructor.
        setFont(new Font(fontName, Font.PLAIN, 12));
        // Adds 4 pixels of padding on the left and right only.
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Cell values must be byte[] or null; any other type throws ClassCastException here.
        byte[] bArray = (byte[]) value;
        if (bArray == null) {
            setText(null);
        } else {
            if (column == 0) {
                setText(toPrintableString(bArray));
            } else {
                setText(ByteArrayUtil.toHexString(bArray, " "));
            }
        }
        return this;
    }
    
    private String toPrintableString(byte[] array) {
        int i;
        String out = "";
        for (i = 0; i < array.length; i++) {
            int ib = array[i];
            // Maps a signed byte to 0..255, so -1 becomes 255.
            if (ib < 0) ib += 256;
            // Control characters below 0x20 and DEL add nothing to the output.
            if ((ib < 0x20) || (ib == 0x7f)) {
                out += "";
            } else {
                // Decodes this single byte with the platform default charset.
                out += new String(array, i, 1);
            }
        }
        // Pads short results to 32 characters; longer results are not cut.
        for (i = out.length(); i < 32; i++) out += " ";
        return out;
    }
    
    static {
        /* Dekodowanie nazwy czcionki */
        char[] chars = "".toCharArray();
        int n = 0;
        do {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 84;
                    break;
            }
            // Each character is XORed with 122 ^ mask, where the mask cycles through seven values
            // by position.
            chars[n] = (char) (chars[n] ^ (122 ^ mask));
            n++;
        } while (n < chars.length);
        fontName = new String(chars).intern();
    }
    
}
