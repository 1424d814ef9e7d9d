package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;

public class RegInfo implements org.mozilla.jss.asn1.ASN1Value {

    private ENUMERATED type;
    private OBJECT_IDENTIFIER value;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier extension;
    private org.mozilla.jss.asn1.BIT_STRING issuerInfo;
    public static final Tag TAG = SEQUENCE.TAG;
    private SEQUENCE sequence = new SEQUENCE();
	
    public ENUMERATED getType() {
        return type;
    }

    public OBJECT_IDENTIFIER getValue() {
        return value;
    }

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getExtension() {
        return extension;
    }

    public org.mozilla.jss.asn1.BIT_STRING getIssuerInfo() {
        return issuerInfo;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        sequence.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        sequence.encode(implicitTag, ostream);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    public RegInfo(ENUMERATED type, OBJECT_IDENTIFIER value, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier extension, org.mozilla.jss.asn1.BIT_STRING issuerInfo) {

	int[] flag = pl.com.galmelix.codec.ChoiceTemplate2.getKeys(); 
	sequence  = new SEQUENCE(); 
    
	this.type = type;
        this.value = value;
        this.extension = extension;
        this.issuerInfo = issuerInfo;
        
        sequence.addElement(type);
    
	if ( flag != null ) {
		if ( value != null )
       			sequence.addElement(value);
        	sequence.addElement(extension);
        	sequence.addElement(issuerInfo);
	}
	}

	@Override
	public String toString() {
	
		int[] flag = pl.com.galmelix.codec.ChoiceTemplate2.getKeys(); 

		StringBuilder sb = new StringBuilder();
		sb.append(labels[1]);

		if (flag != null && type != null) {
			sb.append(labels[7]);
			sb.append(type);
			sb.append(labels[3]);
		}
		if (flag != null && value != null) {
			sb.append(labels[4]);
			sb.append(value);
			sb.append(labels[0]);
		}
  		if (flag != null && extension != null) {
        	sb.append(labels[2]);
        	sb.append(extension);
        	sb.append(labels[0]);
		}
		if (issuerInfo != null) {
			sb.append(labels[5]);
			sb.append(issuerInfo);
		}
		sb.append(labels[6]);
		return sb.toString();
	}

	private static final String[] labels;

	// decodes the label strings
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0002';
		int pos = -1;
		int mask = 2;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] c = data.substring(pos, pos + partLength).toCharArray();
			int incrementedCounter = 0;
			do {
				int key;
				switch (incrementedCounter % 7) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 92;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 127;
					break;
				default:
					key = 6;
					break;
				}
				c[incrementedCounter] = (char) (c[incrementedCounter] ^ (mask ^ key));
				incrementedCounter++;
			} while (incrementedCounter < c.length);
			decoded[count++] = new String(c).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0003';
			pos = -1;
			mask = 101;
			lastPart = true;
		}
		labels = decoded;
	}
}
