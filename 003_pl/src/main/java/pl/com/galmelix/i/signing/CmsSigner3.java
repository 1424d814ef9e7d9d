package pl.com.galmelix.i.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.AlgorithmSequence;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.encoding.TbsCertificate;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.signing.TimeStampUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.site.Site;

public class CmsSigner3 extends DocumentSigner {

	private static final String[] STRINGS;

	// decodes the obfuscated string table
	static {
		String[] decoded = new String[17];
		int index = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0014';
		int position = -1;
		decode: while (true) {
			int key = 112;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int modeCopy = mode;
				int modeAlias = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int pending;
				if (charCount <= 1) {
					pending = 0;
				} else {
					pending = 1;
				}
				while (true) {
					if (pending != 0) {
						int savedLimit = limit;
						char[] savedBuffer = buffer;
						int savedKey = keyCopy;
						limit = savedLimit;
						if (savedLimit <= pos) {
							String text = new String(buffer).intern();
							int finalLimit = limit;
							switch (modeCopy) {
								case 0:
									decoded[index++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										break;
									}
									STRINGS = decoded;
									break decode;
								default:
									decoded[index++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										continue decode;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u000f';
									position = -1;
									break;
							}
							key = 24;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						pending = 0;
						continue;
					}
					int xorKey = keyCopy;
					char[] source = buffer;
					int cursor = pos;
					while (true) {
						char[] dest = source;
						int target = cursor;
						int outerKey = xorKey;
						char current = source[cursor];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 113;
								break;
							case 1:
								mask = 45;
								break;
							case 2:
								mask = 3;
								break;
							case 3:
								mask = 107;
								break;
							case 4:
								mask = 84;
								break;
							case 5:
								mask = 107;
								break;
							default:
								mask = 4;
								break;
						}
						dest[target] = (char) (current ^ (outerKey ^ mask));
						pos++;
						if (keyCopy != 0) {
							pending = 1;
							break;
						}
						xorKey = keyCopy;
						source = buffer;
						cursor = keyCopy;
					}
				}
			}
		}
	}
	
	private SET buildSignedAttributes(
			byte[] content, org.mozilla.jss.pkix.cert.Certificate signerInfo, 
			Date timestamp, SupportedDigestAlgorithm digesAlg) throws Exception 
	{
		String LOG_CTX = DocumentSigner.getModeOffset() != 0 ? "" : null;
		Log.log(MessageManager.getMessage(STRINGS[12]));
		SET signedAttrs = new SET();

		SET attr = new SET();
		attr.addElement(new OBJECT_IDENTIFIER(STRINGS[13]));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(STRINGS[0]), attr));

		attr = new SET();
		attr.addElement(new OCTET_STRING(content));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(STRINGS[16]), attr));

		attr = new SET();
		IssuerAndSerialNumber signingCert = new IssuerAndSerialNumber(
				signerInfo.getInfo().getIssuer(), 
				signerInfo.getInfo().getSerialNumber());
		attr.addElement(signingCert);
		signedAttrs.addElement(
				new org.mozilla.jss.pkcs7.Attribute(
						new OBJECT_IDENTIFIER(STRINGS[10]), attr));

		attr = new SET();
		attr.addElement(new UTCTime(
				new GregorianCalendar().getTime()));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(STRINGS[14]), attr));
		
		attr = new SET();
		
		if(digesAlg == SupportedDigestAlgorithm.SHA1){
			TaggedChoice2 tagged_issuer_name = new TaggedChoice2(4, signerInfo.getInfo().getIssuer());
			SEQUENCE issuer_name = new SEQUENCE();
			issuer_name.addElement(tagged_issuer_name);
			PairSequence oidAlg = new PairSequence(issuer_name, signerInfo.getInfo().getSerialNumber());
			byte[] tbsc_hash = (new PublicProvider()).hashMessage(ASN1Util.encode(signerInfo), SupportedDigestAlgorithm.SHA1);
			EssCertId certificateRequest = new EssCertId(new OCTET_STRING(tbsc_hash), oidAlg);
			SEQUENCE certs = new SEQUENCE();
			certs.addElement(certificateRequest);		
			attr.addElement(new ItemList(certs));
			signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(STRINGS[4]), attr));
			
		}
		// for SHA-1 this is also added when no log context is available
		if(digesAlg != SupportedDigestAlgorithm.SHA1 || LOG_CTX == null){
			SEQUENCE algItem = new SEQUENCE();
			algItem.addElement(TimeStampUtils.buildDigestRequest(signerInfo, digesAlg));
			attr.addElement(new pl.com.galmelix.encoding.PairSequence(algItem));
			signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(
					new OBJECT_IDENTIFIER(STRINGS[9]), attr));
		}
		

		attr = new SET();
		OBJECT_IDENTIFIER signagentOid = new OBJECT_IDENTIFIER(STRINGS[6]);
		attr.addElement(new AlgorithmSequence(signagentOid));
		signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(
				new OBJECT_IDENTIFIER(STRINGS[5]), attr));

		Log.log(MessageManager.getMessage(STRINGS[2]));
		return signedAttrs;
	}

	public byte[] createSignature(
			TbsCertificate tbsCertificate) throws PasswordException, Exception 
	{				
		org.mozilla.jss.pkix.cert.Certificate signerInfo = signingProperties.getKeyCertInfo().getCertDecoded();
		SupportedDigestAlgorithm signatureAlgID = signingProperties.getDigestAlgorithm();
		
		byte[] hashCode = null;
		org.mozilla.jss.pkcs7.ContentInfo encapContentInfo = 
				new org.mozilla.jss.pkcs7.ContentInfo(
						new OBJECT_IDENTIFIER(STRINGS[3]),						
						tbsCertificate);

		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithmIdentifier =  new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signatureAlgID.getOid(),new NULL());
		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgorithmIdentifier);
		
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithmIdentifier = createDigestAlgorithmId(signingProperties);
		SET signedAttributes = 
			this.buildSignedAttributes(
					signingProperties.getPublicProvider().hashMessage(
							ASN1Util.encode(tbsCertificate), signatureAlgID),
							signerInfo,
							tbsCertificate.getSignatureValue().toDate(),
							signatureAlgID);
		ByteArrayOutputStream signedAttributesstream = new ByteArrayOutputStream();
		signedAttributes.encode(signedAttributesstream);
		hashCode = signingProperties.getPublicProvider().hashMessage(signedAttributesstream.toByteArray(),signatureAlgID);
		SEQUENCE signerInfoRawData = new SEQUENCE();
		
		signerInfoRawData.addElement(new INTEGER(1));
		
		signerInfoRawData.addElement(new IssuerAndSerialNumber(
				signerInfo.getInfo().getIssuer(),
				signerInfo.getInfo().getSerialNumber()));
		
		signerInfoRawData.addElement(digestAlgorithmIdentifier);		
		
		signerInfoRawData.addElement(
				new Tag(0),
				signedAttributes);
		
		signerInfoRawData.addElement(signatureAlgorithmIdentifier);	
		
		notifyStart(1);
		Log.log(MessageManager.getMessage(STRINGS[15]));
		byte[] encryptedDigest = signingProperties.getKeyCertInfo().getPrivateProvider().signData(hashCode,
				signatureAlgID,
				signingProperties.getKeyCertInfo(),
				passwordContainer);
		Log.log(MessageManager.getMessage(STRINGS[1]));
		notifyEnd(1);
		signerInfoRawData.addElement(new OCTET_STRING(encryptedDigest));

		SET signerInfos = new SET();
		signerInfos.addElement(signerInfoRawData);
		
		org.mozilla.jss.pkcs7.SignedData signedData = 
			new org.mozilla.jss.pkcs7.SignedData( 	  
				digestAlgorithms,
				encapContentInfo,
				null, 
				null, 				
				signerInfos);

		org.mozilla.jss.pkcs7.ContentInfo contentInfo = 	
			new org.mozilla.jss.pkcs7.ContentInfo(signedData);
		
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		contentInfo.encode(oStream);
		return oStream.toByteArray();
	}
	
	public byte[] sign(TbsCertificate tbsCert, SigningProperties properties)
		throws PasswordException, Exception
	{
		this.signingProperties = properties;
		Log.log(MessageManager.getMessage(STRINGS[7]));
		byte[] signatureData = createSignature(tbsCert);
		notifyStart(2);
		notifyEnd(2);
		Log.log(MessageManager.getMessage(STRINGS[8]));
		return signatureData;
	}
	
	@Override
	public void signStreamsWithProperties(TransportSource transportSource, UriTransport transportStream, SigningProperties properties) throws PasswordException, Exception
	{
		XMLDecoder xml = new XMLDecoder();
		String xmlStr = new String(DataReader.readAll(transportSource),STRINGS[11]);
		byte[] sign = sign(TbsCertificate.parse(Site.parse(xml.parse(xmlStr.getBytes(STRINGS[11])).getDocumentElement())), properties);
	    transportStream.openOutputStream().write(sign);
	}	
	
}
