/*
 * Runnable that returns one operation button of a CryptoOperationDialog to its idle look. It is
 * the reverse of StatusUpdater's highlighting: it sets the button's icon from a resource path
 * built once in the static initializer, turns the label font back to plain, and repaints. It then
 * clears the status text and, for the decrypt index or in debug mode, reaches the dialog's
 * delegate to lock its view.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class ResetTask implements Runnable {

    final int index;
    final CryptoOperationDialog dialog;

    ResetTask(CryptoOperationDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        boolean debugMode = BaseDialog.isDebugMode();
        // index must be a valid position in the getButtons() array, or this line throws before
        // anything is reset.
        JLabel img = dialog.dialogHelper.getButtons()[index].getIconLabel();
        img.setIcon(new ImageIcon(ResourceLoader.readResourceBytes(iconPath)));
        JLabel bsl = dialog.dialogHelper.getButtons()[index].getTextLabel();
        bsl.setFont(bsl.getFont().deriveFont(Font.PLAIN));
        String text = bsl.getText();
        bsl.setText(text);
        // The font change alters the label's preferred size, so revalidate lets the layout pick up
        // the new width.
        bsl.revalidate();
        dialog.dialogHelper.repaint();
        dialog.setStatusText("");
        // without the guard flags the controller is always notified
        if (debugMode || index == OperationPanel.decryptIndex) {
            if (debugMode || dialog.delegate != null) {
                dialog.delegate.lockView();
            }
        }
    }

    private static final String iconPath;

    static {
        // Each char is XORed with one of seven values chosen by its position modulo 7, then with
        // key. Position 8, for example, falls in case 1 and becomes c ^ 17 ^ 120.
        final int key = 120;
        final char[] chunkChars = "".toCharArray();
        int j = 0;
        do {
            char delimiter = chunkChars[j];
            switch (j % 7) {
                case 0:
                    delimiter ^= 93;
                    break;
                case 1:
                    delimiter ^= 17;
                    break;
                case 2:
                    delimiter ^= 20;
                    break;
                case 3:
                    delimiter ^= 105;
                    break;
                case 4:
                    delimiter ^= 112;
                    break;
                case 5:
                    delimiter ^= 106;
                    break;
                default:
                    delimiter ^= 52;
                    break;
            }
            chunkChars[j] = (char) (delimiter ^ key);
            j++;
        } while (j < chunkChars.length);
        // Interning makes the path a shared canonical String, so every ResetTask reads the same
        // instance.
        iconPath = new String(chunkChars).intern();
    }
}
