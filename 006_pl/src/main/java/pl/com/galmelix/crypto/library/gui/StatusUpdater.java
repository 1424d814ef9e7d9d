/*
 * Runnable that marks one operation button of a CryptoOperationDialog as active and writes a
 * matching status line. It turns the button's label bold and moves the button into the dialog's
 * preview panel. In debug mode it then shows only the file path. Otherwise it builds the message
 * from a fixed prefix, a part chosen by the button index and by whether the dialog holds a
 * signature or only a file path, and a fixed suffix. All literal pieces come from a 22-entry table
 * filled once by the static initializer, and some entries are used as MessageManager keys.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class StatusUpdater implements Runnable {

    final int index;
    final CryptoOperationDialog dialog;

    StatusUpdater(CryptoOperationDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void run() {
        // The same index selects the button here and the message branch below, so it must lie
        // within getButtons().
        JLabel bsl = dialog.dialogHelper.getButtons()[index].getTextLabel();
        boolean notDebugMode = BaseDialog.isNotDebugMode();
        bsl.setFont(bsl.getFont().deriveFont(Font.BOLD));
        String text = bsl.getText();
        bsl.setText(text);
        bsl.revalidate();
        // Clearing first leaves exactly one button in the preview. Swing's add also detaches the
        // button from its previous parent, which is why the dialog helper is repainted as well.
        CryptoOperationDialog.getPreviewPanel(dialog).removeAll();
        CryptoOperationDialog.getPreviewPanel(dialog).add(dialog.dialogHelper.getButtons()[index]);
        CryptoOperationDialog.getPreviewPanel(dialog).repaint();
        dialog.dialogHelper.repaint();
        if (!notDebugMode) {
            // without the guard flags only the output path is shown
            dialog.setStatusText(dialog.filePath);
            return;
        }
        // Prefix entry 13 starts every message built past this point, and entry 8 ends it at the
        // bottom.
        StringBuilder message = new StringBuilder(StatusUpdater.strings[13]);
        // A loaded signature takes priority; the file-path branches are reached only when
        // signature is null. When both are null, only the prefix and suffix are shown.
        if (dialog.signature != null) {
            if (index == OperationPanel.hashIndex) {
                message.append(MessageManager.getMessage(StatusUpdater.strings[6])).append(StatusUpdater.strings[20]).append(dialog.signature.getCertificateSubject());
            } else if (index == OperationPanel.verifySignIndex) {
                SignatureWrapper wrapper = dialog.signature;
                // A signature held in memory gets a fixed message, while one read from disk
                // reports the file's path instead.
                if (wrapper.getSignatureBuffer() != null) {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[15]));
                } else {
                    String file = wrapper.getSignatureFile().getPath();
                    if (file.startsWith("")) {
                        file = file.substring(1, file.length());
                    }
                    message.append(MessageManager.getMessage(StatusUpdater.strings[10])).append(StatusUpdater.strings[17]).append(file);
                }
            } else if (index == OperationPanel.keyIndex) {
                SignatureWrapper wrapper = dialog.signature;
                if (wrapper.getSignatureBuffer() != null) {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[0]));
                } else {
                    String sig = wrapper.getSignatureFile().getPath();
                    if (sig.startsWith("")) {
                        sig = sig.substring(1, sig.length());
                    }
                    message.append(MessageManager.getMessage(StatusUpdater.strings[12])).append(StatusUpdater.strings[18]).append(sig);
                }
            } else if (index == OperationPanel.extraIndex) {
                // The extra index adds a formatted timestamp time only when the signature carries
                // a timestamp; otherwise the message keeps just its prefix and suffix.
                TimeStampWrapper tsw = dialog.signature.getSignatureTimeStamp();
                if (tsw != null) {
                    message.append(StatusUpdater.strings[5]).append(DateUtils.formatDate(tsw.getTimeStampTime()));
                }
            } else if (index == OperationPanel.decryptIndex) {
                message.append(MessageManager.getMessage(StatusUpdater.strings[1])).append(StatusUpdater.strings[9]).append(dialog.signature.getSignatureFile());
            }
        } else if (dialog.filePath != null) {
            if (index == OperationPanel.signIndex) {
                // Choosing the sign button is the only branch here that also changes the
                // delegate's state, and it does so only when a delegate exists.
                if (dialog.delegate != null) {
                    dialog.delegate.enableSigning();
                }
                // An empty path is still non-null, so it gets its own message (entry 14) instead
                // of a separator followed by an empty path.
                if (dialog.filePath.length() == 0) {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[14]));
                } else {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[11])).append(StatusUpdater.strings[18]).append(dialog.filePath);
                }
            } else if (index == OperationPanel.encryptFileIndex) {
                if (dialog.filePath.length() == 0) {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[21]));
                } else {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[3])).append(StatusUpdater.strings[18]).append(dialog.filePath);
                }
            } else if (index == OperationPanel.decryptFileIndex) {
                if (dialog.filePath.length() == 0) {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[7]));
                } else {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[19])).append(StatusUpdater.strings[18]).append(dialog.filePath);
                }
            } else if (index == OperationPanel.keyIndex) {
                if (dialog.filePath.length() == 0) {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[4]));
                } else {
                    message.append(MessageManager.getMessage(StatusUpdater.strings[2])).append(StatusUpdater.strings[18]).append(dialog.filePath);
                }
            } else if (index == OperationPanel.decryptIndex) {
                // Unlike the other file branches, decrypt has no separate empty-path message, so
                // an empty path is appended as it is.
                message.append(MessageManager.getMessage(StatusUpdater.strings[16])).append(StatusUpdater.strings[18]).append(dialog.filePath);
            }
        }
        message.append(StatusUpdater.strings[8]);
        dialog.setStatusText(message.toString());
    }

    private static final String[] strings;

    static {
        // The 22 slots match indices 0 to 21 used in run, filled in the order the chunks are
        // decoded.
        String[] result = new String[22];
        int chunkIndex = 0;
        // two encoded blocks, decoded chunk by chunk; after the first chunk each length is read from the block
        String token = "";
        int chunkLength = token.length();
        int chars = 19;
        // startIndex begins at -1 so the pre-increment lands the first chunk at 0. That chunk has
        // a fixed length of 19 and covers positions 0 to 18.
        int startIndex = -1;
        int key = 66;
        boolean lastBlock = false;
        while (true) {
            startIndex++;
            // The mask is key ^ delimiter. For position 0 of the first block it is 66 ^ 125 = 63,
            // and in the second block 49 ^ 125 = 76.
            char[] chunkChars = token.substring(startIndex, startIndex + chars).toCharArray();
            int j = 0;
            do {
                char currentChar = chunkChars[j];
                char delimiter;
                switch (j % 7) {
                    case 0:
                        delimiter = 125;
                        break;
                    case 1:
                        delimiter = 84;
                        break;
                    case 2:
                        delimiter = 21;
                        break;
                    case 3:
                        delimiter = 121;
                        break;
                    case 4:
                        delimiter = 79;
                        break;
                    case 5:
                        delimiter = 61;
                        break;
                    default:
                        delimiter = 65;
                        break;
                }
                chunkChars[j] = (char) (currentChar ^ (key ^ delimiter));
                j++;
            } while (j < chunkChars.length);
            result[chunkIndex++] = new String(chunkChars).intern();
            // After the chunk, startIndex points at a length char whose numeric value sizes the
            // next chunk. The pre-increment at the top of the loop then steps past it. For
            // example, after the first chunk charAt(19) is read and the next chunk starts at 20.
            startIndex += chars;
            if (startIndex < chunkLength) {
                chars = token.charAt(startIndex);
            } else if (!lastBlock) {
                token = "";
                chunkLength = token.length();
                chars = 2;
                startIndex = -1;
                key = 49;
                lastBlock = true;
            } else {
                break;
            }
        }
        strings = result;
    }
}
