/*
 * Restyles the cell value itself, which must be a Component, and returns that same instance
 * instead of building a new one. When alternateRows is set (the default), the value gets the
 * table's selection or normal colours. When boldText is set, unselected cells are striped: even
 * rows take the background the table's default Object renderer gives that row, and odd rows are
 * white. When highlightSelection is set, JComponents are made opaque so their backgrounds are
 * painted. The flags come from the constructors or setters and apply from the next render.
 */
package pl.com.galmelix.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HighlightCellRenderer
        implements TableCellRenderer {

    /**
     * Decoded once at class load: entry 0 is the error message, and entry 1 is the dummy value
     * handed to the default renderer.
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
                    key = 119;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Leaves all three flags at their field defaults: highlightSelection false, alternateRows
     * true, boldText false.
     */
    public HighlightCellRenderer() {
    }

    /**
     * alternateRows stays at its default of true.
     */
    public HighlightCellRenderer(boolean highlightSelection) {
        this.highlightSelection = highlightSelection;
    }

    public HighlightCellRenderer(boolean highlightSelection,
                                 boolean alternateBackground) {
        this.highlightSelection = highlightSelection;
        this.alternateRows = alternateBackground;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int rowIndex,
                                                   int vColIndex) {
        // Null values also fail this check and throw.
        if (!(value instanceof Component)) {
            throw new IllegalArgumentException(strings[0]);
        }

        Component component = (Component) value;

        if (alternateRows) {
            if (isSelected) {
                component.setForeground(table.getSelectionForeground());
                component.setBackground(table.getSelectionBackground());
            } else {
                component.setForeground(table.getForeground());
                if (boldText) {
                    // rowIndex is the view row, so the stripes follow the on-screen order: rows 0,
                    // 2, 4 and so on borrow the default background.
                    if (rowIndex % 2 == 0) {
                        // The default renderer is asked to render an unselected cell for this row
                        // only so its background can be read; its component is not returned.
                        Component defaultC
                                = table.getDefaultRenderer(Object.class)
                                .getTableCellRendererComponent(
                                        table, strings[1], false,
                                        hasFocus, rowIndex, vColIndex);
                        ((JComponent) component).setBackground(defaultC.getBackground());
                    } else {
                        ((JComponent) component).setBackground(java.awt.Color.WHITE);
                    }
                } else {
                    // Without boldText, every unselected row uses the table background, with no
                    // striping.
                    component.setBackground(table.getBackground());
                }
            }
        } else if (boldText) {
            if (rowIndex % 2 == 0) {
                Component defaultC
                        = table.getDefaultRenderer(Object.class)
                        .getTableCellRendererComponent(
                                table, strings[1], false,
                                hasFocus, rowIndex, vColIndex);
                ((JComponent) component).setBackground(defaultC.getBackground());
            } else {
                ((JComponent) component).setBackground(java.awt.Color.WHITE);
            }
        }

        // The instanceof test guards against plain AWT components, which have no setOpaque.
        if (highlightSelection
                && component instanceof JComponent) {
            ((JComponent) component).setOpaque(true);
        }

        // The same object stays in the model, so the colours set here persist until the next
        // render changes them.
        return component;
    }

    /**
     * Stays off unless a constructor or setter enables it.
     */
    private boolean highlightSelection = false;

    public boolean getHighlightSelection() {
        return highlightSelection;
    }

    public void setHighlightSelection(boolean highlightSelection) {
        this.highlightSelection = highlightSelection;
    }

    /**
     * Defaults to true, so colours are applied unless a caller turns this off.
     */
    private boolean alternateRows = true;

    public boolean getAlternateRows() {
        return alternateRows;
    }

    public void setAlternateRows(boolean alternateRows) {
        this.alternateRows = alternateRows;
    }

    /**
     * Despite its name, this flag only switches row striping on or off; it sets no font.
     */
    private boolean boldText = false;

    public boolean getBoldText() {
        return boldText;
    }

    public void setBoldText(boolean boldText) {
        this.boldText = boldText;
    }


}
