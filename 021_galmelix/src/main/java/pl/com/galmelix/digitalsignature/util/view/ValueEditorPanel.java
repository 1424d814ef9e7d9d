package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;

import javax.swing.JPanel;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/**
 * Base panel for value viewers. Implementations take their content from text, from byte
 * data or from a file, and can be reset or commit their changes.
 */
public abstract class ValueEditorPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private boolean enabled = false;

    private static BaseDialog[] holders;

    static {
        if (getHolders() == null) {
            setHolders(new BaseDialog[2]);
        }
    }

    /**
     * Constructs new value viewer.
     *
     * @param enableEditing
     *            - <code>true</code> in order to allow the editing
     */
    public ValueEditorPanel(boolean enableEditing) {
        this.enabled = enableEditing;
    }

    /**
     * Set value to the viewer.
     *
     * @param value
     *            - value text
     * @throws Exception
     */
    public abstract void setValue(String value) throws Exception;

    /**
     * Set bytes to the viewer.
     *
     * @param b
     *            - bytes
     * @param type
     * @throws Exception
     */
    public abstract void setBytes(byte[] b, String type) throws Exception;

    /**
     * Loads the file into the value viewer.
     *
     * @param src
     *            - file
     * @throws Exception
     */
    public abstract void loadFile(File src) throws Exception;

    /**
     * Reset value viewer.
     */
    public abstract void reset();

    /**
     * Commit changes from viewer to the associated value.
     */
    public abstract void commit();

    /**
     * Indicate whether the value can be modified using this viewer.
     *
     * @return <code>true</code> if editing is enabled.
     */
    public boolean isEditingEnabled() {
        return this.enabled;
    }

    /**
     * @param handlers
     *            - the holders
     */
    public static void setHolders(BaseDialog[] handlers) {
        holders = handlers;
    }

    /**
     * @return the holders
     */
    public static BaseDialog[] getHolders() {
        return holders;
    }
}
