package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.i;

public class HeaderListDecoder implements h {
    private static final String[] messages;

    static {
        //Scrambled texts are packed one after another; each but the first
        //is preceded by a char holding its length.
        String packed = "";
        String[] texts = new String[2];
        int count = 0;
        int length = packed.length();
        int partLength = '\u001c';
        int start = -1;
        while (true) {
            start++;
            texts[count++] = decode(packed.substring(start, start + partLength));
            start += partLength;
            if (start >= length) {
                break;
            }
            partLength = packed.charAt(start);
        }
        messages = texts;
    }

    public HeaderListDecoder() {
        super();
    }

    @Override
    public boolean a(ai type) {
        return HeaderList.TYPE.equals(type);
    }

    @Override
    public j a(InputStream istream) throws IOException, InvalidBERException {
        return a(HeaderList.TYPE, istream);
    }

    @Override
    public j a(ai type, InputStream istream)
            throws IOException, InvalidBERException {
        i decoder = new i();
        Z codec = new Z(decoder);
        ad items;
        try {
            items = (ad)codec.a(type, istream);
        }
        catch (Exception e) {
            //Falls back to a single default item when decoding fails.
            items = new ad();
            items.a(new org.mozilla.jss.d.c.h(messages[0]));
        }
        try {
            if (items.a_4() < 1) {
                throw new InvalidBERException(messages[1]);
            }
        }
        catch (Exception e) {
            throw e;
        }
        return new HeaderList(items);
    }

    //Restores a text stored in scrambled form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 87;
                    break;
                case 4:
                    key = 61;
                    break;
                case 5:
                    key = 100;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (50 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
