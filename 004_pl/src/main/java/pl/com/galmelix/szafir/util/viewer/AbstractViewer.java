package pl.com.galmelix.szafir.util.viewer;

import java.io.File;

import javax.swing.JPanel;

/**
 * Base of the document viewers the signing wizard shows (the Word XML viewer, the PDF viewer):
 * a panel that opens a file, closes it and fits it to a new size. In small mode a viewer shows
 * the document without its tool bars. Written from its subclasses and the wizard (no part holds it).
 */
public abstract class AbstractViewer extends JPanel {

    private final boolean smallMode;

    protected AbstractViewer(boolean smallMode) {
        this.smallMode = smallMode;
    }

    public boolean isSmallMode() {
        return smallMode;
    }

    /**
     * Any exception here makes ViewerPanel show nothing and report the document as not displayed.
     */
    public abstract void open(File file) throws Exception;

    public abstract void close();

    /**
     * Called by ViewerPanel whenever the panel changes size, when autoResize is on.
     */
    public abstract void resize();
}
