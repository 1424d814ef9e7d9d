package pl.com.galmelix.digitalsignature.util.viewer;

import javax.swing.JLabel;

/**
 * A file of the archive tree, drawn as a label with the file icon; keeps its entry.
 */
class EntryItem extends JLabel {

    private static final long serialVersionUID = 1L;

    private final FileEntry entry;

    final ArchiveViewPanel owner;

    EntryItem(ArchiveViewPanel owner, String text, FileEntry entry) {
        // The icon comes from ArchiveViewPanel and the text is left-aligned; getEntry returns the
        // entry given here.
        super(text, ArchiveViewPanel.fileIcon(), LEFT);
        this.owner = owner;
        this.entry = entry;
    }

    public FileEntry getEntry() {
        return entry;
    }
}
