package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureStatusUpdater implements Runnable {

    final int index;
    final CryptoDialog dialog;

    SignatureStatusUpdater(CryptoDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    public void run() {
        int flag = AbstractCryptoDialog.getDisplayMode();
        JLabel label = dialog.panelSet.getPanels()[index].getLabel();
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
        dialog.iconPanel.removeAll();
        dialog.iconPanel.add(dialog.panelSet.getPanels()[index]);
        dialog.iconPanel.repaint();
        dialog.panelSet.repaint();
        String text = SignatureStatusUpdater.texts[8];
        if (flag != 0 && dialog.signature != null) {
            if (index == OperationPanel.pathIndex) {
                text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[14]) + SignatureStatusUpdater.texts[10] + dialog.signature.getCertificateSubject();
            } else if (index == OperationPanel.verifyIndex) {
                if (dialog.signature.getSignatureBuffer() != null) {
                    text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[13]);
                } else {
                    String path = dialog.signature.getSignatureFile().getPath();
                    if (flag != 0) {
                        if (path.startsWith("")) {
                            path = path.substring(1, path.length());
                        }
                        text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[5]) + SignatureStatusUpdater.texts[15] + path;
                    }
                }
            } else if (index == OperationPanel.passwordIndex) {
                if (dialog.signature.getSignatureBuffer() != null) {
                    text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[2]);
                } else {
                    String path = dialog.signature.getSignatureFile().getPath();
                    if (flag != 0) {
                        if (path.startsWith("")) {
                            path = path.substring(1, path.length());
                        }
                        text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[16]) + SignatureStatusUpdater.texts[20] + path;
                    }
                }
            } else if (index == OperationPanel.extraIndex) {
                TimeStampWrapper timeStamp = dialog.signature.getSignatureTimeStamp();
                if (timeStamp != null) {
                    text = text + SignatureStatusUpdater.texts[1] + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (index == OperationPanel.fileIndex) {
                text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[6]) + SignatureStatusUpdater.texts[18] + dialog.signature.getSignatureFile();
            }
        } else {
            if (flag == 0) {
                CryptoDialog cryptoDialog = dialog;
                String status = dialog.outputPath;
                cryptoDialog.setStatus(status);
                return;
            }
            if (dialog.outputPath != null) {
                if (index == OperationPanel.signIndex) {
                    if (dialog.controller != null) {
                        dialog.controller.reset();
                    }
                    String outputPath = dialog.outputPath;
                    if (flag != 0) {
                        if (outputPath.length() == 0) {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[11]);
                        } else {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[4]) + SignatureStatusUpdater.texts[20] + dialog.outputPath;
                        }
                    }
                } else if (index == OperationPanel.encryptIndex) {
                    String outputPath = dialog.outputPath;
                    if (flag != 0) {
                        if (outputPath.length() == 0) {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[19]);
                        } else {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[21]) + SignatureStatusUpdater.texts[20] + dialog.outputPath;
                        }
                    }
                } else if (index == OperationPanel.decryptIndex) {
                    String outputPath = dialog.outputPath;
                    if (flag != 0) {
                        if (outputPath.length() == 0) {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[3]);
                        } else {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[12]) + SignatureStatusUpdater.texts[20] + dialog.outputPath;
                        }
                    }
                } else if (index == OperationPanel.passwordIndex) {
                    String outputPath = dialog.outputPath;
                    if (flag != 0) {
                        if (outputPath.length() == 0) {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[0]);
                        } else {
                            text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[7]) + SignatureStatusUpdater.texts[20] + dialog.outputPath;
                        }
                    }
                } else if (index == OperationPanel.fileIndex) {
                    text = text + MessageManager.getMessage(SignatureStatusUpdater.texts[17]) + SignatureStatusUpdater.texts[20] + dialog.keyAlias;
                }
            }
        }
        CryptoDialog cryptoDialog = dialog;
        String status = text + SignatureStatusUpdater.texts[9];
        cryptoDialog.setStatus(status);
    }

    private static final String[] texts;

    // Decodes the obfuscated string table: length-prefixed chunks in two blocks, each with its own key.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0013';
        int offset = -1;
        int key = 91;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            // the first character is decoded before the length is checked
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0004';
            offset = -1;
            key = 123;
            lastBlock = true;
        }
        texts = decoded;
    }
}
