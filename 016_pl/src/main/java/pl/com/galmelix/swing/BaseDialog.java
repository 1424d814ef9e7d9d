/*
 * Base for the application's dialogs that adds Escape-key handling and screen centring. The static
 * block clears the shared prefix and decodes two strings for installEscapeKey: the action name put
 * in the input map and the action-map key under which an EscapeAction for this dialog is stored.
 * Subclasses call installEscapeKey once the root pane exists, and call center after the size is
 * set, because center uses the current width and height.
 */
package pl.com.galmelix.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import pl.com.galmelix.ui.EscapeAction;

public abstract class BaseDialog extends JDialog {
	private static final long serialVersionUID = 8895502433840047884L;
	
	/**
	 * Static, so one prefix is shared by every dialog; the static block sets it to null before
	 * decoding.
	 */
	private static String prefix;

	private static final String[] actionKeys;
	static {
		final String[] keys = new String[2];
		int index = 0;
		setPrefix(null);
		// Encoded texts: each part after the first is preceded by its length
		String s = "";
		int length = "".length();
		int partLength = 6;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = s.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 96;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 42;
					break;
				}
				chars[i] = (char) (chars[i] ^ (104 ^ mask));
				i++;
			} while (i < chars.length);
			keys[index++] = new String(chars).intern();
			pos += partLength;
			if (pos >= length) {
				break;
			}
			partLength = s.charAt(pos);
		}
        
        actionKeys = keys;
	}
	
    static public void setPrefix(String prefix) {
        BaseDialog.prefix = prefix;
    }

    static public String getPrefix() {
        return prefix;
    }
	
	protected void installEscapeKey() {
		// Bind the escape key
		final JRootPane rootPane = getRootPane();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape act while any component inside the
		// dialog has focus.
		final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		final String[] keys = actionKeys;
		inputMap.put(ks, keys[0]);
		rootPane.getActionMap().put(keys[1], new EscapeAction(this, this));
	}
	
	/**
	 * Centruje okno.
	 */
    public void center() {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
    	final Dimension screenSize = toolkit.getScreenSize();
        // Example: a 1920x1080 screen and a 400x300 dialog give x = 760 and y = 390; a dialog
        // larger than the screen gets negative coordinates.
        final int x = (int) ((screenSize.getWidth() - getWidth()) / 2);
        final int y = (int) ((screenSize.getHeight() - getHeight()) / 2);
        setLocation(x, y);
    }
}
