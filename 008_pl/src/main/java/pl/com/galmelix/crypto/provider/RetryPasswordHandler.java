/*
 * Answers key password requests with fixed table entries and gives up on the third call. Every
 * call prints a table text followed by the last flag to standard output. It then stores entry 3
 * for slot 0 or entry 1 for other slots, with validity 100. The attempt counter belongs to the
 * instance and is never reset, so the limit covers every key handled by one object.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class RetryPasswordHandler implements IPasswordHandler {

    int attempts = 0;

    @Override
    public void getPassword(KeyCertInfo keyInfo, PasswordContainer pc,
                            boolean last) throws PasswordException {

        // Incremented on every call, whatever the value of last.
        attempts++;
        System.out.println(messageTable[0] + last);
        if(keyInfo.getSlotID() == 0){
            pc.setPasswordValidity(keyInfo, messageTable[3].toCharArray(), 100);
        }else {
            pc.setPasswordValidity(keyInfo, messageTable[1].toCharArray(), 100);
        }


        // Only the call where attempts is exactly 3 throws, and it has already stored a password
        // before it does.
        if(attempts == 3){
            throw new PasswordException(MessageManager.getMessage(messageTable[2]),3001);
        }
    }

    @Override
    public void getPassword(TokenDescription token, PasswordContainer pc,
                            boolean last) throws PasswordException {

    }

    @Override
    public void setMaxPasswordCount(int maxP) {

    }

    private static final String[] messageTable;
    static {
        // Builds four entries. The first segment is 14 characters long, and each later segment is
        // preceded by a character giving its length. Each character is XORed with key ^ mask; for
        // example, index 0 uses 103 ^ 56 = 95. The second part restarts with key 20 and a first
        // length of 28.
        String[] strArray = new String[4];
        int counter = 0;
        String string = "";
        int lenght = string.length();
        char c = 14;
        int offset = -1;
        int key = 103;
        boolean lastPart = false;
        while (true) {
            char[] charArray = string.substring(++offset, offset + c).toCharArray();
            for (int index = 0; index < charArray.length; index++) {
                int mask;
                switch (index % 7) {
                case 0: mask = 56; break;
                case 1: mask = 64; break;
                case 2: mask = 37; break;
                case 3: mask = 80; break;
                case 4: mask = 83; break;
                case 5: mask = 34; break;
                default: mask = 8; break;
                }
                charArray[index] = (char) (charArray[index] ^ (key ^ mask));
            }
            strArray[counter++] = (new String(charArray)).intern();
            offset += c;
            if (offset < lenght) {
                c = string.charAt(offset);
            } else if (!lastPart) {
                // the second part of the table uses its own key
                string = "";
                lenght = string.length();
                c = 28;
                offset = -1;
                key = 20;
                lastPart = true;
            } else {
                break;
            }
        }
        messageTable = strArray;
    }
    
}
