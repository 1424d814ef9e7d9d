/*
 * Switches one button of a SignatureDialog2's helper to a plain-text look with a new icon, then
 * repaints the helper and sets the dialog's pending message to an empty string. The icon path is
 * decoded once in the static initializer. The button index is fixed at construction and must be
 * within the helper's button array when run executes.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class ButtonIconUpdater implements Runnable {
    final SignatureDialog2 window;
    final int buttonIndex;

    ButtonIconUpdater(SignatureDialog2 window, int buttonIndex) {
        this.window = window;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void run() {
        window.dialogHelper.getButtons()[buttonIndex].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(iconPath)));
        JLabel label = window.dialogHelper.getButtons()[buttonIndex].getTextLabel();
        Font font = label.getFont();
        label.setFont(font.deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        window.dialogHelper.repaint();
        window.setPendingMessage("");
    }

    private static final String iconPath;
    static {
        // decode the stored string
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 60;
                break;
            case 1:
                mask = 2;
                break;
            case 2:
                mask = 109;
                break;
            case 3:
                mask = 116;
                break;
            case 4:
                mask = 60;
                break;
            case 5:
                mask = 73;
                break;
            default:
                mask = 22;
                break;
            }
            // The key is 84 XORed with a mask chosen by position modulo 7, so it repeats every
            // seven characters; for example, position 8 uses the case 1 mask, 2.
            chars[i] = (char) (chars[i] ^ (84 ^ mask));
            i++;
        } while (i < chars.length);
        iconPath = new String(chars).intern();
    }
}
