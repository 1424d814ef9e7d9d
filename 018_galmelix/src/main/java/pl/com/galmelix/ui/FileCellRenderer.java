/*
 * Renders each cell of a table whose values are File objects as a new JLabel, padded by a 4-pixel
 * horizontal border. Column 0 shows the name with the platform's system icon, column 1 shows the
 * length in bytes right-aligned, and column 2 shows the last-modified time centred, formatted by
 * DateFormatter with the second entry of strings. After building the label, the renderer copies
 * the table's selection or normal colours onto it. The FileSystemView used for icons is obtained
 * once, in the constructor.
 */
package pl.com.galmelix.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.cache.DateFormatter;

public class FileCellRenderer
        implements TableCellRenderer {

    /**
     * Decoded once at class load: entry 0 is the message for a bad cell value, and entry 1 is
     * passed to DateFormatter.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
    };

    // Strings are stored XOR-scrambled with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public FileCellRenderer() {
        // The chooser is created only to obtain its FileSystemView and is then discarded.
        JFileChooser fileChooser = new JFileChooser();
        fileSystemView = fileChooser.getFileSystemView();
    }

    /**
     * Field initializers run before the constructor body, so this null is replaced by the
     * constructor's assignment, not the other way round.
     */
    private FileSystemView fileSystemView = null;


    /**
     * Shared by every label: no padding at top and bottom, and 4 pixels at left and right.
     */
    private static final Border cellBorder
            = BorderFactory.createEmptyBorder(0, 4, 0, 4);

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        // A null value fails this instanceof test too, so null cells throw.
        if (!(value instanceof File)) {
            throw new IllegalArgumentException(strings[0]);
        }
        File file = (File) value;
        JLabel label = null;

        switch (column) {
            case 0: {  // File name column
                label = LabelFactory.createLabel(file.getName(), fileSystemView.getSystemIcon(file), SwingConstants.LEFT, cellBorder);
                break;
            }
            case 1: {  // File size column
                // File.length returns 0 for a file that does not exist.
                label = LabelFactory.createLabel(Long.toString(file.length()), SwingConstants.RIGHT, cellBorder);
                break;
            }
            case 2: {  // File last modified column
                // lastModified returns 0 when the time is unknown, which shows as the epoch date.
                label = LabelFactory.createLabel(DateFormatter.format(new java.util.Date(file.lastModified()), strings[1]), SwingConstants.CENTER, cellBorder);
                break;
            }
            default: {
                break;
            }
        }

        // Colours are read from the table on every call, so a change to the table's theme shows on
        // the next repaint.
        if (isSelected) {
            label.setForeground(table.getSelectionForeground());
            label.setBackground(table.getSelectionBackground());
        } else {
            label.setForeground(table.getForeground());
            label.setBackground(table.getBackground());
        }

        return label;
    }

}
