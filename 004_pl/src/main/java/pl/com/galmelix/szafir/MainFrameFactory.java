package pl.com.galmelix.szafir;

/**
 * Makes the one main window of the application, the first time it is asked for.
 */
public final class MainFrameFactory {

    private static AbstractMainFrame mainFrame = null;

    private MainFrameFactory() {
    }

    /**
     * Synchronized so that concurrent first calls make only one frame.
     */
    public static synchronized AbstractMainFrame getMainFrame() {
        if (mainFrame == null) {
            mainFrame = new MainFrame();
        }
        return mainFrame;
    }
}
