/*
 * Provides an abstract encryptor-based element whose encode passes table entry 0 to the inherited
 * buildPayload, and whose public TAG comes from entry 1 of the same table. A static block fills
 * the two-entry table once when the class loads, before TAG or encode is used. AttachmentElement
 * extends this class and overrides encode.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.element3.AbstractEncryptor;

public abstract class EncryptedValue extends AbstractEncryptor{
    private static final String strings[];
    
    static{
        // decodes the obfuscated string table
        String as[] = new String[2];
        // Each segment's characters are XORed with l combined with a value chosen by position
        // modulo 7; the first entry feeds encode and the second becomes TAG.
        int j = 0;
        String s = "";
        int i = "".length();
        char c = '\f';
        int k = -1;
        while(true){
            k++;
            int l = 14;
            char ac[] = s.substring(k, k + c).toCharArray();
            int i1 = ac.length;
            char ac1[] = ac;
            int j1 = 0;
            do
            {
                char c2;
                switch(j1 % 7)
                {
                default:
                    c2 = 'w';
                    break;

                case 0: // '\0'
                    c2 = '\034';
                    break;

                case 1: // '\001'
                    c2 = '`';
                    break;

                case 2: // '\002'
                    c2 = 'I';
                    break;

                case 3: // '\003'
                    c2 = 'x';
                    break;

                case 4: // '\004'
                    c2 = 'Z';
                    break;

                case 5: // '\005'
                    c2 = 'P';
                    break;
                }
                ac1[j1] = (char)(ac1[j1] ^ (l ^ c2));
                j1++;
            } while(j1 < i1);
            String s1 = (new String(ac1)).intern();
            as[j++] = s1;
            if((k += c) >= i)
                break;
            c = s.charAt(k);
        }

        strings = as;
        TAG = strings[1];
    }

    public byte[] encode(String prefix, String encoding){
        // Subclasses that do not override this method all write the same payload name, with only
        // the prefix and encoding varying.
        return buildPayload(strings[0], prefix, encoding);
    }

    public static final String TAG;
}
