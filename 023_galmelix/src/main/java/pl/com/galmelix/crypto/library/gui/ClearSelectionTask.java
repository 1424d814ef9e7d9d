/*
 * Restores one entry of the owner dialog's button list to its unselected look. The entry at a
 * fixed index gets an icon read through ResourceLoader, its text label goes back to a plain font
 * and is laid out again, the helper is repainted and the dialog's progress text is cleared. The
 * icon's resource name is built once in a static initializer by XOR-ing each character with a mask
 * that depends on its position modulo 7.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class ClearSelectionTask implements Runnable {
    /**
     * Position in dialogHelper.getButtons() of the entry to reset; run does not check it, so it
     * must be a valid array index when the task executes.
     */
    final int index;
    final SignDialog owner;
    private static final String iconName;

    // decodes the encoded icon name
    static {
        char[] cs = "".toCharArray();
        int charIndex = 0;
        do {
            // The mask starts at 61 and is XORed with one of seven constants chosen by charIndex %
            // 7, so the key repeats every seven characters; for example, characters 1 and 8 both
            // use 61 ^ 55 = 10.
            int mask = 61;
            switch (charIndex % 7) {
                case 0:
                    mask ^= 10;
                    break;
                case 1:
                    mask ^= 55;
                    break;
                case 2:
                    mask ^= 104;
                    break;
                case 3:
                    mask ^= 81;
                    break;
                case 4:
                    mask ^= 25;
                    break;
                case 5:
                    mask ^= 91;
                    break;
                default:
                    mask ^= 43;
                    break;
            }
            cs[charIndex] = (char) (cs[charIndex] ^ mask);
            charIndex++;
        } while (charIndex < cs.length);
        iconName = new String(cs).intern();
    }

    ClearSelectionTask(SignDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        this.owner.dialogHelper.getButtons()[this.index].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(iconName)));
        JLabel label = this.owner.dialogHelper.getButtons()[this.index].getTextLabel();
        // deriveFont keeps the current font's size and family and only drops the style back to
        // plain, undoing the bold set when the entry was selected.
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        // A font change can alter the label's preferred size, so layout is recomputed before the
        // helper repaints.
        label.revalidate();
        this.owner.dialogHelper.repaint();
        this.owner.setProgressText("");
    }
}
