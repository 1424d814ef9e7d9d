/*
 * Renders each InfoEntry cell of the info table as left-aligned text with 4 pixels of padding on
 * each side, and takes its colours from the table on every call. Which InfoEntry value a cell
 * shows depends on its column and on whether InfoTablePanel's static settings array is null.
 */
package pl.com.galmelix.digitalsignature.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import pl.com.galmelix.crypto.common.utils.TextUtils;
import pl.com.galmelix.crypto.library.info.InfoEntry;

class InfoCellRenderer
extends DefaultTableCellRenderer {
    private Border emptyBorder;
    final InfoTablePanel owner;

    public InfoCellRenderer(InfoTablePanel owner2) {
        // Built once and reused, since this single renderer instance paints every cell.
        this.emptyBorder = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        this.owner = owner2;
        this.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        InfoEntry cellInfo = (InfoEntry)value;
        this.setBorder(this.emptyBorder);
        // When settings is null, columns 0, 1 and 2 show the first, second and third values.
        // Otherwise only column 1 gets text, and that text is the third value.
        String[] settings = InfoTablePanel.getSettings();
        this.setForeground(table.getForeground());
        this.setBackground(table.getBackground());
        if (settings == null && column == 0) {
            this.setText(TextUtils.toDisplayText(cellInfo.getFirstValue()));
            if (settings == null) {
                // 2 is SwingConstants.LEFT.
                this.setHorizontalAlignment(2);
                return this;
            }
        }
        if (settings == null && column == 1) {
            this.setText(TextUtils.toDisplayText(cellInfo.getSecondValue()));
            if (settings == null) {
                this.setHorizontalAlignment(2);
                return this;
            }
        }
        if (column == (settings == null ? 2 : 1)) {
            this.setText(TextUtils.toDisplayText(cellInfo.getThirdValue()));
        }
        this.setHorizontalAlignment(2);
        return this;
    }
}
