/*
 * Runnable that marks one entry of the owner dialog's button list as done. It sets that entry's
 * icon to an image read from a fixed resource path, switches its text label to a plain font, then
 * refreshes layout and painting. Finally it clears the owner's pending message. The static decoder
 * computes the path once, when the class loads.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconStatusUpdater implements Runnable {

    private static final String iconPath;
    final SignatureDialog2 owner;
    /**
     * Position in the owner's button array; an out-of-range value makes run throw
     * ArrayIndexOutOfBoundsException.
     */
    final int index;

    IconStatusUpdater(SignatureDialog2 owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        owner.dialogHelper.getButtons()[index].getIconLabel().setIcon(
                new ImageIcon(ResourceLoader.readResource(iconPath)));
        JLabel jl = owner.dialogHelper.getButtons()[index].getTextLabel();
        Font f = jl.getFont();
        Font nf = f.deriveFont(Font.PLAIN);
        jl.setFont(nf);
        jl.setText(jl.getText());
        jl.revalidate();
        owner.dialogHelper.repaint();
        owner.setPendingMessage("");
    }

    static {
        iconPath = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 121;
                    break;
                case 4:
                    key = 29;
                    break;
                case 5:
                    key = 116;
                    break;
                default:
                    key = 12;
                    break;
            }
            // The mask is 46 XOR a key chosen by position modulo seven; for example, position 8
            // gives 8 % 7 = 1, key 11, mask 37.
            chars[i] = (char) (chars[i] ^ (46 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
