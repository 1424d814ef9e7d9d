package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;

/**
 * A row of the wizard's file list: the file's name (its status in the tip), a mark once it was
 * looked at, and a mark when a PDF stamp is placed on it.
 */
public class TaskFileTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The value is not passed to the base, which would show its text; this method sets the
        // text itself.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // Every column's value is the whole task object.
        SignatureTaskObject taskObject = (SignatureTaskObject) value;
        setHorizontalAlignment(column == 0 ? SwingConstants.LEADING : SwingConstants.CENTER);
        // Cleared first, as the one renderer component is reused for every cell.
        setToolTipText(null);
        switch (column) {
            case 0:
                setText(taskObject.getSource().getName());
                if (taskObject.getStatus() != SignatureTOStatus.NONE) {
                    // Files with status NONE get no tip.
                    setToolTipText(taskObject.getStatusDescription());
                }
                break;
            case 1:
                setText(taskObject.isWatched() ? "\u2713" : "");
                break;
            // Any column past 1 is the stamp column.
            default:
                setText(taskObject.getPdfGfxInfo() != null ? "\u270e" : "");
                break;
        }
        return this;
    }
}
