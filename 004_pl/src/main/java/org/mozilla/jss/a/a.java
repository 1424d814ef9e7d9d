/*
 * Holds a version, a subject Name, key info (either an s or a RawAsnBlock) and an ab of
 * extensions, and encodes them as one sequence. The setters reject null for version, subject and
 * key info, but extensions may be null. encode writes the fields in a fixed order and uses the raw
 * block instead of the key info when one was given. The shared b instance returned by e() decodes
 * that sequence back into an a. getTag, encode and e depend on the static initializer, which
 * assigns f, g and the label table h.
 */
package org.mozilla.jss.a;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.PublicKey;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ab;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.s;

import pl.com.galmelix.asn1.RawAsnBlock;

public class a implements i {
    private ax a;
    private Name b_2;
    private s c;
    /**
     * Set only by the second constructor; when non-null, encode writes it instead of c.
     */
    private RawAsnBlock d;
    private ab e;

    /**
     * Used by getTag and encode(OutputStream), and compared by b.tagMatch; assigned ac.e near the
     * end of the static initializer.
     */
    static final ah f;
    private static final b g;
    /**
     * Three labels, printed by a(PrintStream) in the order index 2, 1, 0.
     */
    private static final String[] h;

    public a(ax version, Name subject, s keyInfo, ab extensions) {
        a = new ax(0L);

        a(version);
        a(subject);
        a(keyInfo);
        a(extensions);
    }

    /**
     * Leaves c null, so c() returns null for objects built this way.
     */
    public a(ax version, Name subject, RawAsnBlock asnBlock, ab extensions) {
        a = new ax(0L);

        a(version);
        a(subject);
        d = asnBlock;
        a(extensions);
    }

    public void a(ax version) {
        a((Object) version);
        a = version;
    }

    public ax a() {
        return a;
    }

    public void a(Name subject) {
        a((Object) subject);
        b_2 = subject;
    }

    public Name b() {
        return b_2;
    }

    public void a(s keyInfo) {
        a((Object) keyInfo);
        c = keyInfo;
    }

    /**
     * The null check runs before new s(publicKey), which may itself throw InvalidBERException or
     * IOException while building the key info.
     */
    public void a(PublicKey publicKey) throws InvalidBERException, IOException {
        a((Object) publicKey);
        a(new s(publicKey));
    }

    public s c() {
        return c;
    }

    public void a(ab extensions) {
        e = extensions;
    }

    public ab d() {
        return e;
    }

    /**
     * Throws before the caller assigns the field, so a rejected argument leaves the old value in
     * place.
     */
    private void a(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
    }

    public ah getTag() {
        return f;
    }

    public void encode(OutputStream outputStream) throws IOException {
        encode(f, outputStream);
    }

    public void encode(ah tag, OutputStream outputStream) throws IOException {
        ac sequence = new ac();
        sequence.a(a);
        sequence.a(b_2);

        // A raw block, when present, is written in place of the key info.
        if (d != null) {
            sequence.a(d);
        } else {
            sequence.a(c);
        }
        // Extensions go last with the tag new ah(0L) instead of their own, and the sequence is
        // written under the caller's tag, so encode(OutputStream) and encode(f, out) give the same
        // bytes.
        sequence.a(new ah(0L), e);
        sequence.encode(tag, outputStream);
    }

    public static b e() {
        return g;
    }

    /**
     * b_2 cannot be null here, because every path that sets it goes through the null check.
     */
    public void a(PrintStream printStream) throws IOException, InvalidBERException {
        String[] labels = h;
        printStream.println(labels[2]);
        printStream.println(labels[1] + a);
        printStream.println(labels[0] + b_2.getRFC1485());
    }

    static {
        // Decodes the label table and sets up the tag and template.
        String[] strings = new String[3];
        // stringIndex counts filled slots, step holds the length of the next chunk and pos the
        // current read position.
        int stringIndex = 0;
        String text = "";
        int textLength = "".length();
        char step = '\t';
        int pos = -1;

        l1:
        while (true) {
            pos++;
            char[] chars = text.substring(pos, pos + step).toCharArray();
            int charCount = chars.length;
            int k = 0;
            int end = charCount;
            char[] buffer = chars;
            int seed = 87;
            int state;
            // Chunks of at most one character start in the transform state and longer ones start
            // at the bound check; both alternate until k reaches the chunk length.
            if (charCount <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int keyCopy = seed;
                    char[] source = buffer;
                    int position = k;
                    // seed stays 87, so the break below always fires and each pass changes exactly
                    // one character before returning to the bound check.
                    while (true) {
                        char[] target = source;
                        int targetIndex = position;
                        int keyValue = keyCopy;
                        char original = source[position];
                        int mask;
                        // The mask depends on the index modulo 7: for example, index 8 gives 8 % 7
                        // = 1, so mask 43 is used and the character is XORed with 87 ^ 43. Indexes
                        // 4 and 6 share mask 70.
                        switch (k % 7) {
                            case 0:
                                mask = 21;
                                break;
                            case 1:
                                mask = 43;
                                break;
                            case 2:
                                mask = 103;
                                break;
                            case 3:
                                mask = 13;
                                break;
                            case 4:
                                mask = 70;
                                break;
                            case 5:
                                mask = 98;
                                break;
                            default:
                                mask = 70;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (keyValue ^ mask));
                        k++;
                        if (seed != 0) {
                            break;
                        }
                        keyCopy = seed;
                        source = buffer;
                        position = seed;
                    }
                    state = 1;
                    continue;
                }
                int limit = end;
                char[] source = buffer;
                int seedCopy = seed;
                end = limit;
                if (limit <= k) {
                    String decoded = new String(buffer).intern();
                    int endCopy = end;
                    strings[stringIndex++] = decoded;
                    // The character after each chunk gives the next chunk's length; once pos
                    // passes the end of the text, h is published and then f and g are set.
                    if ((pos += step) < textLength) {
                        step = text.charAt(pos);
                        break;
                    }
                    h = strings;
                    f = ac.e;
                    g = new b();
                    break l1;
                }
                state = 0;
            }
        }
    }
}
