/*
 * Holds one alternative of the choice that ChoiceCodec decodes: a TagKind naming the alternative,
 * plus an Identifier payload used only by SECOND. getTag and encode map the kind back to a context
 * tag, consulting DecodeState.mode as ChoiceCodec does. The two NULL fields supply the empty
 * content written for the FIRST and THIRD kinds.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.NULL;

public class ChoiceValue implements ASN1Value {
    /**
     * Public, static and non-final; kinds are compared by reference, so reassigning one of these
     * changes how existing values map to tags.
     */
    public static TagKind KIND_FIRST = TagKind.FIRST;
    public static TagKind KIND_SECOND = TagKind.SECOND;
    public static TagKind KIND_THIRD = TagKind.THIRD;
    private TagKind kind;
    /**
     * Null for the FIRST and THIRD kinds as ChoiceCodec builds them.
     */
    private Identifier payload;
    private NULL firstPart = new NULL();
    private NULL lastPart = new NULL();
    private static final ChoiceCodec codec;

    static {
        codec = new ChoiceCodec();
    }

    /**
     * Leaves kind null; with mode 0, getTag then returns tag 2 and encode writes nothing.
     */
    protected ChoiceValue() {
    }

    public ChoiceValue(TagKind kind, Identifier payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public TagKind getKind() {
        return this.kind;
    }

    /**
     * With mode 0: FIRST maps to tag 0, SECOND to tag 1, and any other kind, null included, to tag
     * 2.
     */
    public Tag getTag() {
        TagKind current = this.kind;
        TagKind expected = KIND_FIRST;
        if (DecodeState.mode == 0) {
            if (current == expected) {
                return Tag.get(0);
            }
            current = this.kind;
            expected = KIND_SECOND;
        }
        if (current == expected) {
            return Tag.get(1);
        }
        return Tag.get(2);
    }

    /**
     * With mode 0, writes NULL under tag 0 for FIRST, the payload under tag 1 for SECOND, NULL
     * under tag 2 for THIRD, and nothing for any other kind. Each tag is passed as the implicit
     * tag of the element it writes.
     */
    public void encode(OutputStream ostream) throws IOException {
        int x = DecodeState.mode;
        TagKind current = this.kind;
        TagKind expected = KIND_FIRST;
        if (x == 0) {
            if (current == expected) {
                this.firstPart.encode(Tag.get(0), ostream);
                if (x == 0) {
                    return;
                }
            }
            current = this.kind;
            expected = KIND_SECOND;
        }
        if (x == 0) {
            if (current == expected) {
                this.payload.encode(Tag.get(1), ostream);
                if (x == 0) {
                    return;
                }
            }
            if (x != 0) {
                this.lastPart.encode(Tag.get(2), ostream);
                return;
            }
            current = this.kind;
            expected = KIND_THIRD;
        }
        if (current != expected) {
            return;
        }
        this.lastPart.encode(Tag.get(2), ostream);
    }

    /**
     * The implicit tag is ignored; the tag comes from the kind.
     */
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        encode(ostream);
    }

    public static ChoiceCodec getCodec() {
        return codec;
    }
}
