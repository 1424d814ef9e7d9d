package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;

class ButtonIconUpdater implements Runnable {
    final SignatureDialog3 window;
    final int buttonIndex;

    ButtonIconUpdater(SignatureDialog3 window, int buttonIndex) {
        this.window = window;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void run() {
        window.optionsPanel.getButtons()[buttonIndex].getIconLabel().setIcon(new ImageIcon(IconLoader.loadImage(iconPath)));
        JLabel label = window.optionsPanel.getButtons()[buttonIndex].getTextLabel();
        Font font = label.getFont();
        label.setFont(font.deriveFont(Font.PLAIN));
        label.setText(label.getText());
        label.revalidate();
        window.optionsPanel.repaint();
        window.setStatus2("");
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
            chars[i] = (char) (chars[i] ^ (84 ^ mask));
            i++;
        } while (i < chars.length);
        iconPath = new String(chars).intern();
    }
}
