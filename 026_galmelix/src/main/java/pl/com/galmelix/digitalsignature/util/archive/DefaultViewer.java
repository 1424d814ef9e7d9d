package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

/**
 * The viewer of last resort: shows any content as a table of hexadecimal bytes,
 * 32 a row ({@link FileTableModel}, {@link HexCellRenderer}).
 */
public class DefaultViewer extends BaseSignaturePanel {

    private static final long serialVersionUID = 1L;

    private final JScrollPane scrollPane = new JScrollPane();

    private final JTable table = new JTable();

    private FileTableModel model;

    public DefaultViewer(boolean active) {
        super(active);
        // The last column absorbs width changes.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setShowHorizontalLines(false);
        table.setDefaultRenderer(Object.class, new HexCellRenderer(this));
        scrollPane.setViewportView(table);
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Preferred size is 600x480, and the view can grow without limit both ways.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE));
    }

    @Override
    public void loadText(String content) throws Exception {
        // The text is taken as a file path, not as content to show.
        loadFile(new File(content));
    }

    @Override
    public void loadBytes(byte[] bytes, String contentType) throws Exception {
        // contentType is ignored, because every byte array is shown as hex.
        show(new FileTableModel(this, bytes));
    }

    @Override
    public void loadFile(File file) throws Exception {
        show(new FileTableModel(this, file));
    }

    private void show(FileTableModel newModel) {
        // The previous model is closed before the new one takes its place.
        clear();
        model = newModel;
        table.setModel(model);
        // Equal min, max and preferred widths fix column 0 at 260 px, so the user cannot resize
        // it.
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(260);
        column.setMaxWidth(260);
        column.setPreferredWidth(260);
    }

    @Override
    public void clear() {
        if (model != null) {
            model.close();
        }
    }

    @Override
    public void refresh() {
    }
}
