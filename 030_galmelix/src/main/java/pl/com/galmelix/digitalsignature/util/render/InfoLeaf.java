package pl.com.galmelix.digitalsignature.util.render;

import javax.swing.JLabel;

/**
 * A file of the archive tree, drawn as a label with the file icon; keeps its entry.
 */
class InfoLeaf extends JLabel {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction. getInfo returns this same entry every time.
     */
    private final FileInfo info;

    final SignatureTreePanel owner;

    InfoLeaf(SignatureTreePanel owner, String text, FileInfo info) {
        // Every leaf shares the tree panel's item icon and sits left-aligned with its text.
        super(text, SignatureTreePanel.getItemIcon(), LEFT);
        this.owner = owner;
        this.info = info;
    }

    public FileInfo getInfo() {
        return info;
    }
}
