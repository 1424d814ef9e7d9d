package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.ByteArrayUtil;

/**
 * Table cell renderer for byte values. The first column shows the bytes as text, the other
 * columns show them as a space separated hexadecimal string.
 */
class ByteCellRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    private static final String fontName;
    static {
        fontName = "".intern();
    }

    final TableViewer styles;

    /**
     * Construct new renderer for the given viewer.
     * @param viewer
     */
    public ByteCellRenderer(TableViewer viewer) {
        styles = viewer;
        setFont(new Font(fontName, Font.PLAIN, 12));
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object bytes, boolean isSelected,
            boolean hasFocus, int row, int column) {
        byte[] b = (byte[]) bytes;
        if (b != null) {
            if (column == 0) {
                setText(toDisplayText(b));
            } else {
                setText(ByteArrayUtil.toHexString(b, " "));
            }
        } else {
            setText(null);
        }

        return this;
    }

    /**
     * Converts the bytes to text, replacing control characters, and pads the result with
     * spaces to at least 32 characters.
     */
    private String toDisplayText(byte[] b) {
        String t = "";

        for (int p = 0; p < b.length; p++) {
            int ch = b[p];
            if (ch < 0) {
                ch += 256;
            }
            if (ch == 0x7F || ch < 0x20) {
                t += "";
            } else {
                t += new String(b, p, 1);
            }
        }

        while (t.length() < 0x20) {
            t += " ";
        }

        return t;
    }
}
