/*
 * Reads a SEQUENCE of an algorithm identifier, an octet string and an optional digest algorithm
 * identifier, and turns it into a Record. The constructor lays out the element templates in that
 * order. decode casts each decoded element by its position, so the order in the constructor and in
 * decode must stay the same. tagMatch accepts only the SEQUENCE tag taken from Record, and the
 * same tag serves as the default tag for decoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordDecoder implements org.mozilla.jss.asn1.ASN1Template {
    private  org.mozilla.jss.asn1.SEQUENCE.Template template;
    
    private static final String typeKey;
	
	static {
		{
			// Deobfuscate the key string
			String value = new String();
			int pos = 0;
			char x[] = value.toCharArray();
			int y = x.length;
			char z = 11;
			do {
				switch(pos % 7) {
				case 0:
					x[pos] ^= 58 ^z;
					break;
				case 1:
					x[pos] ^= 9 ^z;
					break;
				case 2:
					x[pos] ^= 64 ^z;
					break;
				case 3:
					x[pos] ^= 101 ^z;
					break;
				case 4:
					x[pos] ^= 29 ^z;
					break;
				case 5:
					x[pos] ^= 25 ^z;
					break;
				default:
					x[pos] ^= 117 ^z;
					break;
				}
				pos++;
			} while (pos < y);
			value = new String(x);
			typeKey = value.intern();
		}
	}
    
    
    public RecordDecoder(){
    	template = new org.mozilla.jss.asn1.SEQUENCE.Template();
        // If the first element is missing, this AlgorithmIdentifier built from typeKey is used as
        // its default value.
        template.addElement(AlgorithmIdentifier.getTemplate(), new AlgorithmIdentifier(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(typeKey)));
        template.addElement(org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
        // Optional, so an input holding only the first two elements still decodes.
        template.addOptionalElement(DigestAlgorithmId.d());
    }
    
	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		// Any other tag, including an implicit tag from an enclosing structure, is rejected here.
		if(Record.getDefaultTag().equals(tag)){
    		return true;
    	}
    	return false;
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream stream) throws org.mozilla.jss.asn1.InvalidBERException, IOException {
		// Delegates with Record's SEQUENCE tag, so untagged input goes through the same path as
		// tagged input.
		return decode(Record.getDefaultTag(), stream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream stream)
			throws org.mozilla.jss.asn1.InvalidBERException, IOException {
		// The caller's tag replaces the SEQUENCE tag, which lets an enclosing structure decode an
		// implicitly tagged record.
		org.mozilla.jss.asn1.SEQUENCE vec = (org.mozilla.jss.asn1.SEQUENCE) template.decode(tag, stream);
        AlgorithmIdentifier first = (AlgorithmIdentifier) vec.elementAt(0);
        org.mozilla.jss.asn1.OCTET_STRING second = (org.mozilla.jss.asn1.OCTET_STRING) vec.elementAt(1);
        // When the optional element is absent this slot holds null, and the Record gets a null
        // trailer.
        DigestAlgorithmId third =  (DigestAlgorithmId) vec.elementAt(2);
        Record record = new Record(first,second,third);
        return (Record) record;
	}

}
