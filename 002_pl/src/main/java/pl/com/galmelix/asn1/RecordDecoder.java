package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.d.c.d;

public class RecordDecoder implements org.mozilla.jss.asn1.h {
    private  org.mozilla.jss.asn1.aa template;
    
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
    	template = new org.mozilla.jss.asn1.aa();
        template.a(d.c(), new d(new org.mozilla.jss.asn1.T(typeKey)));
        template.a(org.mozilla.jss.asn1.V.d());
        template.b(DigestAlgorithmId.d());
    }
    
	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		if(Record.getTag().equals(tag)){
    		return true;
    	}
    	return false;
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream stream) throws org.mozilla.jss.asn1.InvalidBERException, IOException {
		return a(Record.getTag(), stream);
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag, InputStream stream)
			throws org.mozilla.jss.asn1.InvalidBERException, IOException {
		org.mozilla.jss.asn1.ad vec = (org.mozilla.jss.asn1.ad) template.a(tag, stream);
        d first = (d) vec.a(0);
        org.mozilla.jss.asn1.V second = (org.mozilla.jss.asn1.V) vec.a(1);
        DigestAlgorithmId third =  (DigestAlgorithmId) vec.a(2);
        Record record = new Record(first,second,third);
        return (Record) record;
	}

}
