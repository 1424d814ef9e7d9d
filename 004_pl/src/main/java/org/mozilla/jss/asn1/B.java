/*
 * Base decoder for character-string types. It reads a header through g, collects the content
 * bytes, converts them with the converter from b() and wraps the characters with a(char[]).
 * Subclasses supply the default tag, the converter, the wrapper and the name c() that is attached
 * to decoding errors.
 */
package org.mozilla.jss.asn1;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class B implements h {
    public B() {
    }

    protected abstract ah a();

    public abstract boolean tagMatch(ah tag);

    protected abstract s b();

    protected abstract t a(char[] chars) throws CharConversionException;

    protected abstract String c();

    public i decode(InputStream in) throws IOException, InvalidBERException {
        return this.decode(this.a(), in);
    }

    public i decode(ah tag, InputStream in) throws IOException, InvalidBERException {
        byte[] content;
        try {
            g tagin = new g(in);
            tagin.a(tag);
            int len;
            if (tagin.c() == -1L) {
                // Indefinite length: collect the segments until the end-of-contents marker.
                ByteArrayOutputStream bufos = new ByteArrayOutputStream();

                while(true) {
                    g nextTag;
                    // Each nested element is checked with g.a(in). When its f() holds, a new g is
                    // read from in and the loop ends; otherwise the element is decoded as a U
                    // through a V template and its bytes are appended.
                    if ((nextTag = g.a(in)).f()) {
                        tagin = new g(in);
                        break;
                    }

                    U bostring = (U)(new V()).decode(in);
                    bufos.write(bostring.a());
                }
                content = bufos.toByteArray();
            } else {
                long contentLength = tagin.c();
                // Lengths outside int range cannot size a Java array, so they are rejected before
                // the int cast.
                if (contentLength < 0L || contentLength > Integer.MAX_VALUE) {
                    throw new InvalidBERException("Invalid content length: " + contentLength);
                }
                content = readContent((int)contentLength, in);
            }

            len = content.length;
            return this.a(this.b().a(content, 0, len));
        } catch (CharConversionException e) {
            e.printStackTrace();
            throw new InvalidBERException(e.getMessage());
        } catch (InvalidBERException e) {
            throw new InvalidBERException(e, this.c());
        }
    }

    /**
     * Lengths up to ASN1Util.a go into one exact array. Larger ones are read in chunks, so the
     * buffer grows only with bytes actually received: for 3,000,000 bytes the reads ask for
     * 1,048,576, 1,048,576, then 902,848. An early end throws EOFException.
     */
    private static byte[] readContent(int length, InputStream in) throws IOException {
        if (length <= ASN1Util.a) {
            byte[] content = new byte[length];
            ASN1Util.readFully(content, in);
            return content;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(ASN1Util.a);
        byte[] chunk = new byte[ASN1Util.a];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n == -1) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
