package pl.com.galmelix.digitalsignature.util.render;

import java.io.File;

import javax.swing.JPanel;

import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;

/**
 * The viewers' base of this version: a panel that opens a document from a path, a file or bytes,
 * refreshes and closes it; built with whether the viewer may edit.
 */
public abstract class AbstractDataPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The dialogs the viewers share while a preview is loaded. */
    private static EscapableDialog[] buffers;

    private final boolean editable;

    public AbstractDataPanel(boolean editable) {
        this.editable = editable;
    }

    public abstract void open(String filePath) throws Exception;

    public abstract void openData(byte[] data, String uri) throws Exception;

    public abstract void openFile(File file) throws Exception;

    public abstract void refresh();

    public abstract void close();

    public boolean isEditable() {
        return editable;
    }

    public static EscapableDialog[] getBuffers() {
        return buffers;
    }

    public static void setBuffers(EscapableDialog[] value) {
        buffers = value;
    }
}
