/*
 * Restores one button in a SignatureDialog2's button strip. run loads an icon through
 * ResourceLoader from the path in iconPath and sets it on the button at index. It then sets that
 * button's text label back to plain style, repaints the dialog helper and clears the pending
 * message. iconPath is computed once, when the class is initialised.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconTask implements Runnable {

    /**
     * index must lie within dialogHelper.getButtons(), otherwise run throws
     * ArrayIndexOutOfBoundsException.
     */
    IconTask(SignatureDialog2 view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        view.dialogHelper.getButtons()[index].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(iconPath)));
        JLabel label = view.dialogHelper.getButtons()[index].getTextLabel();
        // deriveFont with a style argument keeps the current family and size and changes only the
        // style.
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        view.dialogHelper.repaint();
        view.setPendingMessage("");
    }

    final int index;
    final SignatureDialog2 view;
    private static final String iconPath;

    // Decodes the icon path.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // strings of at most one character are decoded before the length is checked
        boolean decodeFirst = length <= 1;

        while (decodeFirst || i < length) {
            decodeFirst = false;
            int mask;
            // The mask repeats every seven positions and each character is XORed with 64 ^ mask,
            // so position 0 uses 80 and position 8 (8 % 7 = 1) uses 64 ^ 31 = 95.
            switch (i % 7) {
            case 0:
                mask = 16;
                break;
            case 1:
                mask = 31;
                break;
            case 2:
                mask = 117;
                break;
            case 3:
                mask = 21;
                break;
            case 4:
                mask = 38;
                break;
            case 5:
                mask = 48;
                break;
            default:
                mask = 116;
            }
            chars[i] = (char) (chars[i] ^ (64 ^ mask));
            i++;
        }

        iconPath = new String(chars).intern();
    }

}
