package pl.com.galmelix.szafir;

import javax.swing.JFrame;

/**
 * The application's main window; it rereads its texts when the language changes.
 */
public abstract class AbstractMainFrame extends JFrame {

    /**
     * Called after a language change; an implementation rereads every shown text.
     */
    public abstract void updateLang();
}
