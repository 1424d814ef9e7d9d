/*
 * Runnable that returns one of the owner dialog's buttons to its unselected look. It loads icon
 * bytes from the resource path decoded when the class loads and sets them on the button's icon
 * label. It switches the text label to a plain font, then revalidates, repaints the dialog helper
 * and clears the owner's progress text.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class ImageIconUpdater implements Runnable {

    /**
     * Position of the target button in the array returned by owner.dialogHelper.getButtons().
     */
    final int index;
    final SignDialog owner;
    private static final String iconPath;

    static {
        // Decodes the icon resource name
        char tempArray[] = "".toCharArray();
        int j = 0;
        int k = 110;
        do {
            tempArray[j] = (char) (tempArray[j] ^ (k ^ (j % 7 != 0 ? j % 7 != 1 ? j % 7 != 2 ? j % 7 != 3 ? j % 7 != 4 ? j % 7 != 5 ? 67 : 122 : 2 : 44 : 103 : 21 : 40)));
            j++;
        } while (j < tempArray.length);
        iconPath = new String(tempArray).intern();
    }

    ImageIconUpdater(SignDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        owner.dialogHelper.getButtons()[index].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResourceBytes(ImageIconUpdater.iconPath)));
        JLabel certName = owner.dialogHelper.getButtons()[index].getTextLabel();
        certName.setFont(certName.getFont().deriveFont(Font.PLAIN));
        certName.setText(certName.getText());
        certName.revalidate();
        owner.dialogHelper.repaint();
        owner.setProgressText("");
    }
}
