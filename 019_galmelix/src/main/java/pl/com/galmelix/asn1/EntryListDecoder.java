package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;

/**
 * The template holds one SEQUENCE OF ItemEntry element, mirroring the single element EntryList
 * writes.
 */
public class EntryListDecoder implements h{
	
	private yb encoded = new yb();
	
	public EntryListDecoder()
	{
		xb xb_1 = new xb(ItemEntry.getDecoder());
		encoded.a(xb_1);
	}
	
	/**
     * 
     * @param tag
     * @return
     */
	public boolean a(gc tag)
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
    public j a(InputStream istream)
    throws InvalidBERException, IOException
    {
    	return a(EntryList.tagValue(), istream);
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
    public j a(gc tag, InputStream istream)
        throws InvalidBERException, IOException
    {
		// decode seq
		bc seq = (bc) encoded.a(tag, istream);
		
		// Index 0 is the inner SEQUENCE OF; the outer sequence has nothing else.
		bc entry_1 =
				(bc) seq.a(0);
		
		// create object return object
		return new EntryList(entry_1);
		
    }
}
