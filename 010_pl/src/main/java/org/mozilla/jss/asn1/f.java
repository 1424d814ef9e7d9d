package org.mozilla.jss.asn1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

/**
 * Decoder that accepts any tag. Content longer than the configured limit
 * is written to a temporary file instead of being held in memory.
 */
public class f implements h {
    private static final String a[];

    // Restores the message strings from their packed form
    static {
        String strings[] = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int pos = -1;
        while (true) {
            pos++;
            char chars[] = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 94;
                        break;
                    case 3:
                        key = 68;
                        break;
                    case 4:
                        key = 76;
                        break;
                    case 5:
                        key = 115;
                        break;
                    default:
                        key = 127;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (127 ^ key));
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        a = strings;
    }

    /**
     * Checks if this Decoder can accept data of a Content-type indicated
     * by the tag. Every tag is accepted.
     * 
     * @param tag
     *            the Tag to be checked
     * @return always true
     */
    @Override
    public boolean a(ai tag) {
        return true;
    }

    /**
     * Decodes the next value from the stream.
     * 
     * @param istream
     *            base stream to decode from
     * @return the decoded value
     * @throws InvalidBERException
     * @throws IOException
     */
    @Override
    public j a(InputStream istream)
    throws InvalidBERException
    , IOException {
    		try {
                g header=g.a(istream);
                if (header.c() == -1L) {
                    //rare case indefinite length
                    ByteArrayOutputStream baos=new ByteArrayOutputStream();
                    g contTagH= new g(istream);
                    baos.write(contTagH.e());
                    f decoder=new f();
                    for(;;) {
                        e rs=(e)decoder.a(istream);
                        baos.write(rs.a_4());
                        if (rs.a_3().equals(ai.h)) {
                            rs=new e(contTagH.b(),baos.toByteArray());
                            return rs;
                        }
                    }
                }
                long len=header.a();
                long maxLength= ASN1Utils.getMaxLength();
                if (len > maxLength){
                    File file= ByteUtils.createTempFile();
                    i.a(len,istream,file);
                    FileInputStream fis=new FileInputStream(file);
                    return new e(header.b(),fis);
                }
                byte[] bytes=new byte[(int)len];
                i.a(bytes, istream);
                return new e(header.b(),bytes);

            } catch (InvalidBERException e) {
                throw new InvalidBERException(e,a[0]);
            }
    }

    /**
     * This decoder does not work with implicit tags
     * @param tag
     *            tag given by the user
     * @param istream
     *            stream to decode from
     * @return never returns normally
     * @throws InvalidBERException always
     * @throws IOException
     */
    @Override
    public j a(ai tag, InputStream istream) throws InvalidBERException, IOException {
        throw new InvalidBERException(a[1]);
    }
}
