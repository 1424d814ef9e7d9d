package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.gui.modes.ModePanel;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;

class SignatureInfoUpdater implements Runnable {

    private static final String[] strings;
    final SignatureFrame owner;
    final int             index;

    SignatureInfoUpdater(SignatureFrame owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            JLabel jl = owner.steps.getItems()[index].getLabel();
            Font f = jl.getFont();
            Font nf = f.deriveFont(Font.BOLD);
            jl.setFont(nf);
            jl.setText(jl.getText());
            jl.revalidate();
        } catch (Exception ignored) {
        }
        owner.steps.repaint();
        String info = strings[9];
        if (owner.signature != null) {
            if (index == ModePanel.signVerifyIndex) {
                info += strings[2] +
                        owner.signature.getCertificateSubject();
            } else if (index == ModePanel.verifyIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    info += strings[11];
                } else {
                    String verifiedFileName = owner.signature.getSignatureFile().getPath();
                    if (verifiedFileName.startsWith("")) {
                        verifiedFileName = verifiedFileName.substring(
                                1, verifiedFileName.length());
                    }
                    info += strings[4] + verifiedFileName;
                }
            } else if (index == ModePanel.signIndex) {
                if (owner.signature.getSignatureBuffer() != null) {
                    info += strings[13];
                } else {
                    String signedFileName = owner.signature.getSignatureFile().getPath();
                    if (signedFileName.startsWith("")) {
                        signedFileName = signedFileName.substring(
                                1,
                                signedFileName.length());
                    }
                    info += strings[12] + signedFileName;
                }
            } else if (index == ModePanel.trustedIndex) {
                TimeStampWrapper timeStamp = owner.signature.getSignatureTimeStamp();
                if (timeStamp != null) {
                    info += strings[10] + DateUtils.formatDate(timeStamp.getTimeStampTime());
                }
            } else if (index == ModePanel.decryptIndex) {
                info += strings[0] + owner.signature.getSignatureFile();
            }
        } else if (owner.signerName != null) {
            if (index == ModePanel.encryptIndex) {
                if (owner.signerName.length() == 0) {
                    info += strings[7];
                } else {
                    info += strings[1] + owner.signerName;
                }
            } else if (index == ModePanel.signIndex) {
                if (owner.signerName.length() == 0) {
                    info += strings[3];
                } else {
                    info += strings[8] + owner.signerName;
                }
            } else if (index == ModePanel.decryptIndex) {
                info += strings[6] + owner.additionalInfo;
            }
        } else {
            info += strings[5];
        }
        owner.setInfo(info);
    }

    static {
        String[] t = new String[14];
        int i = decodeChunks("", '\u000f', 114, t, 0);
        decodeChunks("", ',', 23, t, i);
        strings = t;
    }

    // Each packed string holds length-prefixed chunks; the first chunk's length is given separately.
    private static int decodeChunks(String packed, int firstLength, int seed, String[] target, int count) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            target[count++] = decode(packed.substring(pos, pos + length), seed);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 96;
                    break;
                case 4:
                    key = 82;
                    break;
                case 5:
                    key = 74;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
