package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class RequestMessage implements org.mozilla.jss.asn1.ASN1Value {

    private CertTemplate certRequest;
    private SEQUENCE proofOfPossession;
    private RegInfo regInfo;
    public static final Tag TAG = SEQUENCE.TAG;
    private SEQUENCE sequence;

    public RequestMessage(CertTemplate certRequest, SEQUENCE proofOfPossession, RegInfo regInfo) {

	int[] flag = pl.com.galmelix.codec.ChoiceTemplate2.getKeys(); 
	
        sequence = new SEQUENCE();

        if (flag == null) {
            sequence.addElement(new Tag(0L), certRequest);
        } else if (certRequest != null) {
            this.certRequest = certRequest;
            sequence.addElement(new Tag(0L), certRequest);
        }
        if (flag == null) {
            proofOfPossession.addElement(new Tag(1L), proofOfPossession);
        } else if (proofOfPossession != null) {
            this.proofOfPossession = proofOfPossession;
            sequence.addElement(new Tag(1L), proofOfPossession);
        }
        if (regInfo != null) {
            this.regInfo = regInfo;
            sequence.addElement(new Tag(2L), regInfo);
        }
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        sequence.encode(os);
    }

    @Override
    public void encode(Tag arg, OutputStream os) throws IOException {
        sequence.encode(arg, os);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    public CertTemplate getCertRequest() {
        return certRequest;
    }

    public SEQUENCE getProofOfPossession() {
        return proofOfPossession;
    }

    public RegInfo getRegInfo() {
        return regInfo;
    }

	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		int[] flag = pl.com.galmelix.codec.ChoiceTemplate2.getKeys(); 
	
		sb.append(labels[3]);

	if ( flag != null && 
			(certRequest != null)) {
			sb.append(labels[0]);
			sb.append(certRequest);
			sb.append(labels[1]);
		}
	if ( flag != null &&
		(proofOfPossession != null)) {
			sb.append(labels[4]);
			sb.append(proofOfPossession);
			sb.append(labels[6]);
		}
		if (regInfo != null) {
			sb.append(labels[2]);
			sb.append(regInfo);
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
		char partLength = '\u0012';
		int pos = -1;
		int mask = 77;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] block = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 22;
					break;
				case 4:
					key = 41;
					break;
				case 5:
					key = 61;
					break;
				default:
					key = 69;
					break;
				}
				block[j] = (char) (block[j] ^ (mask ^ key));
				j++;
			} while (j < block.length);
			decoded[count++] = new String(block).intern();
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
			mask = 100;
			lastPart = true;
		}
		labels = decoded;
	}
}
