/*
 * Shows a read-only page in a scrolling editor pane and follows the links inside it. The
 * constructor sets the pane's content type from the string table, makes it read-only and registers
 * the panel as its own hyperlink listener, so a clicked link comes back through showPage and loads
 * into the same pane. Each load shows a wait cursor, logs any failure with the URL, and restores
 * the default cursor.
 */
package pl.com.galmelix.ui;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows content from provided URL.
 * 
 */
public class HtmlPanel extends JPanel implements HyperlinkListener {

    private static final long serialVersionUID = -1371141763630802893L;

    private JEditorPane pane = new JEditorPane();

    /**
     * Two-entry table filled once by the static block: index 1 is the pane's content type and
     * index 0 is the prefix of the load-failure log message.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = ' ';
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 115;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (83 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        strings = decoded;
    }

    /**
     * Creates a editor.
     */
    public HtmlPanel() {
        super();
        // The flag is read before the pane is set up; when it is false, the shared dialog name in
        // BaseDialog is reset to empty after the layout is built.
        boolean flag = ConfigLoader.primaryFlag();

        pane.setContentType(strings[1]);
        pane.setEditable(false);
        pane.addHyperlinkListener(this);

        // A one-by-one grid makes the scroll pane fill the whole panel.
        this.setLayout(new GridLayout(1, 1));
        this.add(new JScrollPane(pane));
        if (!flag) {
            BaseDialog.setSharedName("");
        }
    }

    /**
     * Tries to put the editor into passed URL.
     */
    public void showPage(URL url) {
        // The wait cursor is set before the blocking load, and the finally block puts the default
        // cursor back even when setPage throws.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            pane.setPage(url);
        } catch (Exception e) {
            final String msg = strings[0] + url.toString();
            Logger.getLogger(HtmlPanel.class.getName()).log(Level.SEVERE, msg, e);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Update page on user action.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only a click (ACTIVATED) loads a page; mouse enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            showPage(e.getURL());
        }
    }
}
