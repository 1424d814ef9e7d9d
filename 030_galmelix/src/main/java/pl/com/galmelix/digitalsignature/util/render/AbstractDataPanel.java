package pl.com.galmelix.digitalsignature.util.render;

import java.io.File;

import javax.swing.JPanel;

import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;

/**
 * The viewers' base of this version: a panel that opens a document from a path, a file or bytes,
 * refreshes and closes it; built with whether it shows the document alone (compact) or with its tools.
 */
public abstract class AbstractDataPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The dialogs the viewers share while a preview is loaded. */
    private static EscapableDialog[] buffers;

    /**
     * Fixed at construction. Subclasses read it through isCompact.
     */
    private final boolean compact;

    public AbstractDataPanel(boolean compact) {
        this.compact = compact;
    }

    /**
     * Subclasses open a document from a path, bytes or a file. Each may throw whatever its loading
     * raises.
     */
    public abstract void open(String filePath) throws Exception;

    public abstract void openData(byte[] data, String uri) throws Exception;

    public abstract void openFile(File file) throws Exception;

    public abstract void refresh();

    public abstract void close();

    public boolean isCompact() {
        return compact;
    }

    public static EscapableDialog[] getBuffers() {
        // Returns the shared array itself, not a copy. It is null until setBuffers is called.
        return buffers;
    }

    public static void setBuffers(EscapableDialog[] value) {
        buffers = value;
    }
}
