package pl.com.galmelix.gui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import pl.com.galmelix.ui.EscapeAction;

public abstract class EscapeDialog extends JDialog
{
    private static final long serialVersionUID = 8895502433840047884L;
    private static String strings[];
    private static final String actionKeys[];

    static
    {
        setStrings(new String[3]);
        // unpack the encoded string table
        int[] mask = { 106, 44, 71, 47, 103, 37, 62 };
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        char partLength = '\u0006';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do
            {
                chars[j] = (char) (chars[j] ^ (55 ^ mask[j % 7]));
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
        actionKeys = decoded;
    }

    protected void bindEscapeKey()
    {
        // get the top-level JRootPane of the JDialog
        JRootPane rootPane = getRootPane();

        // use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT:
        // The method is processed regardless of which component
        // inside the container has focus
        InputMap im = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), actionKeys[1]);
        rootPane.getActionMap().put(actionKeys[0], new EscapeAction(this, this));
    }

    public void centerOnScreen() {
        // center on screen
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dimension = toolkit.getScreenSize();
        int x = (int) ((dimension.getWidth() - this.getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - this.getHeight()) / 2);
        EscapeDialog.this.setLocation(x, y);
    }

    public static void setStrings(String[] strings) {
        EscapeDialog.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }
}
