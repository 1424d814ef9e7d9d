/*
 * Renders byte-array table cells as a label: column 0 shows the bytes as printable characters
 * padded to 32, and other columns show them as space-separated hex. The flag from
 * DigitalSignaturePanel.isUninitialized decides whether that text is kept or cleared. The font
 * name is built once in a static initializer.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.ByteArrayUtil;

class ByteCellRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    final DefaultViewer model;
    private static final String fontName;

    static {
        // Each char is XORed with 6 and with one of seven masks chosen by its position modulo 7,
        // so positions 0 and 7 share a mask.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 4;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (6 ^ mask));
            index++;
        } while (index < chars.length);
        fontName = new String(chars).intern();
    }

    public ByteCellRenderer(DefaultViewer source) {
        super();
        model = source;
        setFont(new Font(fontName, Font.PLAIN, 12));
        // Adds four pixels of empty space on the left and right only.
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // When this flag is true, every non-null value falls through both branches and ends with
        // null text; otherwise column 0 returns the printable form and other columns return the
        // hex form.
        boolean init = DigitalSignaturePanel.isUninitialized();
        byte[] content = (byte[]) value;
        if (content != null) {
            if (column == 0) {
                setText(this.toPrintable(content));
                if (!init) {
                    return this;
                }
            }

            setText(ByteArrayUtil.toHexString(content, " "));
            if (!init) {
                return this;
            }
        }

        // Reached for null values and, when uninitialized, for all values, leaving the cell empty.
        setText((String) null);
        return this;
    }

    private String toPrintable(byte[] content) {
        String s = "";
        for (int i = 0; i < content.length; i++) {
            int c = content[i];
            // Converts the signed byte to 0..255, so -1 becomes 255 before the range test.
            if (c < 0) {
                c += 256;
            }

            // Control bytes below 32 and DEL (127) add nothing, so the result can be shorter than
            // the input, and padding then refills it to 32.
            if (c == 127 || c < 32) {
                s = s + "";
            } else {
                s = s + new String(content, i, 1);
            }
        }

        // Pad to a fixed column width
        while (s.length() < 32) {
            s = s + " ";
        }

        return s;
    }
}
