/*
 * Lets the user pick a target file in a Swing save dialog and asks the owner dialog to write to
 * it. Button and title texts are keys from the messages array, which is decoded once in the static
 * initializer and resolved through MessageManager. Any exception from choosing or writing is shown
 * in a message dialog over parentFrame and printed.
 */
package pl.com.galmelix.crypto.library.gui;

import java.io.File;

import javax.swing.JFileChooser;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;

class SaveFileAction implements Runnable {
    final AbstractKeyCertDialog owner;
    final AbstractKeyCertDialog parentFrame;

    SaveFileAction(AbstractKeyCertDialog owner, AbstractKeyCertDialog parentFrame) {
        this.owner = owner;
        this.parentFrame = parentFrame;
    }

    @Override
    public void run() {
        int[] flags = AbstractKeyCertDialog.getFlags();
        try {
            JFileChooser chooser = new JFileChooser();
            JFileChooser fileChooser = chooser;

            String text = messages[0];
            text = MessageManager.getMessage(text);
            fileChooser.setApproveButtonText(text);
            // The title, and the preset file name taken from the owner's non-null identifier, are
            // applied only when getFlags returns a non-null array.
            if (flags != null) {
                fileChooser.setDialogTitle(MessageManager.getMessage(messages[1]));
                // nazwa pliku
                if (owner.identifier != null) {
                    chooser.setSelectedFile(new File(owner.identifier));
                }
            }
            // showSaveDialog is modal, so control returns only after the chooser closes. Only an
            // approved choice leads to writeToFile.
            int returnVal = chooser.showSaveDialog(parentFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                owner.writeToFile(chooser.getSelectedFile());
            }
        } catch (Exception ex) {
            // The error dialog uses messages[2] resolved by MessageManager, with the exception's
            // own message as detail.
            DialogFactory.createMessageDialog(parentFrame,
                    MessageManager.getMessage(messages[2]), ex.getMessage()).setVisible(true);
            ex.printStackTrace();
        }
    }

    private static final String[] messages;
    static {
        String[] strings = new String[3];
        int count = 0;
        // The packed string holds length-prefixed segments, and this first length is given here.
        // With 12, the first segment spans offsets 0 to 11, the character at offset 12 gives the
        // next length, and the next segment starts at 13.
        char chunk = '\f';
        String w = "";
        int len = w.length();
        int offs = -1;

        while (true) {
            offs += 1;
            char[] chars = w.substring(offs, offs + chunk).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 97;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (68 ^ mask));
                i++;
            } while (i < chars.length);
            // The array has room for three entries, so the packed data may hold at most three
            // segments.
            strings[count++] = new String(chars).intern();

            if ((offs += chunk) < len) {
                chunk = w.charAt(offs);
                continue;
            }
            break;
        }
        messages = strings;
    }
}
