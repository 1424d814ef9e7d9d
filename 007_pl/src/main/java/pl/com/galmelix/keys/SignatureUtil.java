package pl.com.galmelix.keys;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.c.o;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.codec.AttributeValue;
import pl.com.galmelix.codec.Choice;
import pl.com.galmelix.codec.SignerInfo;
import pl.com.galmelix.crypto.common.utils.AsnFormatter;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

/**
 * <p>Ta klasa umożliwia tworzenie i odczytywanie struktur wymaganych do utworzenia danych
 * podpisanych zgodnie z ze standardem PKCS#7. </p>
 */
public class SignatureUtil {
	private static final String[] STRINGS;

	// Decodes the encoded string table used by this class.
	static {
		String[] strings = new String[38];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0015';
		int position = -1;
		int key = 31;
		boolean secondPart = false;
		while (true) {
			position++;
			String part = encoded.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 15;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 76;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\b';
			position = -1;
			key = 118;
			secondPart = true;
		}
		STRINGS = strings;
	}

	public static List<String> extractCertNames(org.mozilla.jss.d.a.f signedData) {
		aa oTemplate = new aa();
		oTemplate.a(T.e());
		oTemplate.a(Choice.getTagTable());
		ArrayList<String> toRet = new ArrayList<String>();
		String oid = signedData.a_4().b();
		if (oid.equals(STRINGS[22]) == true) {
			
			try {
				Z decoder = new Z(oTemplate);
				ad sequence = ((ad) decoder.a(new ByteArrayInputStream(signedData.c().a_4())));

				for (int iter = 0; iter < sequence.a_4(); iter++) {
					ad certificateSequence = (ad) sequence.a(iter);
					T oid2 = (T) certificateSequence.a(0);
					if (oid2 != null) {
						if (oid2.b().equalsIgnoreCase(STRINGS[18]) == true) {

							Choice cHoice = (Choice) certificateSequence.a(1);
							if (cHoice.getTag() == 6) {
								toRet.add(((w) cHoice.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}
	
	public static List<String> extractCrlNames(org.mozilla.jss.d.a.f signedData) {
		ArrayList<String> toRet = new ArrayList<String>();
		
		aa oTemplate = new aa();
		oTemplate.a(T.e());
		oTemplate.a(Choice.getTagTable());
		String oid = signedData.a_4().b();
		if (oid.equals(STRINGS[27]) == true) {
			try {
				Z decoder = new Z(oTemplate);
				ad sequence = ((ad) decoder.a(new ByteArrayInputStream(signedData.c().a_4())));

				for (int iter = 0; iter < sequence.a_4(); iter++) {
					ad certificateSequence = (ad) sequence.a(iter);
					T oid2 = (T) certificateSequence.a(0);
					if (oid2 != null) {
						if (oid2.b().equalsIgnoreCase(STRINGS[10]) == true) {

							Choice cHoice = (Choice) certificateSequence.a(1);
							if (cHoice.getTag() == 6) {
								toRet.add(((w) cHoice.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}
	
	public static List<String> extractSignerNames(org.mozilla.jss.d.a.f signedData)  {
		List<String> toRet = new ArrayList<String>();
		boolean hasCertificate = signedData.a_4().b().equals(STRINGS[35]);
		if (hasCertificate == true) {
			try {
	
				Z signerEnc = new Z(Choice.getTagTable());
				
				r signerTemplate = new r();
				signerTemplate.a(ai.a(0L), signerEnc);
				signerTemplate.a(ai.a(1L), new t());
	
				aa sdTemplate = new aa();
				sdTemplate.b(new L(new ai(0L), signerTemplate));
				sdTemplate.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
				sdTemplate.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
	
				Z decoder = new Z(sdTemplate);
				ad sequence = ((ad) decoder.a(new ByteArrayInputStream(signedData.c().a_4())));
				
				for (int iter = 0; iter < sequence.a_4(); ++iter) {
					
					K contentK = (K) ((ad) sequence.a(iter)).a(new ai(0L));
					q content = (q) contentK.a_4();
					if (content.a_3().a() != 0) {
						continue;
					}
					
					ad crtSeq2 = (ad) content.a_4();
					
					for (int iter2 = 0; iter2 < crtSeq2.a_4(); iter2++) {
						
						Choice crt = (Choice) crtSeq2.a(iter2);
						if (crt.getTag() == 6) {
							toRet.add(((w) crt.getValue()).toString());
						}
					}
				}
	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (toRet.size() > 1 && toRet.get(0).startsWith(STRINGS[14]) == true) {
				Collections.reverse(toRet);
			}
		}
		return toRet;
	}
	public static ad buildContentInfo(a signerInfo, byte[] data) {
		org.mozilla.jss.asn1.k sData = new org.mozilla.jss.asn1.k(data, 0);
		ad contentInfo = new ad();
		contentInfo.a(signerInfo);
		contentInfo.a(new org.mozilla.jss.d.c.d(new T(STRINGS[30]), null));
		contentInfo.a(sData);
		return contentInfo;
	}
	
	public static ad buildEnvelope(a signerInfo, byte[] data) {
		org.mozilla.jss.asn1.k sData = new org.mozilla.jss.asn1.k(data, 0);
		ad contentInfo = new ad();
		contentInfo.a(signerInfo);
		contentInfo.a(new org.mozilla.jss.d.c.d(new T(STRINGS[34]), null));
		contentInfo.a(sData);
		return contentInfo;
	}
	
	public static a createSigner(v providerCertificate, org.mozilla.jss.d.c.l digestOID, ad parameters) {
		a toRet = null;
		try {
	
			ay versionLongInt = new ay(0L);
	
			ac certList = new ac();
			
			if (parameters == null)
				parameters = new ad();
			certList.a(parameters);
			
			ad certification = new ad();
			certification.a(new T(STRINGS[12]));
			certification.a(certList);
			
			ad signerIdentifierSequence = new ad();
			signerIdentifierSequence.a(certification);
	 		
			toRet = new a(versionLongInt, digestOID, providerCertificate, signerIdentifierSequence);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}
	
	public static a createDefaultSigner(v providerCertificate, org.mozilla.jss.d.c.l digestOID) {
		a toRet = null;
		try {
	
			ay versionLongInt = new ay(0L);
	
			ac certList = new ac();
			ad issuerAndSerial = new ad();
			certList.a(issuerAndSerial);
			
			ad certification = new ad();
			certification.a(new T(STRINGS[0]));
			certification.a(certList);
			
			ad signerIdentifierSequence = new ad();
			signerIdentifierSequence.a(certification);
			
			toRet = new a(versionLongInt, digestOID, providerCertificate, new ad());
		}
		catch (Exception e) {}
		return toRet;
	}
	
	public static a createSignerFromKey(SignerInfo signerInfo, org.mozilla.jss.d.c.l digestOID, ad parameters) {
		
		a toRet = null;
		try {
	
			ay versionLongInt = new ay(0L);
	
			ac certList = new ac();
			
			if (parameters == null)
				parameters = new ad();
			certList.a(parameters);
			
			ad certification = new ad();
			certification.a(new T(STRINGS[12]));
			certification.a(certList);
			
			ad signerIdentifierSequence = new ad();
			signerIdentifierSequence.a(certification);
	 		
			toRet = new a(versionLongInt, digestOID, signerInfo, signerIdentifierSequence);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}

	public static void printDigests(byte[] data, boolean useBase64) {
		try {
			PublicProvider provider = new PublicProvider();
			byte[] dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA1);
			if (useBase64 == true)
				System.out.println(STRINGS[13] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[19] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA224);
			if (useBase64 == true)
				System.out.println(STRINGS[31] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[25] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA256);
			if (useBase64 == true)
				System.out.println(STRINGS[36] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[24] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA384);
			if (useBase64 == true)
				System.out.println(STRINGS[33] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[29] + ByteArrayUtil.toHexString(dig));

			dig = provider.hashMessage(data, SupportedDigestAlgorithm.SHA512);
			if (useBase64 == true)
				System.out.println(STRINGS[6] + provider.binToB64(dig));
			else
				System.out.println(STRINGS[1] + ByteArrayUtil.toHexString(dig));
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static void printCanonicalForms(Node doc, boolean useBase64) {
		try {
			System.out.println(STRINGS[23]);
			printDigests(XmlSerializer.toBytes(doc), useBase64);
			String str = XmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, doc);
			System.out.println(STRINGS[3]);
			printDigests(str.getBytes(STRINGS[7]), useBase64);
			str = XmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
			System.out.println(STRINGS[15]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, doc);
			System.out.println(STRINGS[32]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.serializeNodeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, doc);
			System.out.println(STRINGS[17]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.serializeNodeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, doc);
			System.out.println(STRINGS[8]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
	
			str = XmlUtils.serializeNodeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, doc);
			System.out.println(STRINGS[28]);
			printDigests(str.getBytes(STRINGS[26]), useBase64);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Properties parseAttributes(org.mozilla.jss.c.w ec) throws Exception {
		Properties props = new Properties();
		ac extensions = ec.h();
	 	for (int iter = 0; iter < extensions.a_4(); ++iter) {
	 		org.mozilla.jss.c.a ext = (org.mozilla.jss.c.a) extensions.a(iter);
			org.mozilla.jss.asn1.j seqData = ext.b().a(0);
			if (ext.a_4().equals(new T(STRINGS[37])) == true) {
				V stringObj = (V) org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(seqData));
				props.setProperty(MessageManager.getMessage(STRINGS[4]), ByteUtils.toHexString(stringObj.a_4()));
			}
			else if (ext.a_4().equals(new T(STRINGS[21])) == true) {
				an emailObj = (an) org.mozilla.jss.asn1.i.a(an.a_5(), org.mozilla.jss.asn1.i.a(seqData));
				props.setProperty(MessageManager.getMessage(STRINGS[2]), AsnFormatter.format(emailObj.a_4()));
			}
			else if (ext.a_4().equals(new T(STRINGS[11])) == true) {
				o privateObj = (o) org.mozilla.jss.asn1.i.a(o.c(), org.mozilla.jss.asn1.i.a(seqData));
				String nvp = MessageFormat.format(MessageManager.getMessage(STRINGS[16]), privateObj.a_4().d(), privateObj.b().toString());
				props.setProperty(MessageManager.getMessage(STRINGS[20]), nvp);
			}
			else {
				props.setProperty(ext.a_4().b(), ByteUtils.toHexString(org.mozilla.jss.asn1.i.a(seqData)));
			}
		}
		return props;
	}
	
	public static org.mozilla.jss.d.a.a findMatchingSigner(ac signerInfos, o issuerAndSerial) throws CodedException {
		for (int iter = 0; iter < signerInfos.a_4(); ++iter) {
			try {
				AttributeValue av = (AttributeValue) signerInfos.a(iter);
				if (av.getType() != 0) {
					continue;
				}
				
				org.mozilla.jss.d.a.a signerInfo = av.getSignerInfo();
				boolean success = signerInfo.e().d().d().equals(issuerAndSerial.a_4().d());
				if (success == true) {
					success = ByteUtils.areEqual(signerInfo.e().b().toByteArray(), issuerAndSerial.b().toByteArray());
					if (success == true) {
						return signerInfo;
					}
				}
			}
			catch (InvalidBERException e) {
				throw new CodedException(MessageManager.getMessage(STRINGS[9]), 1031);
			}
		}
		throw new CodedException(MessageManager.getMessage(STRINGS[5]), 1032);
	}

}
