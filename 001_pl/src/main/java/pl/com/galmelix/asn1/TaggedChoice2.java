package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class TaggedChoice2 implements org.mozilla.jss.asn1.ASN1Value {

    public final static int TAG_0 = 0;
    public final static int TAG_1 = 1;
    public final static int TAG_2 = 2;
    public final static int TAG_3 = 3;
    public final static int TAG_4 = 4;
    public final static int TAG_5 = 5;
    public final static int TAG_6 = 6;
    public final static int TAG_7 = 7;
    public final static int TAG_8 = 8;
    
    private int tag;

    private org.mozilla.jss.asn1.IA5String numberValue;

    private org.mozilla.jss.pkix.primitive.Name textValue;

    private org.mozilla.jss.asn1.OCTET_STRING bytesValue;

    private org.mozilla.jss.asn1.OBJECT_IDENTIFIER oidValue;

    public TaggedChoice2(int tag, org.mozilla.jss.asn1.ASN1Value anyValue) {

        this.tag = tag;
        if( tag ==
                     TAG_1
                || tag == TAG_2
                || tag == TAG_6 ) {
            this.numberValue = (org.mozilla.jss.asn1.IA5String) anyValue;
        } else if( tag == TAG_4 ) {
            this.textValue = (org.mozilla.jss.pkix.primitive.Name) anyValue;
        } else if( tag == TAG_7 ) {
            this.bytesValue = (org.mozilla.jss.asn1.OCTET_STRING) anyValue;
        } else if( tag == TAG_8 ) {
            this.oidValue = (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) anyValue;
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        try{
        if( this.tag == TAG_1
                || this.tag == TAG_2
                || this.tag == TAG_6 ) {
            sb.append(strings[10]);
            sb.append(numberValue);
        } else if( this.tag
                       == TAG_4 ) {
            sb.append(strings[6]);
            
            try {
                sb.append(textValue.getRFC1485());
            } catch(InvalidBERException ibe) {
                sb
                    .append(ibe.getMessage());
            }
        } else if(this.tag == TAG_7) {
            sb.append(strings[0]);
            sb.append(pl.com.galmelix.crypto.common.utils.ByteUtils.toHexString(
                         bytesValue.toByteArray()));
        } else if(this.tag == TAG_8) {
            sb.append(strings[7]);
            sb.append(oidValue.toDottedString());
        }
        }catch(Exception e){throw rethrow(e);}
        return sb.toString();
    }

    public int getKind() {

        return this.tag;
    }

    public org.mozilla.jss.asn1.ASN1Value getValue() {

    	if( this.tag == TAG_1
                || this.tag == TAG_2
                || this.tag == TAG_6 ) {
            return this.numberValue;
        } else if( this.tag == TAG_4 ) {
            return this.textValue;
        } else if( this.tag == TAG_7 ) {
            return this.bytesValue;
        } else if( this.tag == TAG_8 ) {
            return this.oidValue;
		}
        return null;
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {

    	if( this.tag == TAG_0 ) {
            return org.mozilla.jss.asn1.Tag.get(0L);
        }
    	if( this.tag == TAG_1 ) {
            return org.mozilla.jss.asn1.Tag.get(1L);
        } else if( this.tag == TAG_2 ) {
            return org.mozilla.jss.asn1.Tag.get(2L);
        } else if( this.tag == TAG_3 ) {
            return org.mozilla.jss.asn1.Tag.get(3L);
        } else if( this.tag == TAG_4 ) {
            return org.mozilla.jss.asn1.Tag.get(4L);
        } else if( this.tag == TAG_5 ) {
            return org.mozilla.jss.asn1.Tag.get(5L);
        } else if( this.tag == TAG_6 ) {
            return org.mozilla.jss.asn1.Tag.get(6L);
        } else if( this.tag == TAG_7 ) {
            return org.mozilla.jss.asn1.Tag.get(7L);
        } else  {
            return org.mozilla.jss.asn1.Tag.get(8L);
        }
    }

    @Override
    public void encode(OutputStream ostream)
        throws IOException {

    	if( this.tag == TAG_0 ) {
    		return;
    	} else if( this.tag == TAG_1 ) {
            this.numberValue.encode(org.mozilla.jss.asn1.Tag.get(1L), ostream);
        } else if( this.tag == TAG_2 ) {
            this.numberValue.encode(org.mozilla.jss.asn1.Tag.get(2L), ostream);
        } else if( this.tag == TAG_3 ) {
        	return;
        } else if( this.tag == TAG_4 ) {
        	(new org.mozilla.jss.asn1.EXPLICIT(org.mozilla.jss.asn1.Tag.get(4L), textValue))
                    .encode(ostream);
        } else if( this.tag == TAG_5 ) {
        	return;
        } else if( this.tag == TAG_6 ) {
        	this.numberValue
                    .encode(org.mozilla.jss.asn1.Tag.get(6L), ostream);
        } else if( this.tag == TAG_7 ) {
        	this.bytesValue
                    .encode(org.mozilla.jss.asn1.Tag.get(7L), ostream);
        } else  {
        		this.oidValue.encode(org.mozilla.jss.asn1.Tag.get(8L), ostream);
        }
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag,
         OutputStream ostream)
         throws IOException {
    	 encode(ostream);
    }

    public static ChoiceTemplate getTemplate() {

        return template;
    }

    public static void main(String[] args)
        throws Exception {

        byte[] input = DataReader
                            .readFromFile(
                                  strings[8]);
        Certificate certInfo =
                           (Certificate)
                               org.mozilla.jss.asn1.ASN1Util.decode(
                                   Certificate.getTemplate(), input);
        byte[] kVal = certInfo.getInfo()
                              .getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(strings[9]))
                              .getExtnValue().toByteArray();
        DataWriter
            .writeData(strings[1], kVal);

            AuthorityKeyIdExtension aki = (AuthorityKeyIdExtension)
                                              org.mozilla.jss.asn1.ASN1Util.decode(
                                                      AuthorityKeyIdExtension.getDecoder(),
                                                      kVal);
        for( int i = 0; i < aki.getBody().size(); ++i ) {
            ((TaggedChoice2) aki.getBody().elementAt(i)).encode(
                    new FileOutputStream(strings[2] + i));
        }

        aki.encode(new FileOutputStream(strings[3]));

        byte[] input2 = DataReader
                             .readFromFile(
                                   strings[4]);
        TaggedChoice2 tci = (TaggedChoice2)
                                org.mozilla.jss.asn1.ASN1Util.decode(
                                       TaggedChoice2.getTemplate(),
                                       input2);
        tci.encode(
                new FileOutputStream(strings[5]));
    }

	private static final String[] strings;
	private static final ChoiceTemplate template;

	// Decodes the string table and creates the shared template.
	static {
		String[] result = new String[11];
		int count = 0;
		String string = "";
		int stringLength = string.length();
		char chunkLength = '\u000b';
		int position = -1;
		outer:
		while (true) {
			int key = 39;
			String substring = string.substring(++position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] charArray = substring.toCharArray();
				int counter = 0;
				do {
					char delimiter = (char) (counter % 7 == 0 ? 10 : counter % 7 == 1 ? 93 : counter % 7 == 2 ? 112 : counter % 7 == 3 ? 77 : counter % 7 == 4 ? 103 : counter % 7 == 5 ? 25 : 64);
					charArray[counter] = (char) (charArray[counter] ^ (delimiter ^ key));
					counter++;
				} while (counter < charArray.length);
				String intern = new String(charArray).intern();
				switch (mode) {
				case 0:
					result[count++] = intern;
					if ((position += chunkLength) < stringLength) {
						chunkLength = string.charAt(position);
						break;
					}
					strings = result;
					template = new ChoiceTemplate();
					break outer;
				default:
					result[count++] = intern;
					if ((position += chunkLength) < stringLength) {
						chunkLength = string.charAt(position);
						continue outer;
					}
					string = "";
					stringLength = string.length();
					chunkLength = '\t';
					position = -1;
					break;
				}
				key = 105;
				substring = string.substring(++position, position + chunkLength);
				mode = 0;
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
