package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.a.f;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class XmlSection implements j{

	private int tag;

	private w sequence;
	private l stringValue;
	private V octets;
	private T objectId;
	
	private static final ChoiceDecoder tables;
	private static final String[] strings;
	
	public static final int TAG_0 = 0;
	public static final int TAG_1 = 1;
	public static final int TAG_2 = 2;
	public static final int TAG_3 = 3;
	public static final int TAG_4 = 4;
	public static final int TAG_5 = 5;
	public static final int TAG_6 = 6;
	public static final int TAG_7 = 7;
	public static final int TAG_8 = 8;

	public XmlSection(int tag, j value) {
		this.tag = tag;
		if(tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			sequence = (w) value;
		} else if(tag == TAG_4) {
			stringValue = (l) value;
		}else if(tag == TAG_7) {
			octets = (V) value;
		}else if(tag == TAG_8) {
			objectId = (T) value;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if(tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			builder.append(strings[9]);
			builder.append(sequence);
		} else if(tag == TAG_4) {
			builder.append(strings[1]);
			try {
				builder.append(stringValue.o());
			} catch (InvalidBERException e) {
				builder.append(e.getMessage());
			}
		} else if(tag == TAG_7) {
			builder.append(strings[4]);
			builder.append(ByteArrayUtil.toHexString(octets.a_4()));
		} else if(tag == TAG_8) {
			builder.append(strings[3]);
			builder.append(objectId.b());
		}
		return builder.toString();
	}

	public int getTag() {
		return tag;
	}

	public j getValue() {
		if (tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			return sequence;
		} else {
			switch (tag) {
				case 0: return sequence;
				case 4: return stringValue;
				case 7: return octets;
				case 8: return objectId;
			}
		}
		return null;
	}

	@Override
	public ai a_3() {
		switch (tag) {
		case 0: return ai.a(0L);
		case 1: return ai.a(1L);
		case 2: return ai.a(2L);
		case 3: return ai.a(3L);
		case 4: return ai.a(4L);
		case 5: return ai.a(5L);
		case 6: return ai.a(6L);
		case 7: return ai.a(7L);
		}
		return ai.a(8L);
	}
	
	@Override
	public void a(OutputStream ostream) throws IOException {
		switch (tag) {
		case TAG_0:
			return;
		case TAG_1:
			sequence.a(ai.a(1L), ostream);
			return;
		case TAG_2:
			sequence.a(ai.a(2L), ostream);
			return;
		case TAG_3:
			return;
		case TAG_4:
			K k = new K(ai.a(4L), stringValue);
			k.a(ostream);
			return;
		case TAG_5:
			return;
		case TAG_6:
			sequence.a(ai.a(6L), ostream);
			return;
		case TAG_7:			
			octets.a(ai.a(7L), ostream);
			return;
		default:
			objectId.a(ai.a(8L), ostream);
		}
	}
	
	@Override
	public void a(ai implicittag, OutputStream ostream) throws IOException {
		a(ostream);
	}
	
	static {
		String[] decoded = new String[11];
		int count = 0;
		// two encoded blobs, each a run of length-prefixed chunks with its own XOR key
		String blob = "";
		int blobLength = "".length();
		int chunkLength = '\u0019';
		int key = 117;
		boolean second = false;
		int pos = -1;
		while(true){
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do{
				int m = k % 7;
				chars[k] = (char)(chars[k] ^ (key ^
					(m == 0 ? 0x6a :
						m == 1 ? 0x65 :
							m == 2 ? 0x35 :
								m == 3 ? 0x30 :
									m == 4 ? 0x5e :
										m == 5 ? 0x2a :
											0x4f)));
				k++;
			}
			while(k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < blobLength){
				chunkLength = blob.charAt(pos);
				continue;
			}
			if(second)
				break;
			blob = "";
			blobLength = "".length();
			chunkLength = '\u001a';
			key = 70;
			second = true;
			pos = -1;
		}
		strings = decoded;
		tables = new ChoiceDecoder();
	}

	public static ChoiceDecoder getTables() {
		return tables;
	}

	public static void main(String[] args) throws Exception {

		byte[] b = DataReader.readFromFile(strings[7]);	
		
		a pkcs7o = (a) i.a(a.f(), b);
		f f = pkcs7o.e().b(new T(strings[2]));
		byte[] send = f.c().a_4();
		DataWriter.writeData(strings[8], send);
		AsnSequence s = (AsnSequence) i.a(AsnSequence.getTemplate(), send);		
		XmlSection str1;
		for(int index=0; index < s.getElements().a_4(); index++){
			str1 = (XmlSection) s.getElements().a(index);
			str1.a(new FileOutputStream(strings[6]+index));
		}
		
		s.a(new FileOutputStream(strings[10]));
		b = DataReader.readFromFile(strings[0]);
								
		XmlSection str0 = (XmlSection) i.a(getTables(), b);				
		
		str0.a(new FileOutputStream(strings[5]));
	
	}
	
}
