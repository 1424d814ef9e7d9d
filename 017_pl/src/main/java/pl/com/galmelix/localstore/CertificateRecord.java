/*
 * Holds one certificate for a local store: its raw DER bytes, the decoded certificate, a subject
 * description, a digest and an optional CRL or OCSP revocation entry. The parse overloads and
 * fromRequest each build a record and set the request, raw data and digest, with the digest coming
 * from computeDigest. toXml writes the Base64 bytes and the CRL and OCSP names under tag names
 * fixed at class load. fromXml reads those back and passes them to parse. Much of the behaviour
 * branches on the shared static LocalStore.mode, and mode 0 takes the fuller path.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.pkix.primitive.Name;
import pl.com.galmelix.cert.CertificateUtils;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Extension;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlWriter;

// *** informacje o przetwarzanym pakiecie, który zaldujemy do magazynu
public class CertificateRecord 
{

	/**
	 * Element name for the Base64 certificate bytes, written by toXml and matched by fromXml.
	 */
	private static String certTag;

	/**
	 * Element name carrying the attached CRL entry's name.
	 */
	private static String nameTag;

	/**
	 * Element name whose text values fromXml collects into the rebuilt CRL entry's attribute list;
	 * only fromXml reads it.
	 */
	private static String listTag; 

	/**
	 * Element name carrying the attached OCSP entry's name.
	 */
	private static String nodeTag;

	private Certificate signedRequest = null;
	private byte[] rawData = null;
	/**
	 * Set from computeDigest by every factory method; it is separate from the hash of rawData that
	 * getHashHex returns.
	 */
	private byte[] digest = null;
	private String description = "";	
	private boolean verified = false;
	private CrlEntry crl = null;
	private OcspEntry ocsp = null;
	public static final String rootTag;
	/**
	 * Index 0 is the extension OID read by computeDigest, index 1 is the two-argument format
	 * pattern used by describe, and index 2 is the MessageDigest algorithm name used by
	 * getHashHex.
	 */
	private static final String[] strings; 

	static {
		// Every tag and constant string is built once, when the class loads, and stays fixed
		// afterwards.
		rootTag = decode("");

		strings = new String[] { decode(""), decode(""), decode("") };

		certTag = decode("");

		nameTag = decode("");

		listTag = decode("");

		nodeTag = decode("");
	}

	// decodes an obfuscated string constant
	private static String decode(String value)
	{
		char[] chars = value.toCharArray();

		// A one-character input is XORed with 87 here and then XORed again in the loop below like
		// any other character.
		if (chars.length == 1)
		{
			chars[0] = (char) (chars[0] ^ 87);
		}

		// The key cycles on index mod 5 as 79, 19, 79, 19, 87, so indexes 0 and 5 use 79 and index
		// 4 uses 87.
		for (int a = 0; a < chars.length; a++)
		{
			int key;
			switch (a % 5)
			{
			case 0:
				key = 79;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 19;
				break;
			default:
				key = 87;
				break;
			}
			chars[a] = (char) (chars[a] ^ key);
		}

		// Interning returns the pooled instance for this text.
		return new String(chars).intern();
	}

	public OcspEntry getOcsp()
	{
		return ocsp;
	}

	public void setOcsp(OcspEntry ocsp)
	{
		this.ocsp = ocsp;
	}

	public CrlEntry getCrl()
	{
		return crl;
	}

	public void setCrl(CrlEntry crl)
	{
		this.crl = crl;
	}

	/**
	 * In mode 0 an attached CRL wins over OCSP; in any other mode only the OCSP entry is returned.
	 * The result is null when neither entry is set.
	 */
	public RevocationEntry getRevocation()
	{
		if (LocalStore.mode == 0)
		{
			return (this.crl != null) ? this.crl : this.ocsp;
		}
		return this.ocsp;
	}

	public boolean isVerified()
	{
		return verified;
	}

	public void setVerified(boolean verified)
	{
		this.verified = verified;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public Certificate getRequest() {
		return signedRequest;
	}


	public void setRequest(Certificate signedRequest) {
		this.signedRequest = signedRequest;
	}


	public byte[] getDigest() {
		return digest;
	}


	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	public static byte[] computeDigest(CertificateInfo innerPacket) throws ProviderException, InvalidBERException	{
		byte[] result = null;

		// *** hash: OCTET STRING
		// przekształcenie pakietu do postaci czystego bufora
		Extension messageAttr = innerPacket.getExtension(new OBJECT_IDENTIFIER(strings[0]));
		ASN1Value value = messageAttr;

		// On the mode 0 path the extension is decoded as an OCTET STRING, or a hash is computed
		// when the extension is absent.
		if (LocalStore.mode == 0)
		{
			// With no such extension, a SHA-1 hash of the subject public key's bit string is used,
			// so every mode 0 record still gets a digest.
			if (value == null)
			{
				byte[] message = innerPacket.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();

				PublicProvider pub = new PublicProvider();
				result = pub.hashMessage(message, SupportedDigestAlgorithm.SHA1);
				return result;
			}

			// extnValue holds the DER encoding of an inner OCTET STRING, and decoding it yields
			// the inner bytes without the tag and length.
			value = ASN1Util.decode(OCTET_STRING.getTemplate(), messageAttr.getExtnValue().toByteArray());
		}

		result = ((OCTET_STRING) value).toByteArray();

		return result;
	}

	/**
	 * Unlike the CRL overload, a failure while rendering the subject name here propagates to the
	 * caller. crl stays null, so in mode 0 getRevocation returns this OCSP entry.
	 */
	public static CertificateRecord parse(byte[] innerCms, OcspEntry ocsp) throws InvalidBERException, ProviderException, CRLException, CertificateException	{
		CertificateRecord record = new CertificateRecord();

		// *** deserializacja danych do modelu obiektowego ASN
		record.setRequest((Certificate) ASN1Util.decode(Certificate.getTemplate(), innerCms));

		// *** skopiowanie danych wejściowych do struktury rekordu
		record.setRawData(innerCms);

		// *** komentarz z pakietu
		record.setDescription(record.getRequest().getInfo().getSubject().getRFC1485());

		record.setOcsp(ocsp);

		// The digest comes from the decoded certificate info, not from the raw input bytes.
		byte[] result = computeDigest(record.getRequest().getInfo());
		// przypisanie skrótu do rekordu
		record.setDigest(result);

		return record;
	}
	public static CertificateRecord parse(byte[] innerCms, CrlEntry crl)
			throws InvalidBERException, ProviderException, CRLException, CertificateException 
	{

		CertificateRecord record = new CertificateRecord();

		// *** zdekodowanie bufora wejściowego i przydział struktury danych
		// w pakiecie
		record.setRequest((Certificate) ASN1Util.decode(Certificate.getTemplate(), innerCms));

		// *** skopiowanie danych wejściowych do struktury rekordu
		record.setRawData(innerCms);

		// A subject that cannot be rendered leaves the description at its default empty string
		// instead of failing the parse.
		try
		{
			// *** komentarz z pakietu
			record.setDescription(record.getRequest().getInfo().getSubject().getRFC1485());
		}
		catch (Exception ex)
		{

		}
		record.setCrl(crl);

		byte[] result = computeDigest(record.getRequest().getInfo());
		// przypisanie skrótu do rekordu
		record.setDigest(result);


		return record;
	}

	/**
	 * Delegates to the CRL overload and then attaches OCSP, so the record holds both; in mode 0
	 * getRevocation still prefers the CRL.
	 */
	public static CertificateRecord parse(byte[] innerCms, CrlEntry crl, OcspEntry ocsp)
			throws InvalidBERException, ProviderException, CRLException, CertificateException 
	{
		// *** wywolanie poprzedniej metody
		CertificateRecord record = CertificateRecord.parse(innerCms, crl);
		// uzupelnienie o dane ocsp
		record.setOcsp(ocsp);


		return record;
	}
	/**
	 * rawData is produced by re-encoding signedRequest, so it reflects the object passed in.
	 */
	public static CertificateRecord fromRequest(Certificate signedRequest, CrlEntry crl)
			throws InvalidBERException, CertificateException, CRLException, ProviderException
	{
		// *** utworzenie obiektu rekordu
		CertificateRecord record = new CertificateRecord();

		record.setRequest(signedRequest);
		// *** serializacja danych pakietu do bufora danych

		byte[] data = ASN1Util.encode(signedRequest);
		// *** zachowanie bufora danych w strukturze rekordu
		record.setRawData(data);

		// komentarz
		record.setDescription(record.getRequest().getInfo().getSubject().getRFC1485());

		record.setCrl(crl);
		// *** wyliczenie skrótu i przypisanie go do pola strukt. rekordu
		byte[] result = computeDigest(record.getRequest().getInfo());
		record.setDigest(result);

		return record;
	}

	public byte[] toXml(String prefix)
			throws Exception
	{
		PublicProvider publicProvider = new PublicProvider();


		XmlWriter xmlWriter = new XmlWriter("", prefix);


		// Each element is written as writePrefixed, then the escaped text, then writeOpenTag with
		// the same tag.
		xmlWriter.writePrefixed(rootTag, true);

		xmlWriter.writePrefixed(certTag, false);

		// Base64 keeps the binary DER usable as element text.
		String b64Data = publicProvider.binToB64(rawData);
		xmlWriter.writeEscaped(b64Data);
		xmlWriter.writeOpenTag(certTag);


		// Only the CRL name is stored; its lists and attributes are not written.
		if (crl != null)
		{
			xmlWriter.writePrefixed(nameTag, false);
			xmlWriter.writeEscaped(crl.getName());
			xmlWriter.writeOpenTag(nameTag);
		}


		if (LocalStore.mode == 0)
		{
			// Only the OCSP name is stored, so fromXml can rebuild just a name-only OcspEntry with
			// no request and checked false.
			if (ocsp !=null)
			{
				xmlWriter.writePrefixed(nodeTag, false);
				xmlWriter.writeEscaped(ocsp.getName());
				xmlWriter.writeOpenTag(nodeTag);

			}

			xmlWriter.writeOpenTag(rootTag);
		}

		byte[] result = xmlWriter.getOutput();
		
		if (LocalStore.mode != 0)
		{						
			XmlNodeHolder.guard++;
		}
		
		return result;        
	}

	/**
	 * Scans the children of item, matches each by local name and takes its text from the first
	 * child node. passThrough is applied to that text before use.
	 */
	public static CertificateRecord fromXml(Node item) 
			throws Exception 
	{
		PublicProvider publicProvider = new PublicProvider();

		byte[] rawData = null;
		String crlName = "";
		OcspEntry ocsp = null;

		ArrayList<String> attributes = new ArrayList<String>();

		NodeList nodeList = item.getChildNodes();

		for (int a = 0; a < nodeList.getLength(); a++)
		{
			String localName = nodeList.item(a).getLocalName();

			if (LocalStore.mode == 0)
			{
				// In mode 0, child nodes with no local name, such as whitespace text, are skipped.
				if (localName == null)
				{
					continue;
				}
			}

			boolean matches = localName.equals(certTag);

			if (LocalStore.mode == 0)
			{
				if (matches)
				{
					rawData = publicProvider.b64ToBin(XmlUtil.passThrough(nodeList.item(a).getChildNodes().item(0).getNodeValue()));
				}

				if (nodeList.item(a).getLocalName().equals(nameTag))
				{
					crlName = XmlUtil.passThrough(nodeList.item(a).getChildNodes().item(0).getNodeValue());
				}

				if (nodeList.item(a).getLocalName().equals(listTag))
				{
					attributes.add(XmlUtil.passThrough(nodeList.item(a).getChildNodes().item(0).getNodeValue()));
				}

				matches = nodeList.item(a).getLocalName().equals(nodeTag);
			}

			if (matches)
			{
				ocsp = new OcspEntry(XmlUtil.passThrough(nodeList.item(a).getChildNodes().item(0).getNodeValue()));
			}

			// outside mode 0 only the first child node is read
			if (LocalStore.mode != 0)
			{
				break;
			}
		}


		// A CrlEntry is always created, even when no name element was found. The record then has a
		// non-null crl named "" with an empty attribute list, and in mode 0 getRevocation returns
		// it ahead of the OCSP entry.
		return CertificateRecord.parse(rawData, new CrlEntry(crlName, attributes), ocsp);

	}

	/**
	 * Hashes rawData with the algorithm named in strings[2] and renders the result as hex.
	 */
	public String getHashHex() throws NoSuchAlgorithmException
	{
		MessageDigest sha1 = MessageDigest.getInstance(strings[2]);

		byte[] sha = sha1.digest(rawData);


		return ByteArrayUtil.toHexString(sha);
	}

	public String describe() throws InvalidBERException
	{
		String result = "";

		// The serial number is rendered in base 16, so serial 255 appears as "ff".
		result = String.format(strings[1],
				CertificateUtils.getNameAttribute(signedRequest.getInfo().getSubject(), Name.commonName).toString(),
				signedRequest.getInfo().getSerialNumber().toString(16));

		return result;
	}

}
