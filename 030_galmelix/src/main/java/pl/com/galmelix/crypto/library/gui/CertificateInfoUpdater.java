package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class CertificateInfoUpdater implements Runnable {

    final SignatureDialog2 owner;
    final int slot;
    private static final String[] texts;

    CertificateInfoUpdater(SignatureDialog2 owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public void run() {
        int flag = BaseDialog.isDebugMode() ? 0 : 1;
        String text = texts[0];

        try {
            JLabel label = this.owner.dialogHelper.getButtons()[this.slot].getTextLabel();
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setText(label.getText());
            label.revalidate();
        } catch (Exception e) {
        }

        this.owner.dialogHelper.repaint();
        // With the flag set only the output path is shown
        if (flag != 0) {
            this.owner.setPendingMessage(this.owner.filePath);
            return;
        }

        if (this.owner.signature != null) {
            if (this.slot == OperationPanel.hashIndex) {
                text = text + texts[6] + this.owner.signature.getCertificateSubject();
            } else if (this.slot == OperationPanel.verifySignIndex) {
                if (this.owner.signature.getSignatureBuffer() != null) {
                    text = text + texts[1];
                } else {
                    String path = this.owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }

                    text = text + texts[9] + path;
                }
            } else if (this.slot == OperationPanel.keyIndex) {
                if (this.owner.signature.getSignatureBuffer() != null) {
                    text = text + texts[13];
                } else {
                    String path = this.owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }

                    text = text + texts[10] + path;
                }
            } else if (this.slot == OperationPanel.extraIndex) {
                TimeStampWrapper timeStamp = this.owner.signature.getSignatureTimeStamp();
                if (timeStamp != null) {
                    text = text + texts[7] + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (this.slot == OperationPanel.decryptIndex) {
                text = text + texts[11] + this.owner.signature.getSignatureFile();
            }
        } else if (this.owner.filePath != null) {
            if (this.slot == OperationPanel.signIndex) {
                if (this.owner.filePath.length() == 0) {
                    text = text + texts[8];
                } else {
                    text = text + texts[3] + this.owner.filePath;
                }
            } else if (this.slot == OperationPanel.keyIndex) {
                if (this.owner.filePath.length() == 0) {
                    text = text + texts[2];
                } else {
                    text = text + texts[12] + this.owner.filePath;
                }
            } else if (this.slot == OperationPanel.decryptIndex) {
                text = text + texts[4] + this.owner.fileName;
            }
        }

        text = text + texts[5];
        this.owner.setPendingMessage(text);
    }

    // Decodes the message table: length-prefixed chunks, each char XORed with a key and a 7-step mask
    static {
        String[] table = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
        int pos = -1;
        int key = 52;
        boolean lastPart = false;

        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            } while (++index < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = ',';
            pos = -1;
            key = 72;
            lastPart = true;
        }

        texts = table;
    }
}
