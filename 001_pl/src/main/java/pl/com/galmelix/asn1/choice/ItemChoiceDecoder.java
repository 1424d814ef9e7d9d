package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.util.Assert;

public class ItemChoiceDecoder implements ASN1Template {

    private CHOICE.Template template = new CHOICE.Template();

    public ItemChoiceDecoder() {
        template.addElement(IA5String.getTemplate());
        template.addElement(Record.getDecoder());
    }

    public boolean tagMatch(Tag arg0) {
        return template.tagMatch(arg0);
    }

    public ASN1Value decode(InputStream arg0) throws InvalidBERException, IOException {

        CHOICE choice = (CHOICE) template.decode(arg0);

        return new ItemChoice(choice.getValue());
    }

    public ASN1Value decode(Tag arg0, InputStream arg1) throws InvalidBERException, IOException {

        Assert._assert(tagMatch(arg0));
        return decode(arg1);
    }
}
