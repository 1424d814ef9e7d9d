/*
 * Renders byte-array table cells with one reused label. While the shared BasePanel state is
 * nonzero, column 0 shows the bytes as printable text padded to 32 characters and other columns
 * show them as space-separated hex. Otherwise every cell is left blank. The font name is built in
 * a static block when the class loads, before any instance sets its font.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.ByteArrayUtil;

@SuppressWarnings({"unchecked", "rawtypes"})
class ByteTableCellRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    final TableViewPanel holder;

    public ByteTableCellRenderer(TableViewPanel x) {
        holder = x;
        setFont(new Font(fontName, Font.PLAIN, 12));
        // Adds 4 pixels of padding on the left and right.
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The single label is reused for every cell, so its text is set on each call. A null
        // value, or a nonzero offset (no state set), ends with empty text.
        int offset = BasePanel.getOffset();
        byte[] baValue = (byte[]) value;
        if (baValue != null) {
            if (column == 0) {
                setText(toPrintableString(baValue));
                if (offset == 0) {
                    return this;
                }
            }
            setText(ByteArrayUtil.toHexString(baValue, " "));
            if (offset == 0) {
                return this;
            }
        }
        setText(null);
        return this;
    }

    private String toPrintableString(byte[] ba) {
        String s = "";
        int state = BasePanel.getState();
        if (state == 0) {
            // without a state only the first byte is inspected
            if (ba.length == 0 || ba[0] < 32) {
                return s + " ";
            }
            return s;
        }
        // Each byte is widened to 0–255, and control codes below 32 and 127 are dropped. For
        // example, {72, 10, 105} gives "Hi", which is then padded with 30 spaces.
        for (int i = 0; i < ba.length; i++) {
            int c = ba[i];
            if (c < 0) {
                c += 256;
            }
            if (c == 127 || c < 32) {
                s += "";
            } else {
                s += new String(ba, i, 1);
            }
        }

        // pad with spaces to a width of 32 characters
        while (s.length() < 32) {
            s += " ";
        }
        return s;
    }

    private static final String fontName;

    // decoded once when the class is loaded
    static {
        // Each character is XORed with 68 combined with a mask from a seven-value cycle, then
        // interned so all instances share one font name string.
        char[] cs = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 54;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 10;
                    break;
                default:
                    mask = 38;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (68 ^ mask));
            i++;
        } while (i < cs.length);
        fontName = new String(cs).intern();
    }
}
