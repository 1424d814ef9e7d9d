package pl.com.galmelix.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base for all dialog implementations.
 * 
 */
public abstract class BaseDialog extends JDialog {

    private static final long serialVersionUID = 8895502433840047884L;

    private static String sharedName = "";

    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;

        setSharedName("");

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 34;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (93 ^ mask));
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

    public BaseDialog() {
        super();
    }

    /**
     * Make ESC close dialog automatically.
     */
    protected void bindEscape() {
        JRootPane rootPane = this.getRootPane();
        InputMap inMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke km = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final String key = strings[1];
        inMap.put(km, key);

        ActionMap actMap = rootPane.getActionMap();
        final String name = strings[0];
        actMap.put(name, new EscapeAction(this, this));
    }

    /**
     * Put this dialog in center of screen.
     */
    public void center() {
        Dimension screenSiz = Toolkit.getDefaultToolkit().getScreenSize();
        double w = screenSiz.getWidth();
        double h = screenSiz.getHeight();
        int locX = (int) ((w - getWidth()) / 2);
        int locY = (int) ((h - getHeight()) / 2);
        setLocation(locX, locY);
    }

    public static void setSharedName(String shareName) {
        sharedName = shareName;
    }

    public static String getSharedName() {
        return sharedName;
    }
}
