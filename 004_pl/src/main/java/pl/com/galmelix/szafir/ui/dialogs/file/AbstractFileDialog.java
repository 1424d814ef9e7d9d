package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import pl.com.galmelix.swing.dialog.BaseDialog;
import pl.com.galmelix.szafir.util.FileFilterManager;
import pl.com.galmelix.util.swing.FileListCellRenderer;

/**
 * The application's file dialogs: a current folder (the one last used by a dialog of the same id
 * when none is given), its parents in a "look in" box, the special folders, and the folder's
 * content filtered by the file categories of {@link FileFilterManager}.
 */
public abstract class AbstractFileDialog extends BaseDialog {

    /**
     * Read once, when the class loads, from the look and feel active then.
     */
    protected static final Icon ICON_OPEN = UIManager.getIcon("Tree.openIcon");
    protected static final Icon ICON_CLOSED = UIManager.getIcon("Tree.closedIcon");
    protected static final Icon ICON_LEAF = UIManager.getIcon("Tree.leafIcon");

    /**
     * Shared by every dialog, one folder per id; each use is synchronized on the map.
     */
    private static final Map<String, File> lastDirectories = new HashMap<String, File>();

    protected IFileFilterManager fileFilterManager = null;
    private final String id;
    private File currentDirectory;

    protected AbstractFileDialog(Frame parent, boolean modal, String id, File directory) {
        super(parent, modal);
        this.id = id;
        File start = directory;
        // Order: the given folder, then the last one for this id, then the system default; a
        // folder that no longer exists falls through.
        if (start == null || !start.isDirectory()) {
            synchronized (lastDirectories) {
                start = lastDirectories.get(id);
            }
        }
        if (start == null || !start.isDirectory()) {
            start = FileSystemView.getFileSystemView().getDefaultDirectory();
        }
        // The start folder is not recorded; only setDirectory records one.
        currentDirectory = start;
    }

    /** Shows the folder's content (called after the current folder changed). */
    protected abstract void changeDirectory(File directory);

    protected File getCurrentDirectory() {
        return currentDirectory;
    }

    protected void setDirectory(File directory) {
        // A null or non-folder is ignored: the current folder stays and nothing is recorded.
        if (directory != null && directory.isDirectory()) {
            currentDirectory = directory;
            synchronized (lastDirectories) {
                lastDirectories.put(id, directory);
            }
            changeDirectory(directory);
        }
    }

    protected void upDirectory() {
        File parent = currentDirectory.getParentFile();
        // At a root there is no parent, so the folder stays.
        if (parent != null) {
            setDirectory(parent);
        }
    }

    /** The user's home and desktop and the file-system roots; a click opens one. */
    protected JList getSpecialFolderList() {
        FileSystemView view = FileSystemView.getFileSystemView();
        DefaultListModel<File> model = new DefaultListModel<File>();
        model.addElement(view.getHomeDirectory());
        model.addElement(view.getDefaultDirectory());
        // One entry per root, such as each drive on Windows or "/" on Unix.
        for (File root : File.listRoots()) {
            model.addElement(root);
        }
        final JList<File> list = new JList<File>(model);
        list.setCellRenderer(new FileListCellRenderer(true));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                File folder = list.getSelectedValue();
                // Any click, single or double, opens the selected folder; with no selection
                // nothing happens.
                if (folder != null) {
                    setDirectory(folder);
                }
            }
        });
        return list;
    }

    /** The current folder and its parents, the current one selected. */
    protected void setLookInComboBoxForCurrentFolder(JComboBox comboBox) {
        List<File> path = new ArrayList<File>();
        // Each parent goes in front, so "/a/b" gives [/, /a, /a/b].
        for (File folder = currentDirectory; folder != null; folder = folder.getParentFile()) {
            path.add(0, folder);
        }
        DefaultComboBoxModel<File> model = new DefaultComboBoxModel<File>(path.toArray(new File[path.size()]));
        model.setSelectedItem(currentDirectory);
        comboBox.setModel(model);
    }

    /** The folders of the current folder, then its files of the chosen category, by name. */
    protected void setFileListForCurrentFolder(JList list, JProgressBar progressBar, int categoryIndex) {
        // listFiles gives null for a folder that cannot be read; the list then stays empty.
        File[] content = currentDirectory.listFiles();
        DefaultListModel<File> model = new DefaultListModel<File>();
        if (content != null) {
            // File order is by path, with the platform's rules on letter case.
            Arrays.sort(content);
            for (File file : content) {
                if (file.isDirectory() && !file.isHidden()) {
                    model.addElement(file);
                }
            }
            for (File file : content) {
                // Without a filter manager or with a negative category every file is shown.
                if (file.isFile() && (fileFilterManager == null || categoryIndex < 0
                        || fileFilterManager.isAccept(categoryIndex, file))) {
                    model.addElement(file);
                }
            }
        }
        list.setModel(model);
        progressBar.setVisible(false);
    }

    /** The file categories, the first one chosen; then the current folder is shown. */
    protected void setFileFilterComboBox(JComboBox comboBox) {
        if (fileFilterManager == null) {
            // The shared manager is used only when a subclass set none.
            fileFilterManager = FileFilterManager.getInstance();
        }
        String[] names = new String[fileFilterManager.getCategoryCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fileFilterManager.getCategoryName(i);
        }
        // The model chooses its first name, or none when there are no categories.
        comboBox.setModel(new DefaultComboBoxModel<String>(names));
        // The folder is listed again once the categories are in place.
        changeDirectory(currentDirectory);
    }

    /** Shows a folder of the "look in" box by name, indented by its depth. */
    protected class LookInCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof File) {
                File folder = (File) value;
                FileSystemView view = FileSystemView.getFileSystemView();
                int depth = 0;
                // "/a/b" has depth 2 and is indented 20 pixels.
                for (File parent = folder.getParentFile(); parent != null; parent = parent.getParentFile()) {
                    depth++;
                }
                String name = view.getSystemDisplayName(folder);
                // Falls back to the path when the system gives no display name.
                label.setText(name == null || name.isEmpty() ? folder.getPath() : name);
                label.setIcon(view.getSystemIcon(folder));
                // Index -1 is the closed box's own display, which stays unindented.
                label.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, index < 0 ? 0 : depth * 10, 0, 0));
            }
            return label;
        }
    }
}
