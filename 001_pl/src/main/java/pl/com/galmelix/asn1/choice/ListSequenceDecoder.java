package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ListSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template template = new SEQUENCE.Template();

    public ListSequenceDecoder() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        SEQUENCE.OF_Template items = new SEQUENCE.OF_Template(ItemSequence.getDecoder());
        template.addOptionalElement(items);
    }

    public boolean tagMatch(Tag arg0) {
        return ListSequence.tag().equals(arg0);
    }

    public ASN1Value decode(InputStream arg0) throws InvalidBERException, IOException {
        return decode(ListSequence.tag(), arg0);
    }

    public ASN1Value decode(Tag arg0, InputStream arg1) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) this.template.decode(arg0, arg1);
        ListSequence result;
        result = new ListSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
        return result;
    }

    private static String flag;

    static {
        if (ListSequenceDecoder.getFlag() != null) {
            ListSequenceDecoder.setFlag("");
        }
    }

    public static void setFlag(String value) {
        flag = value;
    }

    public static String getFlag() {
        return flag;
    }
}
