/*
 * Wraps one entry of a tagged ASN.1 choice numbered 0 to 8 and writes it back out in DER form. The
 * constructor keeps the value in the field that matches its tag: IA5String for 0, 1, 2 and 6, Name
 * for 4, OCTET_STRING for 7 and OBJECT_IDENTIFIER for 8. Tags 3 and 5 store nothing. A static
 * initializer fills a private string table and creates the shared decoder that getTables hands
 * out. main takes a certificate extension through CrlTbsSequence and this class, writing each
 * intermediate result to a file.
 */
package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

public class XmlSection implements ASN1Value{

	private int tag;

	private IA5String sequence;
	private Name stringValue;
	private OCTET_STRING octets;
	private OBJECT_IDENTIFIER objectId;
	
	private static final XmlSectionDecoder tables;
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

	/**
	 * The value is cast to the type its tag expects, so a mismatched pair throws
	 * ClassCastException. Tags 3, 5 and any tag outside 0 to 8 leave every field null.
	 */
	public XmlSection(int tag, ASN1Value value) {
		this.tag = tag;
		if(tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			sequence = (IA5String) value;
		} else if(tag == TAG_4) {
			stringValue = (Name) value;
		}else if(tag == TAG_7) {
			octets = (OCTET_STRING) value;
		}else if(tag == TAG_8) {
			objectId = (OBJECT_IDENTIFIER) value;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Each branch adds a label from the string table, then the value's text form. Tags 3 and 5
		// give an empty string.
		if(tag == TAG_0 || tag == TAG_1 || tag == TAG_2 || tag == TAG_6) {
			builder.append(strings[9]);
			builder.append(sequence);
		} else if(tag == TAG_4) {
			builder.append(strings[1]);
			try {
				builder.append(stringValue.getRFC1485());
			} catch (InvalidBERException e) {
				builder.append(e.getMessage());
			}
		} else if(tag == TAG_7) {
			builder.append(strings[4]);
			builder.append(ByteArrayUtil.toHexString(octets.toByteArray()));
		} else if(tag == TAG_8) {
			builder.append(strings[3]);
			builder.append(objectId.toDottedString());
		}
		return builder.toString();
	}

	public int getDefaultTag() {
		return tag;
	}

	public ASN1Value getValue() {
		// Tags 0, 1, 2 and 6 all return the IA5String. Tags 3, 5 and any other tag fall through to
		// null.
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
	public Tag getTag() {
		// Every tag other than 0 to 7 maps to 8, so 9 or -1 also reports tag 8.
		switch (tag) {
		case 0: return Tag.get(0L);
		case 1: return Tag.get(1L);
		case 2: return Tag.get(2L);
		case 3: return Tag.get(3L);
		case 4: return Tag.get(4L);
		case 5: return Tag.get(5L);
		case 6: return Tag.get(6L);
		case 7: return Tag.get(7L);
		}
		return Tag.get(8L);
	}
	
	@Override
	public void encode(OutputStream ostream) throws IOException {
		// Tags 1, 2, 6, 7 and 8 write their value under an implicit tag with the same number. Tag
		// 4 wraps the Name in EXPLICIT, because a Name is a CHOICE and needs an explicit tag. Tags
		// 0, 3 and 5 write no bytes.
		switch (tag) {
		case TAG_0:
			return;
		case TAG_1:
			sequence.encode(Tag.get(1L), ostream);
			return;
		case TAG_2:
			sequence.encode(Tag.get(2L), ostream);
			return;
		case TAG_3:
			return;
		case TAG_4:
			EXPLICIT k = new EXPLICIT(Tag.get(4L), stringValue);
			k.encode(ostream);
			return;
		case TAG_5:
			return;
		case TAG_6:
			sequence.encode(Tag.get(6L), ostream);
			return;
		case TAG_7:			
			octets.encode(Tag.get(7L), ostream);
			return;
		default:
			objectId.encode(Tag.get(8L), ostream);
		}
	}
	
	@Override
	public void encode(Tag implicittag, OutputStream ostream) throws IOException {
		// The tag passed in is ignored, so the entry always carries its own tag.
		encode(ostream);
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
		// pos starts at -1, so the first increment reaches index 0. After that, the increment
		// steps past the length character that came before each chunk.
		int pos = -1;
		while(true){
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do{
				// The mask for character k is the key XORed with one of seven constants picked by
				// k mod 7. For example, k = 9 gives m = 2 and the constant 0x35.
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
			// count runs on through both blobs, so slots fill in order across the two of them.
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
		// The decoder is created only after strings is set.
		tables = new XmlSectionDecoder();
	}

	public static XmlSectionDecoder getTables() {
		return tables;
	}

	public static void main(String[] args) throws Exception {

		byte[] b = DataReader.readFromFile(strings[7]);	
		
		Certificate pkcs7o = (Certificate) ASN1Util.decode(Certificate.getTemplate(), b);
		// The extension is found by an object identifier whose dotted form is strings[2]. Its raw
		// extnValue bytes are saved before they are parsed as a CrlTbsSequence.
		Extension f = pkcs7o.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[2]));
		byte[] send = f.getExtnValue().toByteArray();
		DataWriter.writeData(strings[8], send);
		CrlTbsSequence tbsSequence = (CrlTbsSequence) ASN1Util.decode(CrlTbsSequence.getDecoder(), send);		
		XmlSection section;
		for(int index=0; index < tbsSequence.getEntries().size(); index++){
			GeneralNameChoice entry = (GeneralNameChoice) tbsSequence.getEntries().elementAt(index);
			// Each entry's tag index and value are wrapped again. The entry is written to a file
			// named strings[6] followed by its index, so index 2 adds "2" to the name.
			section = new XmlSection(entry.getTagIndex(), entry.getValue());
			section.encode(new FileOutputStream(strings[6]+index));
		}
		
		tbsSequence.encode(new FileOutputStream(strings[10]));
		b = DataReader.readFromFile(strings[0]);
								
		// Another file is decoded through the shared decoder into an XmlSection, which is then
		// encoded again.
		XmlSection parsed = (XmlSection) ASN1Util.decode(getTables(), b);				
		
		parsed.encode(new FileOutputStream(strings[5]));
	
	}
	
}
