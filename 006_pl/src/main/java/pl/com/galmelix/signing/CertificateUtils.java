package pl.com.galmelix.signing;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.c.o;
import org.mozilla.jss.d.a.f;
import org.mozilla.jss.d.c.d;
import org.mozilla.jss.d.c.l;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.codec.ChoiceValue;
import pl.com.galmelix.codec.EncodedRecord;
import pl.com.galmelix.codec.TaggedChoice2;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class CertificateUtils {
	
	public static List<String> extractUris(f extension) {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		ArrayList<String> localArrayList = new ArrayList<String>();
		aa altNameSeq = new aa();
		
		altNameSeq.a(T.e());
		altNameSeq.a(ChoiceValue.getTagHelper());
		
		if(extension.a_4().b().equals(stringTable[37])) {
			try {
				Z generalNamesTag = new Z(altNameSeq);
				
				ad gnds = (ad) generalNamesTag.a(new ByteArrayInputStream(extension.c().a_4()));			
			
				for(int i = 0; i < gnds.a_4(); i++) {
					ad gn = (ad) gnds.a(i);
					T tag = (T) gn.a(0);
					
					if(arrayOfInt == null) {
						break;
					}
					
					if(tag != null) {
						if(arrayOfInt != null && !tag.b().equalsIgnoreCase(stringTable[18])) {
							continue;
						}
						j value = gn.a(1);
						
						if(arrayOfInt != null) {
							ChoiceValue choice =  (ChoiceValue) value;
							
							if(choice.getTag() == 6) {
								w choiceObject = (w) choice.getValue();
								localArrayList.add(choiceObject.toString());
							}
						}
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		
		return localArrayList;
	}

	public static List<String> extractAltNames(f extension) {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		ArrayList<String> localArrayList = new ArrayList<String>();
		
		boolean altNamePresent = extension.a_4().b().equals(stringTable[31]);
		
		if (arrayOfInt == null) {
			return localArrayList;
		}
		
		if (altNamePresent) {
			try {
				Z localZ1 = new Z(ChoiceValue.getTagHelper());
				r localr = new r();
				localr.a(ai.a(0L), localZ1);
				localr.a(ai.a(1L), new t());
				
				aa seq = new aa();
				seq.b(new L(new ai(0L), localr));
				seq.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
				seq.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
				
				Z localZ2 = new Z(seq);
				ad localad1 = (ad) localZ2.a(new ByteArrayInputStream(extension.c().a_4()));
				
				for (int i = 0; i < localad1.a_4(); i++) {
					ad localad2 = (ad) localad1.a(i);
					K localK = (K) localad2.a(new ai(0L));
					q localq = (q) localK.a_4();
					
					// only the first choice (tag 0) carries the names
					if (localq.a_3().a() != 0L) {
						continue;
					}
					
					ad localad3 = (ad) localq.a_4();
					
					for (int j = 0; j < localad3.a_4(); j++) {
						ChoiceValue choiceValue = (ChoiceValue) localad3.a(j);
						
						if (choiceValue.getTag() == 6) { 
							w choiceString = (w) choiceValue.getValue();
							
							localArrayList.add(choiceString.toString());
						}
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		
		if (localArrayList.size() > 1) {
			if (((String) localArrayList.get(0)).startsWith(stringTable[1])) {
				Collections.reverse(localArrayList);
			}
		}
		
		return localArrayList;
	}

	
	public static List<String> extractEmails(f extension) {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		
		ArrayList<String> localArrayList = new ArrayList<String>();
		aa altNameSeq = new aa();

		altNameSeq.a(T.e());
		altNameSeq.a(ChoiceValue.getTagHelper());

		if(extension.a_4().b().equals(stringTable[16])) {
			try {
				Z generalNamesTag = new Z(altNameSeq);

				ad gnds = (ad) generalNamesTag.a(new ByteArrayInputStream(extension.c().a_4()));			
			
				for(int i = 0; i < gnds.a_4(); i++) {
					ad gn = (ad) gnds.a(i);
					T tag = (T) gn.a(0);
					
					if(arrayOfInt == null) {
						break;
					}
					
					if(tag != null) {
						if(arrayOfInt != null && !tag.b().equalsIgnoreCase(stringTable[6])) {
							continue;
						}
						j value = gn.a(1);
						
						if(arrayOfInt != null) {
							ChoiceValue choice =  (ChoiceValue) value;
							
							if(choice.getTag() == 6) {
								w choiceObject = (w) choice.getValue();
								localArrayList.add(choiceObject.toString());
							}
						}
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		
		return localArrayList;
	}

	public static ad buildExtension(a headerDER, byte[] extensionData) {
		k localk = new k(extensionData, 0);
		ad localad = new ad();
		
		localad.a(headerDER);
		localad.a(new d(new T(stringTable[3]), null));
		localad.a(localk);
		return localad;
	}

	public static ad buildAttribute(a headerDER, byte[] attributeData) {
		k localk = new k(attributeData, 0);
		ad localad = new ad();
		
		localad.a(headerDER);
		localad.a(new d(new T(stringTable[7]), null));
		localad.a(localk);
		return localad;
	}
	
	public static a createEmptyRequest(v publicKey, l signature) {
		a certRequest = null;
		
		try {
			ay version = new ay(0L);
			ad extensions = new ad();
			ac localac = new ac();
			localac.a(extensions);
			
			ad attribute = new ad();
			attribute.a(new T(stringTable[25]));
			attribute.a(localac);
			
			ad attributes = new ad();
			attributes.a(attribute);

			// the request itself is created with an empty attribute list
			certRequest = new a(version, signature, publicKey, new ad());
		} catch (Exception localException1) {
		}
		
		return certRequest;
	}

	public static a createSignedRequest(v publicKey, l signature, ad extensions) {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		
		a certRequest = null;
		
		try {
			ay version = new ay(0L);
			ac attributes = new ac();
			
			if (arrayOfInt != null) {
				if (extensions == null) {
					extensions = new ad();
				}
				
				attributes.a(extensions);
				extensions = new ad();
			}
			
			extensions.a(new T(stringTable[25]));
			extensions.a(attributes);
			
			ad attributeList = new ad();
			attributeList.a(extensions);

			certRequest = new a(version, signature, publicKey, attributeList);
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		
		return certRequest;
	}

	public static a createSignedResponse(EncodedRecord publicKeyInfo, l signature, ad extensions) {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		a certResponse = null;
		
		try {
			ay version = new ay(0L);
			ac attributes = new ac();
			
			if (arrayOfInt != null) {
				if (extensions == null) {
					extensions = new ad();
				}
				
				attributes.a(extensions);
				extensions = new ad();
			}
			
			extensions.a(new T(stringTable[33]));
			extensions.a(attributes);
			
			ad localad3 = new ad();
			localad3.a(extensions);
			
			certResponse = new a(version, signature, publicKeyInfo, localad3);
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		
		return certResponse;
	}

	public static java.util.Properties toProperties(org.mozilla.jss.c.w certificateInfo) throws Exception {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		
		java.util.Properties localProperties = new java.util.Properties();
		
		ac attributes = certificateInfo.h();
		
		for (int i = 0; i < attributes.a_4(); i++) {
			org.mozilla.jss.c.a attribute = (org.mozilla.jss.c.a) attributes.a(i);
			j attributeValue = attribute.b().a(0);
			boolean bool = attribute.a_4().equals(new T(stringTable[35]));
			
			if (arrayOfInt == null) {
				break;
			}
			
			if (bool) {
				V serno = (V) org.mozilla.jss.asn1.i.a(V.d(), org.mozilla.jss.asn1.i.a(attributeValue));
				
				localProperties.setProperty(MessageManager.getMessage(stringTable[14]), ByteUtils.toHexString(serno.a_4()));
			} else {
				bool = attribute.a_4().equals(new T(stringTable[36]));
				
				if (bool) {
					an anBuf = (an) org.mozilla.jss.asn1.i.a(an.a_5(), org.mozilla.jss.asn1.i.a(attributeValue));
					localProperties.setProperty(MessageManager.getMessage(stringTable[9]), DateUtils.parseIsoDateTime(anBuf.a_4()));
				} else if (attribute.a_4().equals(new T(stringTable[17])) ) {
					o name = (o) org.mozilla.jss.asn1.i.a(o.c(), org.mozilla.jss.asn1.i.a(attributeValue));
	
					String fingerPrint = MessageFormat.format( MessageManager.getMessage(stringTable[0]),
						name.a_4().d(), name.b().toString());
					
					localProperties.setProperty(MessageManager.getMessage(stringTable[29]), fingerPrint);
				} else {
					localProperties.setProperty(attribute.a_4().b(), ByteUtils.toHexString(org.mozilla.jss.asn1.i.a(attributeValue)));
				}
			}
		}
		
		return localProperties;
	}

	public static org.mozilla.jss.d.a.a findCertificate(ac certificateVector, o issuerName)
			throws CertificateDecodeException {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		
		for (int i = 0; i < certificateVector.a_4(); i++) {
			try {
				TaggedChoice2 choice = (TaggedChoice2) certificateVector.a(i);
				
				if (arrayOfInt == null || choice.getTag() == 0) {
					org.mozilla.jss.d.a.a certificate = choice.getFirstChoice(); 
					
					if (certificate.e().d().d().equals(issuerName.a_4().d())) {
						if (arrayOfInt != null) {
							if (ByteUtils.areEqual(certificate.e().b().toByteArray(), issuerName.b().toByteArray())) {
								return certificate;
							}
						} else {
							return certificate;
						}
					}
				}
			} catch (InvalidBERException localInvalidBERException) {
				throw new CertificateDecodeException( MessageManager.getMessage(stringTable[23]),
						1031);
			}

			if (arrayOfInt == null) {
				break;
			}
		}
		
		throw new CertificateDecodeException(MessageManager.getMessage(stringTable[8]),
				1032);
	}

	public static void printDigests(byte[] content, boolean md64) {
		int[] arrayOfInt = CertificateDecodeException.getFlags();
		try {
			PublicProvider provider = new PublicProvider();
			
			// each digest is printed either Base64 or hex encoded
			byte[] localObject1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA1);
			
			if (arrayOfInt != null && md64) {
				System.out.println(stringTable[11] + provider.binToB64(localObject1));
			} else {
				System.out.println(stringTable[20] + ByteArrayUtil.toHexString(localObject1));
			}
			
			localObject1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA224);
			
			if (arrayOfInt != null && md64) {
				System.out.println(stringTable[2] + provider.binToB64(localObject1));
			} else {
				System.out.println(stringTable[30] + ByteArrayUtil.toHexString(localObject1));
			}
			
			localObject1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA256);
			
			if (arrayOfInt != null && md64) {
				System.out.println(stringTable[15] + provider.binToB64(localObject1));
			} else {
				System.out.println(stringTable[5] + ByteArrayUtil.toHexString(localObject1));
			}
			
			localObject1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA384);
			
			if (arrayOfInt != null && md64) {
				System.out.println(stringTable[4] + provider.binToB64(localObject1));
			} else {
				System.out.println(stringTable[24] + ByteArrayUtil.toHexString(localObject1));
			}
			
			localObject1 = provider.hashMessage(content, SupportedDigestAlgorithm.SHA512);
			
			if (arrayOfInt != null && md64) {
				System.out.println(stringTable[19] + provider.binToB64(localObject1));
			} else {
				System.out.println(stringTable[32] + ByteArrayUtil.toHexString(localObject1));
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public static void printCanonicalDigests(Node node, boolean md64) {
		
		try {
			System.out.println(stringTable[10]);
			printDigests(DomSerializer.serialize(node), md64);
		
			String someStr = XmlUtils.serializeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
			System.out.println(stringTable[22]);
			printDigests(someStr.getBytes(stringTable[26]), md64);
			
			someStr = XmlUtils.serializeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, node);
			System.out.println(stringTable[21]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
		
			someStr = XmlUtils.serializeToString(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, node);
			System.out.println(stringTable[34]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
			
			someStr = XmlUtils.serializeToString(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, node);
			System.out.println(stringTable[12]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
			
			someStr = XmlUtils.serializeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node);
			System.out.println(stringTable[13]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
		
			someStr = XmlUtils.serializeToString(CanonicalizationMethods.C14N11_WITH_COMMENTS, node);
			System.out.println(stringTable[28]);
			printDigests(someStr.getBytes(stringTable[27]), md64);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String[] stringTable;
	
	// decodes the string table from two encoded blocks of length-prefixed chunks
	static {
		String[] arrayOfString = new String[38];
		int j = 0;
		String str = "";
		int c = ""
				.length();
		int i = 22;
		int k = -1;
		int key = 125;
		boolean secondBlock = false;
		
		while (true) {
			k++;
			char[] arrayOfChar = str.substring(k, k + i).toCharArray();
			int i1 = 0;
			
			do {
				int mask;
				switch (i1 % 7) {
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 34;
						break;
				}
				arrayOfChar[i1] = (char) (arrayOfChar[i1] ^ (key ^ mask));
				i1++;
			} while (i1 < arrayOfChar.length);
			
			arrayOfString[(j++)] = new String(arrayOfChar).intern();
			k += i;
			
			if (k < c) {
				i = str.charAt(k);
				continue;
			}
			
			if (secondBlock) {
				break;
			}
			
			str = "";
			c = ""
					.length();
			i = 20;
			k = -1;
			key = 6;
			secondBlock = true;
		}
		
		stringTable = arrayOfString;
	}
}
