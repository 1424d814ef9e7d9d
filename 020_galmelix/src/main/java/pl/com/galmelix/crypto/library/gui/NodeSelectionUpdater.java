/*
 * Marks one tree button of a signing dialog as selected and writes a status line for it. When run,
 * it bolds that button's text label, puts the button into the dialog's node panel, repaints, then
 * builds the progress text from a fixed table of texts filled at class initialisation. The
 * appended text depends on the button index, compared with the OperationPanel index constants, and
 * on whether the dialog holds a signature or only an output name. Message keys are resolved
 * through MessageManager. When CryptoBaseDialog reports providers, only the output name is shown.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class NodeSelectionUpdater implements Runnable {

    private final int index;

    final SigningDialog owner;

    /**
     * Eighteen slots filled by the two unpack calls below; every index used in run must fall
     * within what they write.
     */
    private static final String[] strings;

    static {
        String[] texts = new String[18];
        // unpack returns the next free slot, so the second call carries on where the first
        // stopped.
        int count = unpack("", 14, 74, texts, 0);
        unpack("", 29, 86, texts, count);
        strings = texts;
    }

    // Texts are stored XOR-encoded, packed as chunks that are each preceded by their length.
    private static int unpack(String packed, int length, int salt, String[] target, int next) {
        int position = 0;
        while (true) {
            target[next++] = decode(packed.substring(position, position + length), salt);
            position += length;
            if (position >= packed.length()) {
                return next;
            }
            length = packed.charAt(position++);
        }
    }

    /**
     * Seven masks cycle by position modulo 7, each combined with salt by XOR before being applied;
     * the result is interned.
     */
    private static String decode(String text, int salt) {
        char[] chars = text.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 101;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (salt ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    NodeSelectionUpdater(SigningDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        JLabel label = owner.treeRenderer.getButtons()[index].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
        BaseDialog[] providers = CryptoBaseDialog.getProviders();
        // Clearing first leaves the selected button as the panel's only child.
        SigningDialog.getNodePanel(owner).removeAll();
        SigningDialog.getNodePanel(owner).add(owner.treeRenderer.getButtons()[index]);
        SigningDialog.getNodePanel(owner).repaint();
        owner.treeRenderer.repaint();
        // strings[3] starts every status line and strings[5] ends it, unless the providers branch
        // returns early.
        String text = strings[3];
        // with providers present only the output name is shown
        if (providers != null) {
            owner.setProgressText(owner.outputName);
            return;
        }
        // A signature takes precedence over outputName; when neither is set, or no index branch
        // matches, only the opening and closing texts are shown.
        if (owner.signature != null) {
            if (index == OperationPanel.exportIndex) {
                // Export index: a message, a separator text and the certificate subject are
                // appended.
                text = text + MessageManager.getMessage(strings[10])
                        + strings[13]
                        + owner.signature.getCertificateSubject();
            } else if (index == OperationPanel.verifyIndex) {
                // A signature held in a buffer gets a fixed message; otherwise the signature
                // file's path is shown instead.
                if (owner.signature.getSignatureBuffer() != null) {
                    text = text + MessageManager.getMessage(strings[6]);
                } else {
                    String path = owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    text = text
                            + MessageManager.getMessage(strings[17])
                            + strings[12] + path;
                }
            } else if (index == OperationPanel.certIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    text = text + MessageManager.getMessage(strings[15]);
                } else {
                    String path = owner.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    text = text
                            + MessageManager.getMessage(strings[14])
                            + strings[4] + path;
                }
            } else if (index == OperationPanel.optionalIndex) {
                TimeStampWrapper timeStamp = owner.signature.getSignatureTimeStamp();
                // Nothing is appended when the signature carries no timestamp.
                if (timeStamp != null) {
                    text = text
                            + strings[16]
                            + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (index == OperationPanel.keyIndex) {
                // The object returned by getSignatureFile is concatenated directly, so its
                // toString value appears in the text.
                text = text
                        + MessageManager.getMessage(strings[11])
                        + strings[9]
                        + owner.signature.getSignatureFile();
            }
        } else if (owner.outputName != null) {
            if (index == OperationPanel.signIndex) {
                // An empty output name gets its own message instead of a blank name after the
                // separator.
                if (owner.outputName.length() == 0) {
                    text = text + MessageManager.getMessage(strings[7]);
                } else {
                    text = text + MessageManager.getMessage(strings[2])
                            + strings[4]
                            + owner.outputName;
                }
            } else if (index == OperationPanel.certIndex) {
                if (owner.outputName.length() == 0) {
                    text = text + MessageManager.getMessage(strings[8]);
                } else {
                    text = text + MessageManager.getMessage(strings[1])
                            + strings[4]
                            + owner.outputName;
                }
            } else if (index == OperationPanel.keyIndex) {
                // The key index shows inputName, not outputName, even though this branch is
                // entered on outputName being set.
                text = text
                        + MessageManager.getMessage(strings[0])
                        + strings[4]
                        + owner.inputName;
            }
        }
        text = text + strings[5];
        owner.setProgressText(text);
    }
}
