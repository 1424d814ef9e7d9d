/*
 * Marks the button at index in a SignDialog as the chosen operation and writes a matching progress
 * line. run bolds the button's label and makes that button the only child of the dialog's page
 * panel. When BaseDialog.isNotDebugMode() is true, it builds the text as prefix texts[3], then
 * operation details from the dialog's signature or, failing that, its filePath, then suffix
 * texts[15]. Every fixed piece of text comes from the texts table, which the static initialiser
 * builds once from two encoded strings.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SelectionTask implements Runnable {

    SelectionTask(SignDialog view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        JLabel label = view.dialogHelper.getButtons()[this.index].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(label.getText());
        label.revalidate();
        // Clearing first leaves the selected button as the panel's sole child; Swing's add also
        // detaches it from any previous parent.
        SignDialog.getPagePanel(view).removeAll();
        SignDialog.getPagePanel(view).add(view.dialogHelper.getButtons()[this.index]);
        boolean flags = BaseDialog.isNotDebugMode();
        SignDialog.getPagePanel(view).repaint();
        view.dialogHelper.repaint();
        String progressText = texts[3];
        // With the flag false, the progress line is the bare filePath, with no prefix or suffix.
        if (!flags) {
            // without flags only the name is shown
            view.setProgressText(view.filePath);
            return;
        }
        // A non-null signature takes precedence over filePath; if both are null, only the prefix
        // and suffix are shown.
        if (view.signature != null) {
            // index is tested against the OperationPanel constants in this order and the first
            // match wins; an index matching none adds nothing.
            if (index == OperationPanel.hashIndex) {
                progressText = progressText + MessageManager.getMessage(texts[10]) + texts[9] + view.signature.getCertificateSubject();
            } else if (index == OperationPanel.verifySignIndex) {
                // An in-memory signature buffer gives a fixed message; only a file-backed
                // signature appends its path.
                if (view.signature.getSignatureBuffer() != null) {
                    progressText = progressText + MessageManager.getMessage(texts[0]);
                } else {
                    String signatureFile = view.signature.getSignatureFile().getPath();
                    if (signatureFile.startsWith("")) {
                        signatureFile = signatureFile.substring(1, signatureFile.length());
                    }
                    progressText = progressText + MessageManager.getMessage(texts[17]) + texts[12] + signatureFile;
                }
            } else if (index == OperationPanel.keyIndex) {
                if (view.signature.getSignatureBuffer() != null) {
                    progressText = progressText + MessageManager.getMessage(texts[2]);
                } else {
                    String signatureFile = view.signature.getSignatureFile().getPath();
                    if (signatureFile.startsWith("")) {
                        signatureFile = signatureFile.substring(1, signatureFile.length());
                    }
                    progressText = progressText + MessageManager.getMessage(texts[14]) + texts[11] + signatureFile;
                }
            } else if (index == OperationPanel.extraIndex) {
                TimeStampWrapper wrapper = view.signature.getSignatureTimeStamp();
                if (wrapper != null) {
                    progressText = progressText + texts[1] + DateUtils.formatDate(wrapper.getTimeStampTime());
                }
            } else if (index == OperationPanel.decryptIndex) {
                // The File itself is concatenated, so its toString supplies the text, and no
                // trimming is done here as in the branches above.
                progressText = progressText + MessageManager.getMessage(texts[6]) + texts[13] + view.signature.getSignatureFile();
            }
        } else if (view.filePath != null) {
            if (index == OperationPanel.signIndex) {
                // An empty filePath selects the stand-alone message texts[5]; otherwise texts[16],
                // the separator texts[11] and the path are appended.
                progressText = view.filePath.length() == 0
                        ? progressText + MessageManager.getMessage(texts[5])
                        : progressText + MessageManager.getMessage(texts[16]) + texts[11] + view.filePath;
            } else if (index == OperationPanel.keyIndex) {
                progressText = view.filePath.length() == 0 ? progressText + MessageManager.getMessage(texts[8])
                        : progressText + MessageManager.getMessage(texts[4]) + texts[11] + view.filePath;
            } else if (index == OperationPanel.decryptIndex) {
                progressText = progressText + MessageManager.getMessage(texts[7]) + texts[11] + view.filePath;
            }
        }
        progressText = progressText + texts[15];
        view.setProgressText(progressText);
    }

    final int index;
    final SignDialog view;

    private static final String[] texts;

    // Decodes the string table.
    static {
        // Each encoded string is split into segments, and each decoded segment becomes the next
        // entry. A segment's length is the character just before it, except for the first segment,
        // whose length is fixed (20 here, 11 for the second string). Trace: pos goes from -1 to 0,
        // characters 0 to 20 are read, pos becomes 20, charAt(20) gives the next length L, and the
        // next segment is 21 to 21+L. Together the strings must yield at most 18 segments, or
        // strings[n++] throws.
        String[] strings = new String[18];
        int n = 0;
        String s = "";
        int encodedLength = s.length();
        char partLength = 20;
        int pos = -1;
        int key = 63;
        boolean secondPart = false;

        while (true) {
            pos++;
            char[] chars = s.substring(pos, pos + partLength).toCharArray();
            int length = chars.length;
            int k = 0;
            // strings of at most one character are decoded before the length is checked
            boolean decodeFirst = length <= 1;
            while (decodeFirst || k < length) {
                decodeFirst = false;
                int mask;
                switch (k % 7) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 97;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 89;
                }
                // The mask cycles with position modulo 7; with key 63, position 0 uses 63 ^ 11 =
                // 52.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            }

            strings[n++] = new String(chars).intern();
            pos += partLength;

            if (pos < encodedLength) {
                partLength = s.charAt(pos);
            } else if (!secondPart) {
                s = "";
                encodedLength = s.length();
                partLength = 11;
                pos = -1;
                key = 38;
                secondPart = true;
            } else {
                break;
            }
        }

        texts = strings;
    }

}
