package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.c.w;

import pl.com.galmelix.codec.AlgorithmIdentifier;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.keys.CodedException;
import pl.com.galmelix.keys.SignatureUtil;
import pl.com.galmelix.keys.TimeStampClient;
import pl.com.galmelix.xml.algorithm.XadesSignature;
import pl.com.galmelix.xml.element4.Footer;
import pl.com.galmelix.xml.element4.SignedReference;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

public class XmlSignatureUtils {

	public static byte[] getAttributeBytes(w wrapper, String attrIndex) throws EngineException, InvalidBERException {
        boolean enabled = EngineException.isProcessingEnabled();
        try {
        	T oid = new T(strings[1]);

        	ac v = wrapper.m();
        	for (int i = 0; i < v.a_4() && enabled; i++) {

        		if (i == Integer.parseInt(attrIndex)) {
        			org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) v.a(i);
	       			if (attr.a_4().equals(oid)) {
	       				org.mozilla.jss.asn1.j enc_value = attr.b().a(0);//encoded value
	       				try {
	       					V asn1_value = (V) org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(enc_value));
	       					return asn1_value.a_4();
	       				}
	       				catch (Exception ce) {
	       					// not an OCTET STRING: return the raw encoding
	       					ByteArrayOutputStream baos = new ByteArrayOutputStream();
	       					enc_value.a(baos);
	       					return baos.toByteArray();
	       				}
	       			}
        		}
        	}
        }
       	catch (Exception ex) {
       		throw new EngineException(strings[2], 1033);
        }
        return null;
	}

	public static byte[] findBinaryInData(XadesSignature signature, String name
			) throws NoSuchFieldException, ProviderException {

        boolean enabled = EngineException.isProcessingEnabled();
		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        PublicProvider provider = new PublicProvider();

        if (!enabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getDataReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getDataReferences().size(); i++) {

		        	Footer footer = (Footer)signedReference.getSignatureInfo().getReferenceList().getDataReferences().get(i);
		        	if (!enabled) break;
		        	if (name == null || name.equals(footer.getContent().getDigest()))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        	String digest6 = provider.binToB64(
		        			provider.hashMessage(
		        					footer.getContent().getValue().getBytes(),
		        					SupportedDigestAlgorithm.SHA1)
		        					);
		        	if (name.equals(digest6))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        }
        	}
        }
        throw new NoSuchFieldException(strings[3]);
	}

	public static byte[] findBinaryInKeyInfo(XadesSignature signature, String name
			) throws NoSuchFieldException, ProviderException {

		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        PublicProvider provider = new PublicProvider();

        boolean disabled = EngineException.isProcessingDisabled();

        if (disabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences().size(); i++) {

		        	Footer footer = (Footer)signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences().get(i);
		        	if (disabled) break;
		        	if (name == null || name.equals(footer.getContent().getDigest()))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        	String digest6 = provider.binToB64(
		        			provider.hashMessage(
		        					footer.getContent().getValue().getBytes(),
		        					SupportedDigestAlgorithm.SHA1)
		        					);
		        	if (name.equals(digest6))
		        		return provider.b64ToBin(footer.getContent().getValue());
		        }
        	}
        }
        throw new NoSuchFieldException(strings[3]);
	}

	public static String[] getDataDigests(XadesSignature signature
			) throws NoSuchFieldException, ProviderException {

		ArrayList   digests = new ArrayList();

		PublicProvider provider = null;

		boolean enabled = EngineException.isProcessingEnabled();
		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        if (!enabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getDataReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getDataReferences().size(); i++) {

		        	ArrayList references = signedReference.getSignatureInfo().getReferenceList().getDataReferences();
		        	if (!enabled) return (String[])digests.toArray(new String[references.size()]);
		        	Footer footer = (Footer)references.get(i);
		        	String digest6 = footer.getContent().getDigest();
		        	if (digest6 == null) {

			        	if (provider == null) provider = new PublicProvider();
			        	digest6 = provider.binToB64(
			        			provider.hashMessage(
			        					footer.getContent().getValue().getBytes(),
			        					SupportedDigestAlgorithm.SHA1)
			        					);
			        }
		        	digests.add(digest6);
		        }
        	}
        }
        return (String[])digests.toArray(new String[digests.size()]);
	}

	public static String[] getKeyInfoDigests(XadesSignature signature
			) throws NoSuchFieldException, ProviderException {

		boolean disabled = EngineException.isProcessingDisabled();

		ArrayList   digests = new ArrayList();

		PublicProvider provider = null;

		SignedReference signedReference = KeyInfoBuilder.extractSignedReference(signature);

        if (disabled || (signedReference.getSignatureInfo() != null
        		&& signedReference.getSignatureInfo().getReferenceList() != null)) {
        	if (signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences() != null) {

		        for (int i = 0; i < signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences().size(); i++) {

		        	ArrayList references = signedReference.getSignatureInfo().getReferenceList().getKeyInfoReferences();
		        	if (disabled) return (String[])digests.toArray(new String[references.size()]);
		        	Footer footer = (Footer) references.get(i);
		        	String digest6 = footer.getContent().getDigest();
		        	if (digest6 == null) {

			        	if (provider == null) provider = new PublicProvider();
			        	digest6 = provider.binToB64(
			        			provider.hashMessage(
			        					footer.getContent().getValue().getBytes(),
			        					SupportedDigestAlgorithm.SHA1)
			        					);
		        	}
			        digests.add(digest6);
		        }
        	}
        }
        return (String[])digests.toArray(new String[digests.size()]);
	}

	public static CertificateInfo parseCertificateInfo(byte[] data) throws CodedException {//wrapper of TimeStampClient.parseWrapper
		return TimeStampClient.parseWrapper(data);
	}

	public static String[] findMatchingAttributeIndices(w wrapper) {

		boolean disabled = EngineException.isProcessingDisabled();

		ArrayList m_attributes = new ArrayList();

		T oid = new T(strings[0]);//find all attributes with this identifier

		ac v = wrapper.m();
		if (v != null) {

			for (int i = 0; i < v.a_4(); i++) {

				org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) v.a(i);
				if (disabled) break;
				if (attr.a_4().equals(oid))
					m_attributes.add(String.valueOf(i));
			}
		}
		return (String[])m_attributes.toArray(new String[m_attributes.size()]);
	}

	public static CertificateInfo readSignerInfo(w wrapper) {

        CertificateInfo info = null;

        try {

			org.mozilla.jss.c.c ext = wrapper.p().d();
	        if (ext.b().equals(new T(strings[4]))) {

	        	org.mozilla.jss.d.a.a ci = SignatureUtil.buildContentInfo(wrapper.p().e(), wrapper.d());
	            V value = (V)ext.d();
	        	AlgorithmIdentifier algo = (AlgorithmIdentifier)AlgorithmIdentifier.getTemplate().a(new ByteArrayInputStream(value.a_4()));
	        	if (algo != null) {
	        		info = new CertificateInfo();

					info.setContentInfo(ci);
					info.setDigest(algo.getDigest().a_4());
					info.setIssuerName(ci.e().d().d());
					info.setSubjectName(ci.e().g().d());
					info.setSerialNumber(ci.e().b().toString());

	        	}
	        }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
		return info;
	}

	private final static String[] strings;

	static {
		// decodes the encoded string table; each chunk is prefixed by its length
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u001a';
		int pos = -1;
		int key = 55;
		boolean secondPart = false;

		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 22;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0014';
			pos = -1;
			key = 119;
			secondPart = true;
		}
		strings = decoded;
	}

}
