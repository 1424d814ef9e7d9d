package pl.com.galmelix.digitalsignature.util.render;

import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.util.ByteArrayUtil;

/**
 * The viewer of last resort: shows any content as a table of hexadecimal bytes, 32 a row
 * ({@link HexTableModel}).
 */
public class DataHolder extends AbstractDataPanel {

    private static final long serialVersionUID = 1L;

    private final JScrollPane scrollPane = new JScrollPane();

    private final JTable table = new JTable();

    private HexTableModel model;

    public DataHolder(boolean compact) {
        super(compact);
        // Only the last column stretches, so the fixed first column keeps its 260 pixels.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setShowHorizontalLines(false);
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                    boolean focused, int row, int column) {
                // Byte arrays are shown as hex pairs separated by spaces. Any other value is shown
                // as given.
                Object text = value instanceof byte[] ? ByteArrayUtil.toHexString((byte[]) value, " ") : value;
                return super.getTableCellRendererComponent(t, text, selected, focused, row, column);
            }
        });
        scrollPane.setViewportView(table);
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The preferred size is 600 by 480. Short.MAX_VALUE lets the scroll pane grow without a
        // practical limit.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE));
    }

    @Override
    public void open(String filePath) throws Exception {
        // A path goes through openFile, so both build the same file-backed model.
        openFile(new File(filePath));
    }

    @Override
    public void openData(byte[] data, String uri) throws Exception {
        show(new HexTableModel(this, data));
    }

    @Override
    public void openFile(File file) throws Exception {
        show(new HexTableModel(this, file));
    }

    private void show(HexTableModel newModel) {
        // The previous model is closed before the new one replaces it, so at most one is held.
        close();
        model = newModel;
        table.setModel(model);
        // The widths are set again after every setModel, because setting a model rebuilds the
        // table's columns.
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(260);
        column.setMaxWidth(260);
        column.setPreferredWidth(260);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void close() {
        // Before anything has been opened there is no model, and nothing is closed.
        if (model != null) {
            model.close();
        }
    }
}
