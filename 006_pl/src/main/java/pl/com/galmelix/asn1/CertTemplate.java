package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class CertTemplate implements org.mozilla.jss.asn1.ASN1Value {
    private SEQUENCE subjectName;
    private INTEGER serialNumber;
    private org.mozilla.jss.asn1.BIT_STRING issuer;
    private SEQUENCE sequence;
    public static final Tag TAG = SEQUENCE.TAG;

    public SEQUENCE getSubjectName() {
        return subjectName;
    }

    public INTEGER getSerialNumber() {
        return serialNumber;
    }

    public org.mozilla.jss.asn1.BIT_STRING getIssuer() {
        return issuer;
    }

    public CertTemplate(SEQUENCE subjectName, INTEGER serialNumber, org.mozilla.jss.asn1.BIT_STRING issuer) {
    	
    	int[] flag = pl.com.galmelix.codec.ChoiceTemplate2.getKeys(); 

        sequence = new SEQUENCE();
        
        this.subjectName = subjectName;
        this.serialNumber = serialNumber;

        sequence.addElement(subjectName);
        sequence.addElement(serialNumber);
        
        if (flag != null) {
            if (issuer == null) {
                return;
            }
            this.issuer = issuer;
        }
        sequence.addElement(issuer);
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

	@Override
	public String toString() {
 
		int[] flag = pl.com.galmelix.codec.ChoiceTemplate2.getKeys(); 
		StringBuilder sb = new StringBuilder();
		sb.append(labels[1]);

		if (flag != null &&
		     (subjectName != null)) {
			sb.append(labels[6]);
			sb.append(subjectName);
			sb.append(labels[3]);
		}
		if (flag != null &&
		     (serialNumber != null)) {
			sb.append(labels[2]);
			sb.append(serialNumber);
			sb.append(labels[4]);
		}
		if (issuer != null) {
			sb.append(labels[0]);
			sb.append(issuer);
		}
		sb.append(labels[5]);
		return sb.toString();
	}

	private static final String[] labels;

	// decodes the label strings
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\n';
		int pos = -1;
		int mask = 7;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] guard = data.substring(pos, pos + partLength).toCharArray();
			int blockPos = 0;
			do {
				int key;
				switch (blockPos % 7) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 39;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 25;
					break;
				default:
					key = 74;
					break;
				}
				guard[blockPos] = (char) (guard[blockPos] ^ (mask ^ key));
				blockPos++;
			} while (blockPos < guard.length);
			decoded[count++] = new String(guard).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0002';
			pos = -1;
			mask = 15;
			lastPart = true;
		}
		labels = decoded;
	}
}
