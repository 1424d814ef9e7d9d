package pl.com.galmelix.util.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/** Shows a file of a list by its name, with the system's icon for it when asked. */
public class FileListCellRenderer extends DefaultListCellRenderer {

    private final boolean showIcon;

    public FileListCellRenderer(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The default renderer sets colours, border and toString text. Only the text and icon are
        // replaced below.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof File) {
            File file = (File) value;
            FileSystemView view = FileSystemView.getFileSystemView();
            // A null or empty display name falls back to the full path.
            String name = view.getSystemDisplayName(file);
            label.setText(name == null || name.isEmpty() ? file.getPath() : name);
            // The icon is cleared when icons are off, because the same label is reused for every
            // cell.
            label.setIcon(showIcon ? view.getSystemIcon(file) : null);
        }
        return label;
    }
}
