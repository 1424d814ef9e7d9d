package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.az;

public class RegInfo implements org.mozilla.jss.asn1.j {

    private az type;
    private T value;
    private org.mozilla.jss.d.c.d extension;
    private org.mozilla.jss.asn1.k issuerInfo;
    public static final ai TAG = ad.d;
    private ad sequence = new ad();
	
    public az getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public org.mozilla.jss.d.c.d getExtension() {
        return extension;
    }

    public org.mozilla.jss.asn1.k getIssuerInfo() {
        return issuerInfo;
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

    public RegInfo(az type, T value, org.mozilla.jss.d.c.d extension, org.mozilla.jss.asn1.k issuerInfo) {

	int[] flag = Wrapper.getFlags(); 
	sequence  = new ad(); 
    
	this.type = type;
        this.value = value;
        this.extension = extension;
        this.issuerInfo = issuerInfo;
        
        sequence.a(type);
    
	if ( flag != null ) {
		if ( value != null )
       			sequence.a(value);
        	sequence.a(extension);
        	sequence.a(issuerInfo);
	}
	}

	@Override
	public String toString() {
	
		int[] flag = Wrapper.getFlags(); 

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
