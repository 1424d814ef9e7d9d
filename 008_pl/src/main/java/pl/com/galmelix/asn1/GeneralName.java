package pl.com.galmelix.asn1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.codec.AuthorityKeyId;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;

/**
 * GeneralName choice. The tag index selects the alternative:
 * 0 otherName, 1 rfc822Name, 2 dNSName, 3 x400Address, 4 directoryName,
 * 5 ediPartyName, 6 uniformResourceIdentifier, 7 iPAddress, 8 registeredID.
 */
public class GeneralName implements ASN1Value {

	/** Tag index of the chosen alternative */
	private int tagIndex;
	/** Tag Index value for otherName */
	public static final int TAG_OTHER_NAME = 0;
	/** Tag Index value for rfc822Name */
	public static final int TAG_RFC822_NAME = 1;
	/** Tag Index value for dNSName */
	public static final int TAG_DNS_NAME = 2;
	/** Tag Index value for x400Address */
	public static final int TAG_X400_ADDRESS = 3;
	/** Tag Index value for directoryName */
	public static final int TAG_DIRECTORY_NAME = 4;
	/** Tag Index value for ediPartyName */
	public static final int TAG_EDI_PARTY_NAME = 5;
	/** Tag Index value for uniformResourceIdentifier */
	public static final int TAG_URI = 6;
	/** Tag Index value for iPAddress */
	public static final int TAG_IP_ADDRESS = 7;
	/** Tag Index value for registeredID */
	public static final int TAG_REGISTERED_ID = 8;
	/** Value for otherName, rfc822Name, dNSName and uniformResourceIdentifier */
	private IA5String otherName;
	private Name directoryName;
	private OCTET_STRING ipAddress;
	private OBJECT_IDENTIFIER registeredId;

	private static final GeneralNameDecoder stringPool;
	private static final String[] strings;

	/**
	 * Construct object instance
	 * <p>
	 * Tag indexes without a stored alternative keep no value.
	 * 
	 * @param tagIndex
	 *            the index of the tag to be used, see index constants listed
	 * @param value
	 *            the object reference of the value
	 */
	public GeneralName(int tagIndex, ASN1Value value) {
		this.tagIndex = tagIndex;

		if (tagIndex == TAG_RFC822_NAME || tagIndex == TAG_DNS_NAME || tagIndex == TAG_URI
				|| tagIndex == TAG_OTHER_NAME)
			otherName = (IA5String) value;
		else if (tagIndex == TAG_DIRECTORY_NAME)
			directoryName = (Name) value;
		else if (tagIndex == TAG_IP_ADDRESS)
			ipAddress = (OCTET_STRING) value;
		else if (tagIndex == TAG_REGISTERED_ID)
			registeredId = (OBJECT_IDENTIFIER) value;

	}

	/**
	 * A method to retrieve content in String format.
	 * 
	 * @return a string
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (tagIndex == TAG_RFC822_NAME || tagIndex == TAG_DNS_NAME || tagIndex == TAG_URI
				|| tagIndex == TAG_OTHER_NAME) {
			sb.append(strings[5]);
			sb.append(otherName);
		} else if (tagIndex == TAG_DIRECTORY_NAME) {
			sb.append(strings[3]);
			try {
				sb.append(directoryName.getRFC1485());
			} catch (InvalidBERException e) {
				sb.append(e.getMessage());
			}
		} else if (tagIndex == TAG_IP_ADDRESS) {
			sb.append(strings[2]);
			sb.append(ByteArrayUtil.toHexString(ipAddress.toByteArray()));
		} else if (tagIndex == TAG_REGISTERED_ID) {
			sb.append(strings[8]);
			sb.append(registeredId.toDottedString());
		}

		return sb.toString();
	}

	/**
	 * To look up number value of the tag
	 * 
	 * @return The tag number value of this instance
	 */
	public int getTagIndex() {
		return tagIndex;
	}

	/**
	 * Returns the value held by this GeneralName.
	 * 
	 * @return An object with reference of the value, or null for an
	 *         alternative without a stored value
	 */
	public ASN1Value getValue() {
		if (tagIndex == TAG_RFC822_NAME || tagIndex == TAG_DNS_NAME || tagIndex == TAG_URI
				|| tagIndex == TAG_OTHER_NAME)
			return otherName;
		if (tagIndex == TAG_DIRECTORY_NAME)
			return directoryName;
		if (tagIndex == TAG_IP_ADDRESS)
			return ipAddress;
		if (tagIndex == TAG_REGISTERED_ID)
			return registeredId;
		return null;
	}

	/**
	 * Returns the ASN1 tag of this GeneralName.
	 * 
	 * @return An ah with reference of tag
	 */
	@Override
	public Tag getTag() {
		if (tagIndex == TAG_OTHER_NAME)
			return Tag.get(0L);
		if (tagIndex == TAG_RFC822_NAME)
			return Tag.get(1L);
		if (tagIndex == TAG_DNS_NAME)
			return Tag.get(2L);
		if (tagIndex == TAG_X400_ADDRESS)
			return Tag.get(3L);
		if (tagIndex == TAG_DIRECTORY_NAME)
			return Tag.get(4L);
		if (tagIndex == TAG_EDI_PARTY_NAME)
			return Tag.get(5L);
		if (tagIndex == TAG_URI)
			return Tag.get(6L);
		if (tagIndex == TAG_IP_ADDRESS)
			return Tag.get(7L);
		return Tag.get(8L);
	}

	/**
	 * Encode the content to output stream
	 * <p>
	 * otherName, x400Address and ediPartyName write nothing.
	 * 
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	@Override
	public void encode(OutputStream out) throws IOException {
		if (tagIndex == TAG_OTHER_NAME)
			return;
		if (tagIndex == TAG_RFC822_NAME) {
			otherName.encode(Tag.get(1L), out);
			return;
		}
		if (tagIndex == TAG_DNS_NAME) {
			otherName.encode(Tag.get(2L), out);
			return;
		}
		if (tagIndex == TAG_X400_ADDRESS)
			return;
		if (tagIndex == TAG_DIRECTORY_NAME) {
			EXPLICIT explicitName = new EXPLICIT(Tag.get(4L), directoryName);

			explicitName.encode(out);
			return;
		}
		if (tagIndex == TAG_EDI_PARTY_NAME)
			return;
		if (tagIndex == TAG_URI) {
			otherName.encode(Tag.get(6L), out);
			return;
		}
		if (tagIndex == TAG_IP_ADDRESS) {
			ipAddress.encode(Tag.get(7L), out);
			return;
		}
		registeredId.encode(Tag.get(8L), out);

	}

	/**
	 * Encode the content to output stream; the given tag is ignored.
	 * 
	 * @param tag
	 *            The ah to use
	 * @param out
	 *            OutputStream
	 * @throws IOException
	 */
	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		this.encode(out);
	}

	/** Returns the decoding template of GeneralName */
	public static GeneralNameDecoder getStringPool() {
		return stringPool;
	}

	/** Decrypts the string table when the class is loaded */
	static {
		String[] decrypted = new String[11];
		int idx = decodeBlock("", '\u001e', 19, decrypted, 0);
		decodeBlock("", '\u0019', 1, decrypted, idx);
		strings = decrypted;
		stringPool = new GeneralNameDecoder();
	}

	/**
	 * Decodes one block of length-prefixed, XOR-masked strings.
	 * 
	 * @return the next free index in the target array
	 */
	private static int decodeBlock(String block, int firstLength, int key, String[] target, int idx) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] plain = block.substring(pos, pos + length).toCharArray();
			int n = 0;
			do {
				int ch;
				switch (n % 7) {
				case 0:
					ch = 49;
					break;
				case 1:
					ch = 18;
					break;
				case 2:
					ch = 22;
					break;
				case 3:
					ch = 113;
					break;
				case 4:
					ch = 6;
					break;
				case 5:
					ch = 15;
					break;
				default:
					ch = 26;
					break;
				}
				plain[n] = (char) (plain[n] ^ (key ^ ch));
				n++;
			} while (n < plain.length);
			target[idx++] = new String(plain).intern();
			pos += length;
			if (pos >= block.length()) {
				return idx;
			}
			length = block.charAt(pos);
			pos++;
		}
	}

	@SuppressWarnings("resource")
	public static void main(String[] args) throws Exception {
		// Read in cert
		byte[] certBytes = DataReader.readFromFile(strings[6]);

		// Decode cert into Certificate obj and fetch the extension value
		Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certBytes);
		byte[] extValue = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[4])).getExtnValue().toByteArray();
		DataWriter.writeData(strings[0], extValue);

		// Decode the nested GeneralNames inside the extension value
		AuthorityKeyId gns = (AuthorityKeyId) ASN1Util.decode(AuthorityKeyId.getTemplate(), extValue);

		// Write DER encoding of each GeneralName
		for (int i = 0; i < gns.getItemList().size(); i++) {
			ASN1Value gn = gns.getItemList().elementAt(i);
			gn.encode(new FileOutputStream(strings[1] + i));
		}

		gns.encode(new FileOutputStream(strings[7]));

		byte[] certByte = DataReader.readFromFile(strings[9]);

		GeneralName gn = (GeneralName) ASN1Util.decode(getStringPool(), certByte);
		gn.encode(new FileOutputStream(strings[10]));
	}

}
