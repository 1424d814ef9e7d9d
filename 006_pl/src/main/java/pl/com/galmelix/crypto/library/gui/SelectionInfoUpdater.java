/*
 * Runnable that shows one of the owner dialog's buttons as selected and describes the selection in
 * the progress text. It bolds the button's text label and makes that button the only content of
 * the page panel. It then builds a string from the messages table: a fixed prefix, a middle chosen
 * by whether the owner holds a signature or a file path and by which OperationPanel index was
 * picked, and a fixed suffix. Some entries are looked up through MessageManager and others are
 * joined in as text directly.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SelectionInfoUpdater implements Runnable {

    final int index;
    final SignDialog owner;
    /**
     * Eighteen entries, filled once by the static initializer in the same length-prefixed
     * two-block format as InfoFrame, with first lengths 20 and 17 and keys 94 and 78.
     */
    private static final String messages[];

    static {
        // Decodes the message keys, stored as two encoded blocks of length-prefixed parts
        String tempString[] = new String[18];
        int tempIndex = 0;
        String tempParts = "";
        int tempLimit = tempParts.length();
        int tempLength = 20;
        int tempFrom = -1;
        int cryptKey = 94;
        boolean secondBlock = false;
        while (true) {
            tempFrom++;
            char chars[] = tempParts.substring(tempFrom, tempFrom + tempLength).toCharArray();
            int i1 = 0;
            do {
                chars[i1] = (char) (chars[i1] ^ (cryptKey ^ (i1 % 7 != 0 ? i1 % 7 != 1 ? i1 % 7 != 2 ? i1 % 7 != 3 ? i1 % 7 != 4 ? i1 % 7 != 5 ? 28 : 11 : 126 : 118 : 78 : 33 : 118)));
                i1++;
            } while (i1 < chars.length);
            tempString[tempIndex++] = new String(chars).intern();
            tempFrom += tempLength;
            if (tempFrom < tempLimit) {
                tempLength = tempParts.charAt(tempFrom);
                continue;
            }
            if (secondBlock) {
                messages = tempString;
                break;
            }
            tempParts = "";
            tempLimit = tempParts.length();
            tempLength = 17;
            tempFrom = -1;
            cryptKey = 78;
            secondBlock = true;
        }
    }

    SelectionInfoUpdater(SignDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        JLabel certName = owner.dialogHelper.getButtons()[index].getTextLabel();
        certName.setFont(certName.getFont().deriveFont(Font.BOLD));
        certName.setText(certName.getText());
        certName.revalidate();
        // Clearing first leaves the selected button as the page panel's only child; Swing's add
        // also detaches it from any earlier parent.
        SignDialog.getPagePanel(owner).removeAll();
        SignDialog.getPagePanel(owner).add(owner.dialogHelper.getButtons()[index]);
        SignDialog.getPagePanel(owner).repaint();
        owner.dialogHelper.repaint();
        String info = messages[7];
        // A signature takes precedence over filePath, and with neither set only the prefix and
        // suffix are shown. Within each branch the first matching index wins, and an index that
        // matches none adds nothing.
        if (owner.signature != null) {
            if (index == OperationPanel.hashIndex) {
                info = info + MessageManager.getMessage(messages[10]) + messages[17] + owner.signature.getCertificateSubject();
            } else if (index == OperationPanel.verifySignIndex) {
                SignatureWrapper w = owner.signature;
                // A non-null buffer means the signature is held in memory, so a message without a
                // path is shown; otherwise the signature file's path is appended.
                if (w.getSignatureBuffer() != null) {
                    info = info + MessageManager.getMessage(messages[0]);
                } else {
                    String sigPath = w.getSignatureFile().getPath();
                    // When this check passes, the first character is dropped before the path is
                    // shown.
                    if (sigPath.startsWith("")) {
                        sigPath = sigPath.substring(1, sigPath.length());
                    }
                    info = info + MessageManager.getMessage(messages[16]) + messages[6] + sigPath;
                }
            } else if (index == OperationPanel.keyIndex) {
                SignatureWrapper w = owner.signature;
                if (w.getSignatureBuffer() != null) {
                    info = info + MessageManager.getMessage(messages[11]);
                } else {
                    String sigPath = w.getSignatureFile().getPath();
                    if (sigPath.startsWith("")) {
                        sigPath = sigPath.substring(1, sigPath.length());
                    }
                    info = info + MessageManager.getMessage(messages[9]) + messages[8] + sigPath;
                }
            } else if (index == OperationPanel.extraIndex) {
                // Only a present time stamp adds its formatted time; without one just the prefix
                // and suffix remain.
                TimeStampWrapper timeStamp = owner.signature.getSignatureTimeStamp();
                if (timeStamp != null) {
                    info = info + messages[1] + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (index == OperationPanel.decryptIndex) {
                // The file object is concatenated directly, so its toString form is shown, unlike
                // the getPath calls above.
                info = info + MessageManager.getMessage(messages[4]) + messages[13] + owner.signature.getSignatureFile();
            }
        } else if (owner.filePath != null) {
            if (index == OperationPanel.signIndex) {
                // An empty path selects a separate message with no path appended.
                if (owner.filePath.length() == 0) {
                    info = info + MessageManager.getMessage(messages[5]);
                } else {
                    info = info + MessageManager.getMessage(messages[14]) + messages[8] + owner.filePath;
                }
            } else if (index == OperationPanel.keyIndex) {
                if (owner.filePath.length() == 0) {
                    info = info + MessageManager.getMessage(messages[2]);
                } else {
                    info = info + MessageManager.getMessage(messages[3]) + messages[8] + owner.filePath;
                }
            } else if (index == OperationPanel.decryptIndex) {
                info = info + MessageManager.getMessage(messages[12]) + messages[8] + owner.filePath;
            }
        }
        // The suffix is added on every path, including when no branch above matched.
        info = info + messages[15];
        owner.setProgressText(info);
    }
}
