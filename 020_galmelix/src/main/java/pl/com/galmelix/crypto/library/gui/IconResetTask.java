/*
 * Returns one tree button of a signing dialog to its plain state: it loads an icon from a fixed
 * resource path into the button's icon label, removes bold from its text label, repaints the tree
 * renderer and clears the dialog's progress text. The index selects the button from the renderer's
 * button array and must lie within it.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.icons.ImageResources;

class IconResetTask implements Runnable {

    private final int index;
    final SigningDialog owner;
    /**
     * Computed once at class load and shared by every task instance.
     */
    private static final String iconPath;

    static {
        iconPath = decode("", 58);
    }

    // The icon path is stored XOR-encoded.
    private static String decode(String text, int salt) {
        char[] chars = text.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 65;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (salt ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    IconResetTask(SigningDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        owner.treeRenderer.getButtons()[index].getIconLabel().setIcon(new ImageIcon(ImageResources.readStream(iconPath)));

        // Same button as above, looked up again by index; here its text label is changed back to a
        // plain font.
        JLabel label = owner.treeRenderer.getButtons()[index].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        // Setting the same text again and revalidating lets the label be laid out anew after the
        // font change.
        label.setText(label.getText());
        label.revalidate();
        owner.treeRenderer.repaint();
        // Clearing the progress text ends any status line shown for the previously selected node.
        owner.setProgressText("");
    }
}
