/*
 * Resets one operation panel of a CryptoDialog, meant to run as a Runnable: it sets the panel's
 * icon, returns its label to a plain font, refreshes the layout, blanks the dialog status and may
 * clear the dialog's controller.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconLabelUpdater implements Runnable {

    /**
     * Position in dialog.panelSet.getPanels(); an index outside that array makes run throw.
     */
    final int index;
    final CryptoDialog dialog;

    IconLabelUpdater(CryptoDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    public void run() {
        dialog.panelSet.getPanels()[index].getIconLabel().setIcon(new ImageIcon(ResourceLoader.getResource(IconLabelUpdater.iconPath)));
        JLabel label = dialog.panelSet.getPanels()[index].getLabel();
        int flag = AbstractCryptoDialog.getDisplayFlag();
        // Re-setting the same text and revalidating after the font change makes the label
        // recompute its size with the plain font's metrics.
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        dialog.panelSet.repaint();
        dialog.setStatus("");
        // With a display flag of zero, clear runs only for the file panel and only when a
        // controller exists; any other flag reaches clear for every index.
        if (flag == 0) {
            if (index != OperationPanel.fileIndex) return;
        }
        if (flag == 0) {
            if (dialog.controller == null) return;
        }
        dialog.controller.clear();
    }

    /**
     * Set once by the static block at class load, then passed to ResourceLoader.getResource on
     * each run.
     */
    private static final String iconPath;

    // Decodes the obfuscated icon path.
    static {
        char[] chars = "".toCharArray();
        int position = 0;
        int key = 45;
        // the first character is decoded before the length is checked
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        iconPath = new String(chars).intern();
    }
}
