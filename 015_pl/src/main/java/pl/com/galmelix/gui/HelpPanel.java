/*
 * Shows help pages read-only in a scrolling editor pane and follows links inside it. showPage
 * loads a URL while a wait cursor is shown, and hyperlinkUpdate passes each activated link back to
 * showPage, so navigation stays in this panel. The content type and the log message prefix come
 * from the string table unpacked in the static block.
 */
package pl.com.galmelix.gui;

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

public class HelpPanel extends JPanel implements HyperlinkListener
{
    private static final long serialVersionUID = -1371141763630802893L;
    private JEditorPane editorPane;
    private static final String strings[];

    static
    {
        // unpack the encoded string table
        int[] mask = { 94, 42, 3, 76, 4, 105, 22 };
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        // Each part is XORed char by char with 6 ^ mask[j % 7], and the char after a part gives
        // the length of the next part; the first part's length is 9 here.
        char partLength = '\t';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do
            {
                chars[j] = (char) (chars[j] ^ (6 ^ mask[j % 7]));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packed.length())
            {
                partLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public HelpPanel() {
        editorPane = new JEditorPane();
        editorPane.setContentType(strings[0]);
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(this);
        // A 1x1 GridLayout makes the scroll pane fill the whole panel.
        super.setLayout(new GridLayout(1, 1));
        super.add(new JScrollPane(editorPane));
    }
    public void showPage(URL url)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            editorPane.setPage(url);
        }
        catch (Exception e)
        {
            // Load failures are logged, not rethrown, so a bad link never raises an exception out
            // of the listener.
            Logger.getLogger(HelpPanel.class.getName()).log(Level.SEVERE, strings[1] + url.toString(), e);
        }
        finally
        {
            // switch off the wait cursor
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent ev)
    {
        // Only ACTIVATED events load a page, so ENTERED and EXITED hover events change nothing.
        if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            showPage(ev.getURL());
        }
    }
}
