/*
 * Shows an HTML page in a scrolling, read-only editor pane and loads the target of any link the
 * user clicks into the same pane. showPage does the loading, with a wait cursor and logging of
 * failures, and hyperlinkUpdate passes activated links back into it. Building a panel may also
 * rewrite EscapeDialog's shared count, depending on RuntimeFlags.isStrictMode.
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

public class HtmlPanel extends JPanel implements HyperlinkListener {

    private static final long serialVersionUID = -1371141763630802893L;
    /**
     * There is one pane per panel, and every page, including linked ones, replaces its content.
     */
    private JEditorPane editorPane = new JEditorPane();
    private static final String strings[];

    static {
        String[] decoded = new String[2];
        decodeChunks("", 32, 113, decoded, 0);
        strings = decoded;
    }

    public HtmlPanel() {
        boolean runtimeCheck = RuntimeFlags.isStrictMode();
        editorPane.setContentType(strings[1]);
        // A JEditorPane fires hyperlink events only when it is not editable, so this call is what
        // makes links clickable.
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(this);
        // A 1x1 grid makes the scroll pane fill the whole panel.
        setLayout(new GridLayout(1, 1));
        add(new JScrollPane(editorPane));
        // With count at 0 this sets it to 24. From any other count it sets 1, so 99 becomes 1.
        if (!runtimeCheck) EscapeDialog.setCount(EscapeDialog.getCountOrDefault() + 1);
    }

    public void showPage(URL url) {
        // The finally block restores the default cursor whether the load succeeds or fails.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Put the page in the editor pane.
            editorPane.setPage(url);
        } catch (Exception e) {
            // Log that the page could not be loaded.
            Logger.getLogger(HtmlPanel.class.getName()).
                    log(Level.SEVERE, strings[0] + url.toString(), e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks are followed; ENTERED and EXITED events from hovering are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            showPage(e.getURL());
        }
    }

    // Decodes a sequence of chunks: the first has the given length, each following one is preceded by its length.
    private static int decodeChunks(String data, int firstLength, int key, String[] out, int start) {
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            // Slots of out from start onward are filled in order, and the returned value is the
            // next free slot.
            out[start++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= data.length()) {
                return start;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles every seven characters; these masks differ from those in the other
            // classes' decode methods.
            switch (i % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 38;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
