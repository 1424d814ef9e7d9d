/*
 * Shows a page from a URL in a read-only editor pane inside a scroll pane, and follows activated
 * links within the same pane. The static block decodes two texts: the content type set on the
 * editor and a message prefix used when a load fails. showPage shows a wait cursor while loading,
 * logs any failure at SEVERE together with the URL, and restores the default cursor in every case.
 * hyperlinkUpdate sends clicked links back into showPage, so navigation stays inside the panel.
 */
package pl.com.galmelix.swing;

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
	
	private JEditorPane editor;

	private static final String[] texts;
	static {
		final String[] strings = new String[2];
		int index = 0;
		// Encoded texts: each part after the first is preceded by its length
		String s = "";
		int length = "".length();
		int partLength = 32;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = s.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 82;
					break;
				default:
					mask = 126;
					break;
				}
				chars[i] = (char) (chars[i] ^ (28 ^ mask));
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			pos += partLength;
			if (pos >= length) {
				break;
			}
			partLength = s.charAt(pos);
		}
		texts = strings;
	}
	
    public HtmlPanel() {
        super();
        editor = new JEditorPane();
        editor.setContentType(texts[1]);
        editor.setEditable(false);
        editor.addHyperlinkListener(this);

        // A 1x1 grid lets the scroll pane fill the whole panel.
        setLayout(new GridLayout(1, 1));
        add(new JScrollPane(editor));
    }

    public void showPage(URL url) {
        // JEditorPane may load some documents asynchronously, so the wait cursor can clear before
        // the page has finished loading.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            editor.setPage(url);
        } catch (Exception e) {
			String message = texts[0] + url.toString();
			String className = HtmlPanel.class.getName();
			Logger.getLogger(className).log(Level.SEVERE, message, e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
	    final HyperlinkEvent.EventType eventType = e.getEventType();
		// Only ACTIVATED (clicked) events navigate; ENTERED and EXITED hover events are ignored.
		if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
			final URL url = e.getURL();
			showPage(url);
		}
	}
}
