package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;

import javax.swing.JPanel;

/**
 * Panel providing some basic view of a digitally signed data.
 */
public abstract class BasePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new base panel.
     *
     * @param active the value later returned by {@link #getActive()}
     */
    public BasePanel(boolean active) {
        this.active = active;
    }

    /**
     * Loads text data into the panel.
     *
     * @throws Exception if the method fails for some reason
     */
    public abstract void loadText(String title) throws Exception;

    /**
     * Loads signature data into the panel.
     *
     * @throws Exception if the method fails for some reason
     */
    public abstract void loadSignature(byte[] data, String title)
            throws Exception;

    /**
     * Loads a file into the panel.
     *
     * @param file the file with the data
     *
     * @throws Exception if the method fails for some reason
     */
    public abstract void loadFile(File file) throws Exception;

    /**
     * Clears the panel.
     */
    public abstract void clear();

    /**
     * Refreshes the panel.
     */
    public abstract void refresh();

    /**
     * Checks the status of the panel.
     *
     * @return the flag given to the constructor
     */
    public boolean getActive() {
        return this.active;
    }

    public static void setState(int newState) {
        BasePanel.state = newState;
    }

    public static int getState() {
        return BasePanel.state;
    }

    // 22 while no state is set, 0 otherwise
    public static int getOffset() {
        return (getState() == 0) ? 22 : 0;
    }

    private boolean active = false;
    private static int state;

    static {
        if(getState() == 0) {
            setState(26);
        }
    }
}
