/*
 * Decodes one BER element that is either a context tag [1] wrapping a Pair or any other value, and
 * wraps the decoded object in an EntryWrapper. The choice template built in the constructor drives
 * both tagMatch and decode. Which branch decode takes also depends on the shared Footer cached
 * value, read at the start of each decode.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.encoding.EntryWrapper;

public class DecoderFactory implements ASN1Template {
    /**
     * Choice between an explicit [1] Pair and any other element, filled once per instance in the
     * constructor.
     */
    private CHOICE.Template registry = new CHOICE.Template();

    public DecoderFactory() {
        super();
        this.registry.addElement(new Tag(1L), Pair.getTemplate());
        this.registry.addElement(ANY.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return this.registry.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        // Read once before decoding, so both tag checks below see the same value.
        String cached = Footer.getCachedValue();

        try {
            CHOICE choice = (CHOICE) this.registry.decode(istream);
            Tag tag = choice.getTag();
            // With no cached value, a SEQUENCE tag yields a RevocationList wrapper, and otherwise
            // tag [1] yields a Pair wrapper. With a cached value, only a SEQUENCE tag is wrapped,
            // as a Pair. Any other tag returns null.
            boolean matches = tag.equals(SEQUENCE.TAG);
            if (cached == null) {
                if (matches) {
                    EntryWrapper wrapper = new EntryWrapper(
                            (RevocationList) choice.getValue());
                    return wrapper;
                }
                matches = tag.equals(Tag.get(1L));
            }

            if (matches) {
                EntryWrapper wrapper = new EntryWrapper(
                        (Pair) choice.getValue());
                return wrapper;
            } else {
                return null;
            }
        } catch (IOException e) {
            throw asIOException(e);
        }
    }

    @Override
    public ASN1Value decode(Tag implicitTag,
                         InputStream istream) throws IOException, InvalidBERException {
        // The implicit tag only has to pass the choice's tag check and is not passed on, because a
        // CHOICE is decoded by the tags of its own alternatives.
        org.mozilla.jss.util.Assert._assert(this.tagMatch(implicitTag));
        return this.decode(istream);
    }
    
    private static IOException asIOException(IOException exception) {
        return exception;
     }    
}
