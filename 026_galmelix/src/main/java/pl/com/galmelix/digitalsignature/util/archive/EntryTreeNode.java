package pl.com.galmelix.digitalsignature.util.archive;

import javax.swing.JLabel;

/**
 * A file of the archive tree, drawn as a label with the file icon; keeps its entry.
 */
class EntryTreeNode extends JLabel {

    private static final long serialVersionUID = 1L;

    private final FileEntry entry;

    final ArchiveTreePanel owner;

    EntryTreeNode(ArchiveTreePanel owner, String text, FileEntry entry) {
        // All file nodes share ArchiveTreePanel's leaf icon, and the text is left-aligned.
        super(text, ArchiveTreePanel.getLeafIcon(), LEFT);
        this.owner = owner;
        this.entry = entry;
    }

    public FileEntry getEntry() {
        return entry;
    }
}
