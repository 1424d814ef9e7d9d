package pl.com.galmelix.digitalsignature.dialogs;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

class MessageDialogTask implements Runnable {

    final SignatureWorker owner;

    MessageDialogTask(SignatureWorker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CertificateSelectDialog.getListener(owner.owner).setVisible(false);
        CertificateSelectDialog.setPendingTask(owner.owner,
                DialogFactory.createMessageDialogWithFlag(owner.owner.owner,
                        MessageManager.getMessage(messageKeys[3]),
                        MessageManager.getMessage(messageKeys[2]),
                        MessageManager.getMessage(messageKeys[1]),
                        MessageManager.getMessage(messageKeys[0]), true));
        CertificateSelectDialog.getPendingTask(owner.owner).setVisible(true);
    }

    private static final String[] messageKeys;

    // The message keys are stored encoded in two packed strings, each part
    // followed by the length of the next one; they are decoded at class load.
    static {
        String[] keys = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0006';
        int salt = 23;
        boolean secondPass = false;
        int pos = -1;
        while (true) {
            pos++;
            keys[count++] = decode(packed.substring(pos, pos + partLength), salt);
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPass) {
                break;
            }
            secondPass = true;
            packed = "";
            packedLength = "".length();
            partLength = '\u001a';
            salt = 95;
            pos = -1;
        }
        messageKeys = keys;
    }

    private static String decode(String part, int salt) {
        char[] chars = part.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 78;
                    break;
                case 4:
                    key = 2;
                    break;
                case 5:
                    key = 5;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] ^= (salt ^ key);
            i++;
        } while (i < length);
        return new String(chars).intern();
    }
}
