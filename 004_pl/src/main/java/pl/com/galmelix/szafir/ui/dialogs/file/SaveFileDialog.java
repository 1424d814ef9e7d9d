package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/** Asks where to save a file: shown with setVisible, the chosen file or null when cancelled. */
public class SaveFileDialog {

    private final Component parent;
    private final JFileChooser chooser;
    private File selectedFile;

    public SaveFileDialog(Component parent, File directory, String fileName) {
        this.parent = parent;
        chooser = new JFileChooser(directory);
        // The name is resolved against the chooser's current folder, which is the given folder, or
        // the chooser's default one when that is null.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
    }

    /**
     * Hiding does nothing; showSaveDialog blocks until the user answers.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // Cancel, closing or an error stores null, so a choice from an earlier showing never
            // survives.
            selectedFile = chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
        }
    }

    public File getSelectedFile() {
        return selectedFile;
    }
}
