package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class DetailsUpdateTask implements Runnable {
    final int rowIndex;
    final SignDialog owner;
    private static final String[] strings;
    static {
        final String[] result = new String[18];
        int resultIndex = 0;
        String text = "";
        int textLength = "".length();
        char index = '\u0011';
        int offset = -1;
        int key = 105;
        boolean secondPart = false;
        while (true) {
            offset++;
            final char[] symbols = text.substring(offset, offset + index).toCharArray();
            int i = 0;
            do {
                symbols[i] ^= key ^ (i % 7 == 0 ? '*' : i % 7 == 1 ? '\u0004' : i % 7 == 2 ? 'U' : i % 7 == 3 ? '\r' : i % 7 == 4 ? '\u0010' : i % 7 == 5 ? '<' : '\u001a');
                i++;
            } while (i < symbols.length);
            result[resultIndex++] = new String(symbols).intern();
            if ((offset += index) < textLength) {
                index = text.charAt(offset);
                continue;
            }
            if (secondPart)
                break;
            // the remaining strings come from a second encoded block with its own key
            text = "";
            textLength = "".length();
            index = '\u000e';
            offset = -1;
            key = 73;
            secondPart = true;
        }
        strings = result;
    }

    DetailsUpdateTask(final SignDialog owner, final int rowIndex) {
        this.owner = owner;
        this.rowIndex = rowIndex;
    }

    @Override
    public void run() {
        final JLabel label = owner.dialogHelper.getButtons()[rowIndex].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        final boolean detailsEnabled = BaseDialog.isNotDebugMode();
        label.setText(label.getText());
        label.revalidate();
        SignDialog.getPagePanel(owner).removeAll();
        SignDialog.getPagePanel(owner).add(owner.dialogHelper.getButtons()[rowIndex]);
        SignDialog.getPagePanel(owner).repaint();
        owner.dialogHelper.repaint();
        String detailsText = strings[2];
        if (!detailsEnabled) {
            owner.setProgressText(owner.filePath);
            return;
        }
        if (owner.signature != null) {
            if (rowIndex == OperationPanel.hashIndex) {
                detailsText += MessageManager.getMessage(strings[5]) + strings[15] + owner.signature.getCertificateSubject();
            } else if (rowIndex == OperationPanel.verifySignIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    detailsText += MessageManager.getMessage(strings[3]);
                } else {
                    String pathString = owner.signature.getSignatureFile().getPath();
                    if (pathString.startsWith(""))
                        pathString = pathString.substring(1, pathString.length());
                    detailsText += MessageManager.getMessage(strings[0]) + strings[9] + pathString;
                }
            } else if (rowIndex == OperationPanel.keyIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    detailsText += MessageManager.getMessage(strings[11]);
                } else {
                    String pathString = owner.signature.getSignatureFile().getPath();
                    if (pathString.startsWith(""))
                        pathString = pathString.substring(1, pathString.length());
                    detailsText += MessageManager.getMessage(strings[14]) + strings[4] + pathString;
                }
            } else if (rowIndex == OperationPanel.extraIndex) {
                final TimeStampWrapper timeStamp = owner.signature.getSignatureTimeStamp();
                if (timeStamp != null)
                    detailsText += strings[17] + DateUtils.formatDate(timeStamp.getTimeStampTime());
            } else if (rowIndex == OperationPanel.decryptIndex) {
                detailsText += MessageManager.getMessage(strings[16]) + strings[7] + owner.signature.getSignatureFile();
            }
        } else if (owner.filePath != null) {
            if (rowIndex == OperationPanel.signIndex) {
                if (owner.filePath.length() == 0)
                    detailsText += MessageManager.getMessage(strings[13]);
                else
                    detailsText += MessageManager.getMessage(strings[12]) + strings[4] + owner.filePath;
            } else if (rowIndex == OperationPanel.keyIndex) {
                if (owner.filePath.length() == 0)
                    detailsText += MessageManager.getMessage(strings[1]);
                else
                    detailsText += MessageManager.getMessage(strings[10]) + strings[4] + owner.filePath;
            } else if (rowIndex == OperationPanel.decryptIndex) {
                detailsText += MessageManager.getMessage(strings[6]) + strings[4] + owner.filePath;
            }
        }
        detailsText += strings[8];
        owner.setProgressText(detailsText);
    }
}
