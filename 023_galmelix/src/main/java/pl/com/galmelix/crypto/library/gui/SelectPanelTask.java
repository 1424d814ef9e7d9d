/*
 * Shows one entry of the owner dialog's button list as selected. Its text label is made bold, the
 * page panel is emptied and given that entry, and both are repainted. It then builds a progress
 * message from a static text table and MessageManager lookups, chosen by which operation index
 * this task holds and by whether the owner has a signature or only a file path. The table is built
 * once by XOR-ing chunked data with position-dependent masks, the same way InfoFrame builds its
 * table.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SelectPanelTask implements Runnable {
    final int index;
    final SignDialog owner;
    private static final String[] texts;

    // decodes the encoded text table
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment starts with chunks of 4 and key 54, so charIndex 0 uses 54 ^ 123 = 77.
        // The second segment starts with 16 and key 84, and all chunks from both segments together
        // must fit the 18 slots.
        char chunkLength = 4;
        int position = -1;
        int key = 54;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] cs = data.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask = key;
                switch (charIndex % 7) {
                    case 0:
                        mask ^= 123;
                        break;
                    case 1:
                        mask ^= 2;
                        break;
                    case 2:
                        mask ^= 30;
                        break;
                    case 3:
                        mask ^= 51;
                        break;
                    case 4:
                        mask ^= 71;
                        break;
                    case 5:
                        mask ^= 127;
                        break;
                    default:
                        mask ^= 62;
                        break;
                }
                cs[charIndex] = (char) (cs[charIndex] ^ mask);
                charIndex++;
            } while (charIndex < cs.length);
            decoded[count++] = new String(cs).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 16;
            position = -1;
            key = 84;
            lastPart = true;
        }
        texts = decoded;
    }

    SelectPanelTask(SignDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        JLabel label = this.owner.dialogHelper.getButtons()[this.index].getTextLabel();
        // Bold marks the chosen entry; ClearSelectionTask later sets the same label back to plain.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
        SignDialog.getPagePanel(this.owner).removeAll();
        // Swing lets a component have only one parent, so adding the entry here moves it out of
        // any container that held it before; removeAll first leaves it as the page's only child.
        SignDialog.getPagePanel(this.owner).add(this.owner.dialogHelper.getButtons()[this.index]);
        SignDialog.getPagePanel(this.owner).repaint();
        this.owner.dialogHelper.repaint();
        // Every message starts from texts[15] and ends with texts[10]; what goes between depends
        // on the branch below, and if no index matches, nothing is inserted.
        String description = texts[15];
        // A non-null signature takes priority: filePath is checked only when there is no
        // signature.
        if (this.owner.signature != null) {
            if (this.index == OperationPanel.hashIndex) {
                description = description + MessageManager.getMessage(texts[17]) + texts[12]
                        + this.owner.signature.getCertificateSubject();
            } else if (this.index == OperationPanel.verifySignIndex) {
                // A signature held in a buffer gets a fixed message, while one held in a file gets
                // a message plus the file's path.
                if (this.owner.signature.getSignatureBuffer() != null) {
                    description = description + MessageManager.getMessage(texts[14]);
                } else {
                    String path = this.owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        // substring(1) drops exactly one leading character before the path is
                        // shown.
                        path = path.substring(1, path.length());
                    }
                    description = description + MessageManager.getMessage(texts[2]) + texts[9] + path;
                }
            } else if (this.index == OperationPanel.keyIndex) {
                if (this.owner.signature.getSignatureBuffer() != null) {
                    description = description + MessageManager.getMessage(texts[7]);
                } else {
                    String path = this.owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    description = description + MessageManager.getMessage(texts[4]) + texts[0] + path;
                }
            } else if (this.index == OperationPanel.extraIndex) {
                TimeStampWrapper timeStamp = this.owner.signature.getSignatureTimeStamp();
                // With no time stamp, the time stamp entry adds nothing to the message.
                if (timeStamp != null) {
                    description = description + texts[3] + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (this.index == OperationPanel.decryptIndex) {
                description = description + MessageManager.getMessage(texts[11]) + texts[13]
                        + this.owner.signature.getSignatureFile();
            }
        } else if (this.owner.filePath != null) {
            if (this.index == OperationPanel.signIndex) {
                // An empty filePath gets a separate message with no path appended, while a
                // non-empty one is appended after texts[0].
                if (this.owner.filePath.length() == 0) {
                    description = description + MessageManager.getMessage(texts[1]);
                } else {
                    description = description + MessageManager.getMessage(texts[5]) + texts[0] + this.owner.filePath;
                }
            } else if (this.index == OperationPanel.keyIndex) {
                if (this.owner.filePath.length() == 0) {
                    description = description + MessageManager.getMessage(texts[8]);
                } else {
                    description = description + MessageManager.getMessage(texts[16]) + texts[0] + this.owner.filePath;
                }
            } else if (this.index == OperationPanel.decryptIndex) {
                description = description + MessageManager.getMessage(texts[6]) + texts[0] + this.owner.filePath;
            }
        }
        description = description + texts[10];
        this.owner.setProgressText(description);
    }
}
