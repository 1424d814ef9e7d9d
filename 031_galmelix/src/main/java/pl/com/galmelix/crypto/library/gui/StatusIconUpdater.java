/*
 * Runnable that, for one button row of the dialog helper, loads an icon from a resource path
 * decoded once at class load and sets it on the row. It then switches that row's text label to
 * plain style, repaints the helper and clears the dialog's pending message.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class StatusIconUpdater implements Runnable {
    final int row;
    final SignatureDialog2 frame;
    private static final String ICON_PATH;

    StatusIconUpdater(SignatureDialog2 frame, int row) {
        this.frame = frame;
        this.row = row;
    }

    @Override
    public void run() {
        // The resource is read, and a new ImageIcon is built, on every run.
        this.frame.dialogHelper.getButtons()[this.row].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(ICON_PATH)));
        JLabel label = this.frame.dialogHelper.getButtons()[this.row].getTextLabel();
        // Only the style changes; the family and size are kept. Re-setting the text and
        // revalidating relays out the label with the new font.
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        this.frame.dialogHelper.repaint();
        this.frame.setPendingMessage("");
    }

    static {
        char[] chars = "".toCharArray();
        int key = 103;
        int pos = 0;

        // XOR-encoded with the key and a position mask
        do {
            int mask;
            // The position mask cycles with period seven. For example, at pos 0 the character is
            // XORed with 103 ^ 74 = 45.
            switch (pos % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 36;
                    break;
            }

            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);

        ICON_PATH = new String(chars).intern();
    }
}
