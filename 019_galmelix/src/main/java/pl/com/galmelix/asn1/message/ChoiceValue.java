package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.pb;

public class ChoiceValue implements j {
    public static TagKind KIND_FIRST = TagKind.FIRST;
    public static TagKind KIND_SECOND = TagKind.SECOND;
    public static TagKind KIND_THIRD = TagKind.THIRD;
    private TagKind kind;
    private Identifier payload;
    private pb firstPart = new pb();
    private pb lastPart = new pb();
    private static final ChoiceCodec codec;

    static {
        codec = new ChoiceCodec();
    }

    protected ChoiceValue() {
    }

    public ChoiceValue(TagKind kind, Identifier payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public TagKind getKind() {
        return this.kind;
    }

    public gc a() {
        TagKind current = this.kind;
        TagKind expected = KIND_FIRST;
        if (DecodeState.flag == 0) {
            if (current == expected) {
                return gc.a(0);
            }
            current = this.kind;
            expected = KIND_SECOND;
        }
        if (current == expected) {
            return gc.a(1);
        }
        return gc.a(2);
    }

    public void a(OutputStream ostream) throws IOException {
        int x = DecodeState.flag;
        TagKind current = this.kind;
        TagKind expected = KIND_FIRST;
        if (x == 0) {
            if (current == expected) {
                this.firstPart.a(gc.a(0), ostream);
                if (x == 0) {
                    return;
                }
            }
            current = this.kind;
            expected = KIND_SECOND;
        }
        if (x == 0) {
            if (current == expected) {
                this.payload.a(gc.a(1), ostream);
                if (x == 0) {
                    return;
                }
            }
            if (x != 0) {
                this.lastPart.a(gc.a(2), ostream);
                return;
            }
            current = this.kind;
            expected = KIND_THIRD;
        }
        if (current != expected) {
            return;
        }
        this.lastPart.a(gc.a(2), ostream);
    }

    public void a(gc implicitTag, OutputStream ostream) throws IOException {
        a(ostream);
    }

    public static ChoiceCodec getCodec() {
        return codec;
    }
}
