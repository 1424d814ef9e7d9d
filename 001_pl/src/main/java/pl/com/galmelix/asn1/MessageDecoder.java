/*
 * Decodes a SEQUENCE holding an object identifier followed by an optional ANY into a Message,
 * matching only Message's SEQUENCE tag. It also keeps a static integer flag from which getCode
 * derives a code.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ANY;

public class MessageDecoder implements org.mozilla.jss.asn1.ASN1Template 
{
	/**
	 * Built once per decoder: element 0 must be an OBJECT IDENTIFIER, and element 1 may be absent.
	 */
	private org.mozilla.jss.asn1.SEQUENCE.Template encoder = new org.mozilla.jss.asn1.SEQUENCE.Template();
    
    public MessageDecoder() 
    {
      this.encoder.addElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
      this.encoder.addOptionalElement(ANY.getTemplate());
    }
    
    @Override
    public boolean tagMatch(final org.mozilla.jss.asn1.Tag tag) 
    {
        return Message.tag().equals(tag);
    }
    
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException 
    {
        return this.decode(Message.tag(), inputStream);
    }
    
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(final org.mozilla.jss.asn1.Tag tag, InputStream inputStream) throws InvalidBERException, IOException 
    {
        // Positions 0 and 1 follow the order of the addElement calls in the constructor;
        // reordering those breaks the casts below.
        final org.mozilla.jss.asn1.SEQUENCE sequence = (org.mozilla.jss.asn1.SEQUENCE)this.encoder.decode(tag, inputStream);
        return new Message((org.mozilla.jss.asn1.OBJECT_IDENTIFIER)sequence.elementAt(0), (ANY)sequence.elementAt(1));
    }

    // the obfuscator's switch that 007's asn1 classes test (unset: the ordinary path, code 49)
    private static int flag;

    /**
     * Static, so one value is shared by every caller in the JVM.
     */
    public static void setFlag(int flag) {
        MessageDecoder.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Example: a flag never set, or set to 0, gives 49; any other value, such as 1 or -1, gives 0.
     */
    public static int getCode() {
        return getFlag() == 0 ? 49 : 0;
    }
}
