package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * The template of a structure: decodes with the generic template of its ASN.1 form (a SEQUENCE
 * or CHOICE template) and turns the result into the structure's own class.
 */
public class ConvertingTemplate implements ASN1Template {

    /** Builds the structure from the value its generic template decoded. */
    public interface Converter {
        /**
         * Gets a SEQUENCE from a SEQUENCE template and a CHOICE from a CHOICE template. An
         * InvalidBERException it throws fails the whole decode.
         */
        ASN1Value convert(ASN1Value decoded) throws InvalidBERException;
    }

    private final ASN1Template form;

    private final Converter converter;

    public ConvertingTemplate(ASN1Template form, Converter converter) {
        this.form = form;
        this.converter = converter;
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matching by the generic form's tag lets this template stand as an optional or choice
        // element of another template.
        return form.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return converter.convert(form.decode(in));
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream in) throws IOException, InvalidBERException {
        // The implicit tag goes to the generic template, so the converter sees the same kind of
        // value either way.
        return converter.convert(form.decode(implicitTag, in));
    }
}
