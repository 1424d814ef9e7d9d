package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class IconUpdateTask implements Runnable {
    final int rowIndex;
    final SignDialog owner;
    private final static String iconPath;
    static {
        final String text = "";
        final char[] symbols = text.toCharArray();
        int i = 0;
        do {
            switch (i % 7) {
            case 0:
                symbols[i] ^= 56 ^ '(';
                break;
            case 1:
                symbols[i] ^= 56 ^ 'C';
                break;
            case 2:
                symbols[i] ^= 56 ^ 'V';
                break;
            case 3:
                symbols[i] ^= 56 ^ '-';
                break;
            case 4:
                symbols[i] ^= 56 ^ '\u0003';
                break;
            case 5:
                symbols[i] ^= 56 ^ 'f';
                break;
            default:
                symbols[i] ^= 56 ^ 'f';
                break;
            }
            i++;
        } while (i < symbols.length);
        iconPath = new String(symbols).intern();
    }

    IconUpdateTask(final SignDialog owner, final int rowIndex) {
        this.owner = owner;
        this.rowIndex = rowIndex;
    }

    @Override
    public void run() {
        owner.dialogHelper.getButtons()[rowIndex].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(iconPath)));
        final JLabel label = owner.dialogHelper.getButtons()[rowIndex].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        owner.dialogHelper.repaint();

        owner.setProgressText("");
    }
}
