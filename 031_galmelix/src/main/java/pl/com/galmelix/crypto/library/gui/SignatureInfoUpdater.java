/*
 * Builds a one-line status message for one row of a signature dialog, after bolding that row's
 * label in the dialog's tree and repainting the tree. If AbstractCertificateDialog reports key
 * flags, it shows the dialog's output path instead and stops. Otherwise the message wraps
 * row-specific details between a fixed prefix and suffix. The details come from the dialog's
 * signature when there is one, or else from its output path. All message pieces come from a
 * fourteen-entry table that the static initializer decodes once when the class loads.
 */
package pl.com.galmelix.crypto.library.gui;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.panels.ModePanel;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoUpdater implements Runnable {
    final int index;
    final SignatureDialog3 frame;
    private static final String[] TEXT;

    SignatureInfoUpdater(SignatureDialog3 frame, int index) {
        this.frame = frame;
        this.index = index;
    }

    @Override
    public void run() {
        // The flags are read before the label update, but they are only acted on after the bolding
        // and repaint have already happened.
        int[] flags = AbstractCertificateDialog.getKeyFlags();

        try {
            JLabel label = this.frame.treeHelper.getRows()[this.index].getLabel();
            // Style 1 is Font.BOLD; the family and size stay the same. Setting the same text again
            // and revalidating makes the label lay itself out with the new font.
            label.setFont(label.getFont().deriveFont(1));
            label.setText(label.getText());
            label.revalidate();
        } catch (Exception e) {
            // a failed label update is ignored
        }

        // This runs even when the label lookup above threw, for example on an index outside the
        // rows array.
        this.frame.treeHelper.repaint();
        String text = TEXT[1];

        if (flags != null) {
            this.frame.setProgressText(this.frame.outputPath);
            return;
        }

        // A signature takes precedence over the output path. If both are null, or the row matches
        // no case, the message is just the prefix plus the suffix.
        if (this.frame.signature != null) {
            if (this.index == ModePanel.CERTIFICATE_ROW) {
                text = text + TEXT[8] + this.frame.signature.getCertificateSubject();
            } else if (this.index == ModePanel.SIGNATURE_ROW) {
                // When a signature buffer is present, fixed text replaces the file path.
                if (this.frame.signature.getSignatureBuffer() != null) {
                    text = text + TEXT[5];
                } else {
                    String path = this.frame.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        // The path loses its first character before it is appended.
                        path = path.substring(1, path.length());
                    }
                    text = text + TEXT[13] + path;
                }
            } else if (this.index == ModePanel.DOCUMENT_ROW) {
                if (this.frame.signature.getSignatureBuffer() != null) {
                    text = text + TEXT[9];
                } else {
                    String path = this.frame.signature.getSignatureFile().getPath();
                    if (path.startsWith("")) {
                        path = path.substring(1, path.length());
                    }
                    text = text + TEXT[3] + path;
                }
            } else if (this.index == ModePanel.TIME_STAMP_ROW) {
                TimeStampWrapper timeStamp = this.frame.signature.getSignatureTimeStamp();
                // Without a time stamp, nothing is added for this row.
                if (timeStamp != null) {
                    text = text + TEXT[4] + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (this.index == ModePanel.FILE_ROW) {
                text = text + TEXT[6] + this.frame.signature.getSignatureFile();
            }
        } else if (this.frame.outputPath != null) {
            if (this.index == ModePanel.KEY_ROW) {
                // An empty output path gets its own text instead of a label followed by nothing.
                if (this.frame.outputPath.length() == 0) {
                    text = text + TEXT[11];
                } else {
                    text = text + TEXT[12] + this.frame.outputPath;
                }
            } else if (this.index == ModePanel.DOCUMENT_ROW) {
                if (this.frame.outputPath.length() == 0) {
                    text = text + TEXT[7];
                } else {
                    text = text + TEXT[0] + this.frame.outputPath;
                }
            } else if (this.index == ModePanel.FILE_ROW) {
                text = text + TEXT[10] + this.frame.pathHint;
            }
        }

        text = text + TEXT[2];
        this.frame.setProgressText(text);
    }

    static {
        String[] texts = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk's length is a constant. Each later length is read from the character
        // that follows the previous chunk.
        int chunkLength = ',';
        int pos = -1;
        int key = 56;
        boolean secondPart = false;

        // length-prefixed chunks, each XOR-encoded with the key and a position mask
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int charPos = 0;
            do {
                int mask;
                // The mask cycles with period seven over the position within the chunk. For
                // example, at charPos 8 we get 8 % 7 = 1, so the mask is 85, and with key 56 each
                // character is XORed with 56 ^ 85 = 109.
                switch (charPos % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 84;
                        break;
                }

                chars[charPos] = (char) (chars[charPos] ^ (key ^ mask));
                charPos++;
            } while (charPos < chars.length);

            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            // pos now points at the next length character, and the pos++ at the top of the loop
            // steps past it.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!secondPart) {
                // the second block is decoded with another key
                secondPart = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '$';
                pos = -1;
                // The second block restarts at position -1 with key 17, continuing to fill the
                // same array after the first block's entries.
                key = 17;
            } else {
                break;
            }
        }

        TEXT = texts;
    }
}
