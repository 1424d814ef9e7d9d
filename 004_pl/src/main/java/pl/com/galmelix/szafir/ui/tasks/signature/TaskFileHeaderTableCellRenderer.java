package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;

/** The file list's header as the table draws it, each column explained in its tip. */
public class TaskFileHeaderTableCellRenderer implements TableCellRenderer {

    private final TableCellRenderer renderer;

    /**
     * Wraps the table's own header renderer so the header keeps its look.
     */
    public TaskFileHeaderTableCellRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Tips go only on JComponent results, keyed "column." plus the view column index, e.g.
        // "column.2".
        if (component instanceof JComponent) {
            ((JComponent) component).setToolTipText(
                    ResourceManager.getString(TaskFileHeaderTableCellRenderer.class, "column." + column));
        }
        return component;
    }
}
