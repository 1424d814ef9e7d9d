package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

public class CertTemplate implements org.mozilla.jss.asn1.j {
    private ad subjectName;
    private ay serialNumber;
    private org.mozilla.jss.asn1.k issuer;
    private ad sequence;
    public static final ai TAG = ad.d;

    public ad getSubjectName() {
        return subjectName;
    }

    public ay getSerialNumber() {
        return serialNumber;
    }

    public org.mozilla.jss.asn1.k getIssuer() {
        return issuer;
    }

    public CertTemplate(ad subjectName, ay serialNumber, org.mozilla.jss.asn1.k issuer) {
    	
    	int[] flag = Wrapper.getFlags(); 

        sequence = new ad();
        
        this.subjectName = subjectName;
        this.serialNumber = serialNumber;

        sequence.a(subjectName);
        sequence.a(serialNumber);
        
        if (flag != null) {
            if (issuer == null) {
                return;
            }
            this.issuer = issuer;
        }
        sequence.a(issuer);
    }

    @Override
    public void a(OutputStream arg) throws IOException {
        sequence.a(arg);
    }

    @Override
    public void a(ai arg, OutputStream arg2) throws IOException {
        sequence.a(arg, arg2);
    }

    @Override
    public ai a_3() {
        return TAG;
    }

	@Override
	public String toString() {
 
		int[] flag = Wrapper.getFlags(); 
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
