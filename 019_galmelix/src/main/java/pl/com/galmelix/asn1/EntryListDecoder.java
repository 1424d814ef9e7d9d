package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * The template holds one SEQUENCE OF ItemEntry element, mirroring the single element EntryList
 * writes.
 */
public class EntryListDecoder implements ASN1Template{
	
	private SEQUENCE.Template encoded = new SEQUENCE.Template();
	
	public EntryListDecoder()
	{
		SEQUENCE.OF_Template xb_1 = new SEQUENCE.OF_Template(ItemEntry.getDecoder());
		encoded.addElement(xb_1);
	}
	
	/**
     * 
     * @param tag
     * @return
     */
	public boolean tagMatch(Tag tag)
    {
        return EntryList.tagValue().equals(tag);
    }

	/**
     * 
     * @param istream
     * @return
     * @throws InvalidBERException
     * @throws IOException
     */
    public ASN1Value decode(InputStream istream)
    throws InvalidBERException, IOException
    {
    	return decode(EntryList.tagValue(), istream);
    }
    
    /**
     * Decodes the sequence and wraps its first element in an EntryList.
     * @param tag The identifying tag of the object.
     * @param istream The BER-encoded data.
     * @return An j object.
     * @exception InvalidBERException If the stream provided does
     *          not conform to BER.
     * @exception IOException If an I/O error occurs on the stream.
     */
    public ASN1Value decode(Tag tag, InputStream istream)
        throws InvalidBERException, IOException
    {
		// decode seq
		SEQUENCE seq = (SEQUENCE) encoded.decode(tag, istream);
		
		// Index 0 is the inner SEQUENCE OF; the outer sequence has nothing else.
		SEQUENCE entry_1 =
				(SEQUENCE) seq.elementAt(0);
		
		// create object return object
		return new EntryList(entry_1);
		
    }
}
