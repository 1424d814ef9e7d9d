package pl.com.galmelix.timestamp;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CmsHelper {
	
	private final static String[] strings;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	// Removes the XOR mask from a stored string.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 5) {
			case 0:
				mask = 26;
				break;
			case 1:
				mask = 10;
				break;
			case 2:
				mask = 80;
				break;
			case 3:
				mask = 31;
				break;
			default:
				mask = 53;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		return new String(chars).intern();
	}

	public static SEQUENCE buildContentInfo(CertificationRequestInfo content, byte[] signature) {
		BIT_STRING implicitSignature = new BIT_STRING(signature,
							0);
		SEQUENCE sd =
			new SEQUENCE();
		sd.addElement(content);
		sd.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[7]), null));
		sd.addElement(implicitSignature);
		return sd;
	}
	

	public static CertificationRequestInfo createSignerInfo(SubjectPublicKeyInfo signerCert, Name keyAlg){
		CertificationRequestInfo signer = null;
		try {
	    		PublicProvider sm = new PublicProvider();
			INTEGER version = new INTEGER(0L);

			SEQUENCE signerId =
                	new SEQUENCE();
			SET set = new SET();
			set.addElement(signerId);

			SEQUENCE attribute = new SEQUENCE();
			attribute.addElement(new OBJECT_IDENTIFIER(new long[] {}));
			attribute.addElement(set);
			new SEQUENCE().addElement(attribute);

			signer =
				new CertificationRequestInfo(version, keyAlg,
				             signerCert, new SEQUENCE());	
		}
		catch (Exception ex) {
		}
		return signer;
	}

	

	public static Properties extractSignerProperties(SignerInfo signedData) throws Exception {
		
		SET attrs = signedData.getAuthenticatedAttributes();
		Properties p = new Properties();
		for (int index = 0; index < attrs.size(); index++) {
			Attribute attr = (Attribute) attrs.elementAt(index);
			ASN1Value content = attr.getValues().elementAt(0);
			
			boolean commonName = attr.getType().equals(new OBJECT_IDENTIFIER(strings[3]));
			if (commonName) 
			{
				OCTET_STRING v = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(content));
				p.setProperty(MessageManager.getMessage(strings[5]), ByteUtils
						.toHexString(v.toByteArray()));
				continue;
			}

			boolean organization = attr.getType().equals(new OBJECT_IDENTIFIER(strings[1]));
			if (organization) {
				GeneralizedTime v = (GeneralizedTime) ASN1Util.decode(GeneralizedTime.getTemplate(), ASN1Util
						.encode(content));
				p.setProperty(MessageManager.getMessage(strings[0]), DateUtils.formatDate(v.toDate()));
				continue;
			}

			boolean certificateIdentifier = attr.getType().equals(new OBJECT_IDENTIFIER(strings[2]));
			if (certificateIdentifier) {
				IssuerAndSerialNumber v = (IssuerAndSerialNumber) ASN1Util.decode(IssuerAndSerialNumber.getTemplate(), ASN1Util.encode(content));
				Object[] arguments = new Object[] {v.getIssuer().getRFC1485(),v.getSerialNumber().toString() };
				String pattern = MessageManager.getMessage(strings[4]);
				String entryValue = MessageFormat.format(pattern, arguments);
				p.setProperty(MessageManager.getMessage(strings[6]), entryValue);
				continue;
			}
			
			p.setProperty(attr.getType().toDottedString(), ByteUtils.toHexString(ASN1Util.encode(content)));
		}
		return p;

	}
	/**
	 * Searches the entries for a key entry whose certificate matches the given identifier.
	 */
	public static Certificate findCertificate(SET attrs,
			IssuerAndSerialNumber i) throws ErrorCodeException {
		
		try {
			for (int j = 0; j < attrs.size(); j++) {
				Certificate cert = (Certificate) attrs.elementAt(j);
				
			
				if (cert.getInfo().getIssuer().getRFC1485()
						.equals(i.getIssuer().getRFC1485()))
					if (ByteUtils.areEqual(
							cert.getInfo().getSerialNumber().toByteArray(), i.getSerialNumber()
									.toByteArray()))
						return cert;
			}
		} catch (InvalidBERException ex) {
			throw new ErrorCodeException(MessageManager.getMessage(strings[9]), 1031);	
		}
	
		throw new ErrorCodeException(MessageManager.getMessage(strings[8]), 1032);
	}

	/** The SignedData each signer info belongs to (JSS's signer infos hold no link to it). */
	private static final Map<SignerInfo, SignedData> SIGNED_DATA = Collections.synchronizedMap(new WeakHashMap<SignerInfo, SignedData>());

	public static void setSignedData(SignerInfo signerInfo, SignedData signedData) {
		SIGNED_DATA.put(signerInfo, signedData);
	}

	public static SignedData getSignedData(SignerInfo signerInfo) {
		return SIGNED_DATA.get(signerInfo);
	}

	/** Sets the unsigned attributes of a signer info (JSS's signer info has no setter for them). */
	public static void setUnauthenticatedAttributes(SignerInfo signerInfo, SET attributes) {
		try {
			java.lang.reflect.Field field = SignerInfo.class.getDeclaredField("unauthenticatedAttributes");
			field.setAccessible(true);
			field.set(signerInfo, attributes);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** A signer info from its fields (JSS builds one only by signing with its own key; the fork's setters are this). */
	public static SignerInfo newSignerInfo(INTEGER version, IssuerAndSerialNumber signer, AlgorithmIdentifier digestAlgorithm,
			SET authenticatedAttributes, AlgorithmIdentifier signatureAlgorithm, byte[] signature, SET unauthenticatedAttributes) {
		try {
			java.lang.reflect.Constructor<SignerInfo> constructor = SignerInfo.class.getDeclaredConstructor(INTEGER.class,
					IssuerAndSerialNumber.class, AlgorithmIdentifier.class, SET.class, AlgorithmIdentifier.class, byte[].class, SET.class);
			constructor.setAccessible(true);
			return constructor.newInstance(version, signer, digestAlgorithm, authenticatedAttributes, signatureAlgorithm,
					signature, unauthenticatedAttributes);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Sets the revocation data of a SignedData (JSS's SignedData has no setter for it). */
	public static void setCrls(SignedData signedData, SET crls) {
		try {
			java.lang.reflect.Field field = SignedData.class.getDeclaredField("crls");
			field.setAccessible(true);
			field.set(signedData, crls);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The signer infos of the SignedData, each linked to it. */
	public static SET getSignerInfos(SignedData signedData) {
		SET signerInfos = signedData.getSignerInfos();
		for (int i = 0; i < signerInfos.size(); i++) {
			setSignedData((SignerInfo) signerInfos.elementAt(i), signedData);
		}
		return signerInfos;
	}
}
