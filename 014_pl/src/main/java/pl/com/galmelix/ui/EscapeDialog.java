/*
 * Gives dialogs an Escape key binding and screen centring, and holds static values that are set up
 * once when the class loads. The static block decodes two action keys for bindEscapeKey and sets
 * the shared count, which HtmlPanel later reads and rewrites through getCountOrDefault and
 * setCount. Subclasses call bindEscapeKey once their root pane exists.
 */
package pl.com.galmelix.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class EscapeDialog extends JDialog {
    private static final long serialVersionUID = 8895502433840047884L;
    /**
     * Shared by every instance and by HtmlPanel, and set to 99 by the static block.
     */
    private static int count;
    private static final String[] actionKeys;

    static {
        String[] decoded = new String[2];
        setCount(99);
        decodeChunks("", 6, 124, decoded, 0);
        actionKeys = decoded;
    }

    /**
     * Pressing Escape anywhere in the focused window looks up actionKeys[0] in the input map. The
     * action runs only if that key equals actionKeys[1], the key the action is stored under.
     */
    protected void bindEscapeKey() {
        final JRootPane rootPane = getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionKeys[0]);
        Action action1 = new EscapeAction(this, this);
        rootPane.getActionMap().put(actionKeys[1], action1);
    }

    /**
     * Uses the dialog's current size, so call it after pack or setSize. For example, a 400x300
     * dialog on a 1920x1080 screen goes to (760, 390).
     */
    public void centerOnScreen() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        setLocation((int) ((dim.getWidth() - this.getWidth()) / 2),
                (int) ((dim.getHeight() - this.getHeight()) / 2));
    }

    /**
     * @param count the count to set
     */
    public static void setCount(int count) {
        EscapeDialog.count = count;
    }

    /**
     * @return the count
     */
    public static int getCount() {
        return EscapeDialog.count;
    }

    /**
     * Returns 23 only when count is 0, and 0 for any other count. With the starting count of 99 it
     * returns 0.
     */
    public static int getCountOrDefault() {
        int retval = 0;
        if (EscapeDialog.getCount() == 0) {
            retval = 23;
        }
        return retval;
    }

    // Decodes a sequence of chunks: the first has the given length, each following one is preceded by its length.
    private static int decodeChunks(String data, int firstLength, int key, String[] out, int start) {
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            out[start++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            // Returns the next free index in out, which lets a caller append a second batch after
            // the first.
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
            // The mask repeats every seven characters, so index 9 uses the same mask as index 2.
            switch (i % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 20;
                    break;
            }
            // XOR with the same value twice restores the char, so one routine serves for both
            // directions.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
