package org.mozilla.jss.b;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.util.f;

/**
 * Holds a content type together with its payload and encodes them as
 * an ac sequence of the type followed by the payload wrapped in J
 * under tag 0.
 */
public class m implements i {

    private ac c;
    private S a;
    private e b;

    private static final String[] f_2;
    private static final ah d;
    private static final n e_2;

    static {
        // the messages are stored obfuscated: a first chunk of 27 chars,
        // then each further chunk is preceded by a char holding its length
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 27;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 98;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 16;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (99 ^ key));
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        f_2 = strings;
        d = ac.e;
        e_2 = new n();
    }

    public S a() {
        return a;
    }

    public e b() {
        return b;
    }

    /**
     * Takes a content type and its content. Content that is not already
     * an e is encoded and decoded back into one.
     */
    public m(S contentType,  i content) {
        // a zero from l.c() skips the checks and re-encodes the content type instead
        int guard = l.c();
        i innerPayload = contentType;
        if (guard != 0) {
            if(contentType == null || content == null) {
              throw new IllegalArgumentException(
                    f_2[0]);
            }
            this.a = contentType;
            innerPayload = content;
        }
        // try to use it directly as an e
        if (guard != 0 && innerPayload instanceof e) {
            b = (e) content;
        } else {
           // otherwise encode it and decode it back as an e
           byte[] cd = ASN1Util.encode(innerPayload);
           try {
             b =(e) ASN1Util.decode(e.d(),cd);
           } catch (InvalidBERException ie) {
            f.a(
            f_2[1]);
           }
           
        }
        // rebuild the sequence so that this payload can be encoded
        c = new ac();
        c.a(contentType);
        c.a(new J(new ah(0L), b));
    }

    public static n c() {
        return e_2;
    }

    static ah d() {
        return d;
    }
    
    /**
     * Supplied to make m conform to the i interface.
     * Get the implicit tag for this data type.
     *
     * @return The default tag.
     */
    public ah getTag() {
        return d;
    }
    
    /**
     * Supplied to make m conform to the i interface.
     * Encode this object into a stream.
     */
    public void encode(OutputStream ostream)
     throws IOException
    {
        c.encode(ostream);
    }
    
    /**
     * Supplied to make m conform to the i interface.
     * Encode this object with the supplied tag into a stream.
     */
    public void encode(ah implicitTag, OutputStream ostream)
            throws IOException
    {
        c.encode(implicitTag, ostream);
    }
}
