package pl.com.galmelix.certificate2;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.w;
import org.mozilla.jss.d.c.t;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.codec.ByteEncoder;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureUtils {
	public static List<String> getSubjectAltNames(org.mozilla.jss.d.a.f extension) {
		X x1 = new X();
		x1.a(R.e());
		x1.a(TaggedChoice2.getTemplate());
		List<String> alternativeNames = new ArrayList<String>();
		if (extension.a_4().b().equals(strings[17])) {
			try {
				W w = new W(x1);
				aa sans = (aa) w.a(
						new ByteArrayInputStream(extension.c().a_4()));

				for (int i = 0; (i < sans.a_4()); ++i) {
					aa entry = (aa) sans.a(i);
					org.mozilla.jss.asn1.j first = entry.a(0);

					if (((first != null)
							&& (((R) first).b().equalsIgnoreCase(strings[0]))
							&& (((TaggedChoice2) entry.a(1)).getTag() == 6))
							) {
						String content = ((v) ((TaggedChoice2) entry.a(1)).getValue()).toString();
						alternativeNames.add(content);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return alternativeNames;
	}

	public static List<String> getIssuerAltNames(org.mozilla.jss.d.a.f extension) {
		List<String> alternativeNames = new ArrayList<String>();
		X x1 = new X();
		x1.a(R.e());
		x1.a(TaggedChoice2.getTemplate());
		if (extension.a_4().b().equals(strings[23])) {
			try {
				W w = new W(x1);
				aa ians = (aa) w.a(
						new ByteArrayInputStream(extension.c().a_4()));

				for (int i = 0; (i < ians.a_4()); ++i) {
					aa entry = (aa) ians.a(i);
					org.mozilla.jss.asn1.j first = entry.a(0);

				if ((first != null)
					&& (((R) first).b().equalsIgnoreCase(strings[32]))
					&& (((TaggedChoice2) entry.a(1)).getTag() == 6))
				       
					{
						String content = ((v) ((TaggedChoice2) entry.a(1)).getValue()).toString();
						alternativeNames.add(content);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return alternativeNames;
	}

	public static List<String> getAccessUrls(org.mozilla.jss.d.a.f extension) {
		List<String> alternativeNames = new ArrayList<String>();
		if (extension.a_4().b().equals(strings[8])) {
			try {
				W w = new W(TaggedChoice2.getTemplate());
				q adt = new q();
				adt.a(af.a(0L), w);
				adt.a(af.a(1L), new t());

				X x1 = new X();
				x1.b(new K(new af(0L), adt));
				x1.b(new K(new af(1L), org.mozilla.jss.asn1.e.d()));
	                        
				x1.b(new K(new af(2L), org.mozilla.jss.asn1.e.d()));

				W w2 = new W(x1);
				aa sans = (aa) w2.a(
						new ByteArrayInputStream(extension.c().a_4()));

				for (int i = 0; i < sans.a_4(); i++) {
					aa description = (aa) sans.a(i);
					J tagged = (J) description
							.a(new af(0L));

					p location = (p) tagged.a_4();
					
					if (location.a_3().a() == 0L) {
				        aa names = (aa) location.a_4();

						for (int j = 0; j < names.a_4(); j++) {
							TaggedChoice2 name = (TaggedChoice2) names.a(j);

							if (name.getTag() == 6) {
								String content = ((v) name.getValue()).toString();
								alternativeNames.add(content);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
	                        }
		}
		if ((alternativeNames.size()>1) && (alternativeNames.get(0).startsWith(strings[2])))
	                Collections.reverse(alternativeNames);
		return alternativeNames;
	}

	public static aa wrapContent(a content, byte[] message) {
		org.mozilla.jss.asn1.k octets = new org.mozilla.jss.asn1.k(message, 0);
		aa signedData = new aa();
		signedData.a(content);
		signedData.a(new org.mozilla.jss.d.c.d(new R(strings[15]), null));
		signedData.a(octets);
		return signedData;
	}

	public static a createSignerInfo(org.mozilla.jss.d.c.v cert, org.mozilla.jss.d.c.l algorithm,
			aa attributes) {
		a signerInfo = null;
		try {
			ar version = new ar(0L);

			Z z = new Z();
			if (attributes == null)
				attributes = new aa();
			z.a(attributes);

			aa s = new aa();
			s.a(new R(strings[29]));
			s.a(z);

			aa signatureValue = new aa();
			signatureValue.a(s);

			signerInfo = new a(version, algorithm, cert,
					signatureValue);
			return signerInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signerInfo;
	}

	public static a createEmptySignerInfo(org.mozilla.jss.d.c.v cert,
			org.mozilla.jss.d.c.l algorithm) {
		a signerInfo = null;
		try {
			ar version = new ar(0L);
			aa digests = new aa();
			Z z = new Z();
			z.a(digests);

			aa s = new aa();
			s.a(new R(strings[12]));
			s.a(z);

			aa signatureValue = new aa();
			signatureValue.a(s);

			signerInfo = new a(version, algorithm, cert,
					new aa());
		} catch (Exception e) {
			// on failure the result stays null
		}
		return signerInfo;
	}

	// converts JSS attributes to displayable presentation
	public static Properties toProperties(w info) throws Exception {
		Properties properties = new Properties();
		org.mozilla.jss.c.a attribute;
		Z attributes = info.h();

		for (int i = 0; i < attributes.a_4(); i++) {
			attribute = (org.mozilla.jss.c.a) attributes.a(i);
			org.mozilla.jss.asn1.j value = attribute.b().a(0);
			if (attribute.a_4().equals(new R(strings[7]))) {
				T
						realValue = (T) org.mozilla.jss.asn1.i.a(
								T.d(), org.mozilla.jss.asn1.i.a(value));
				properties.setProperty(MessageManager
						.getMessage(strings[13]), ByteUtils.toDisplayString(realValue
						.a_4()));
			} else if (attribute.a_4()
					.equals(new R(strings[25]))) {
				aj realValue2 = (aj) org.mozilla.jss.asn1.i.a(
						aj.a_5(), org.mozilla.jss.asn1.i.a(value));
				properties.setProperty(MessageManager
						.getMessage(strings[22]), CertUtils.toDisplayString(realValue2
						.a_4()));
			} else if (attribute.a_4()
					.equals(new R(strings[34]))) {
				o realValue3 = (o) org.mozilla.jss.asn1.i.a(
						o.c(), org.mozilla.jss.asn1.i.a(value));
				String text = MessageFormat.format(MessageManager
						.getMessage(strings[20]),
						realValue3.a_4().c(),
						realValue3.b().toString());
				properties.setProperty(MessageManager
						.getMessage(strings[26]), text);
			} else {
				properties.setProperty(attribute.a_4()
						.b(), ByteUtils.toDisplayString(org.mozilla.jss.asn1.i.a(value)));
			}
		}
		return properties;
	}

	public static org.mozilla.jss.d.a.a findSignerInfo(
			Z z, o issuer)
			throws CodedEngineException {
		for (int i = 0; i < z.a_4(); i++) {
			try {
				TaggedChoice choice = (TaggedChoice) z.a(
						i);
				if (choice.getKind() != 0)
					continue;
				org.mozilla.jss.d.a.a signerInfo = choice.getFirstValue();
				if (signerInfo.e().d().c()
						.equals(issuer.a_4().c())
						&& ByteUtils.areEqual(signerInfo.e().b()
								.toByteArray(), issuer.b()
								.toByteArray()))
					return signerInfo;
			} catch (InvalidBERException e) {
				throw new CodedEngineException(MessageManager
						.getMessage(strings[14]),
						1031);
			}
		}
		throw new CodedEngineException(MessageManager
				.getMessage(strings[11]),
				1032);
	}

	// prints digests of the message for each supported algorithm, optionally also in Base64
	public static void printDigests(byte[] message, boolean outputInBase64) {
		try {
			PublicProvider provider = new PublicProvider();

			byte[] hash1 = provider.hashMessage(message,
					SupportedDigestAlgorithm.SHA1);

			if (outputInBase64)
					System.out.println(strings[16] +
					provider.binToB64(hash1));
	
			System.out.println(strings[10] +
			ByteEncoder.encode(hash1));

			byte[] hash224 = provider.hashMessage(message,
				SupportedDigestAlgorithm.SHA224);
			if (outputInBase64)
				System.out.println(strings[33] +
					provider.binToB64(hash224));
			System.out.println(strings[35] +
				ByteEncoder.encode(hash224));

			byte[] hash256 = provider.hashMessage(message,
					SupportedDigestAlgorithm.SHA256);
			if (outputInBase64)
					System.out.println(strings[6] +
							provider.binToB64(hash256));
			System.out.println(strings[5] +
					ByteEncoder.encode(hash256));

			byte[] hash384 = provider.hashMessage(message,
				SupportedDigestAlgorithm.SHA384);
			if (outputInBase64)
				System.out.println(strings[30] +
					provider.binToB64(hash384));
			System.out.println(strings[31] +
				ByteEncoder.encode(hash384));

			byte[] hash512 = provider.hashMessage(message,
					SupportedDigestAlgorithm.SHA512);
			if (outputInBase64)
				System.out.println(strings[36] +
						provider.binToB64(hash512));
			System.out.println(strings[18] +
					ByteEncoder.encode(hash512));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void printCanonicalDigests(Node n, boolean outputInBase64) {
		try {
			System.out.println(strings[24]);
			printDigests(XmlSerializer.serializeNode(n), outputInBase64);

			String s = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_OMMIT_COMMENTS, n);

			System.out.println(strings[3]);
			printDigests(s.getBytes(strings[27]), outputInBase64);

			s = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_WITH_COMMENTS, n);
			System.out.println(strings[19]);
			printDigests(s.getBytes(strings[4]), outputInBase64);

			s = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS, n);
			System.out.println(strings[9]);
			printDigests(s.getBytes(strings[4]), outputInBase64);

			s = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N_EXC_WITH_COMMENTS, n);
			System.out.println(strings[21]);
			printDigests(s.getBytes(strings[4]), outputInBase64);

			s = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N11_OMMIT_COMMENTS, n);
			System.out.println(strings[1]);
			printDigests(s.getBytes(strings[4]), outputInBase64);

			s = XmlUtils.canonicalizeToString(
					CanonicalizationMethods.C14N11_WITH_COMMENTS, n);
			System.out.println(strings[28]);
			printDigests(s.getBytes(strings[4]), outputInBase64);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private static final String[] strings;

    // decodes the string table from two length-prefixed blobs, each XORed with its own key
    static {
        String[] decoded = new String[37];
        int i=0; String lines = "";
        int lineCount="".length(); int offset=18, position=-1, key=53;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = lines.substring(position, position+offset).toCharArray();
            for (int j=0;j<chars.length;j++)
                chars[j]^=(key^(j%7==0?121:j%7==1?6:j%7==2?96:j%7==3?46:j%7==4?17:j%7==5?74:16));
            decoded[i++] = new String(chars).intern();
            position+=offset;
            if (position<lineCount) { offset = lines.charAt(position); continue; }
            if (lastBlob) break;
            lines = ""; lineCount="".length(); offset=8; position=-1; key=48; lastBlob = true;
        }
        strings = decoded;
    }
}
