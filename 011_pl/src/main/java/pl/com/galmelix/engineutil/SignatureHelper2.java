package pl.com.galmelix.engineutil;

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
import org.mozilla.jss.c.o;
import org.mozilla.jss.d.c.t;
import org.mozilla.jss.d.c.v;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.CertEntry;
import pl.com.galmelix.asn1.ConfigSource;
import pl.com.galmelix.asn1.SigningKey;
import pl.com.galmelix.crypto.common.utils.DateFormatter;
import pl.com.galmelix.crypto.common.utils.EncodingUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomConverter;
import pl.com.galmelix.xml.XmlCanonicalizer;

public class SignatureHelper2
{
	/**
	 * Collects the URI names of the access descriptions whose access method
	 * matches, provided the extension is of the expected kind.
	 */
	public static List<String> extractAccessUrls(org.mozilla.jss.d.a.f ci)
	{
		aa ASN1ANI = new aa();
		ASN1ANI.a(T.e());
		ASN1ANI.a(ConfigSource.getTemplate());
		ArrayList<String> accessUrls = new ArrayList<String>();
		if ((ci.a_4()).b().equals(strings[2]))
		{
			try
			{
				ad chain =
						(ad) new Z(ASN1ANI).a(
								new ByteArrayInputStream(ci
										.c()
										.a_4()));
				int totalCerts = chain.a_4();
				ConfigSource sycStuctSNI;
				ad nullfType;
				for (int j = 0; j < totalCerts; j++)
				{
					nullfType = (ad) chain.a(j);
					T root = (T) nullfType.a(0);
					if ((root != null) &&
							root.b().equalsIgnoreCase(strings[21]))
					{
						sycStuctSNI = (ConfigSource) nullfType.a(1);
						// tag 6 marks a URI name
						if (sycStuctSNI.getTag() == 6)
						{
							accessUrls.add(((org.mozilla.jss.asn1.w) sycStuctSNI
									.getValue()).toString());
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return accessUrls;
	}


	/**
	 * Collects the URI names of the access descriptions with the second
	 * access method, provided the extension is of the expected kind.
	 */
	public static List<String> extractSecondaryAccessUrls(org.mozilla.jss.d.a.f ci)
	{
		ArrayList<String> accessUrls = new ArrayList<String>();
		aa ASN1ANI = new aa();
		ASN1ANI.a(T.e());
		ASN1ANI.a(ConfigSource.getTemplate());
		if ((ci.a_4())
				.b()
				.equals(strings[16]))
		{
			try
			{
				ad chain =
						(ad) new Z(ASN1ANI).a(
								new ByteArrayInputStream(ci
										.c()
										.a_4()));
				int totalCerts = chain.a_4();
				ad sequance;
				ConfigSource sycStuctSNI;
				for (int i = 0; i < totalCerts; i++)
				{
					sequance = (ad) chain.a(i);
					T root = (T) sequance.a(0);
					if ((root != null) &&
							root.b().equalsIgnoreCase(strings[11]))
					{
						sycStuctSNI = (ConfigSource) sequance.a(1);
						if (sycStuctSNI.getTag() == 6)
						{
							accessUrls.add(((org.mozilla.jss.asn1.w) sycStuctSNI
									.getValue()).toString());
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return accessUrls;
	}

	/**
	 * Collects the URI names of the full names in the distribution points,
	 * provided the extension is of the expected kind.
	 */
	public static List<String> extractDistributionPointUrls(org.mozilla.jss.d.a.f ci)
	{
		boolean isBigend = ci.a_4().b().equals(strings[5]);
		ArrayList<String> certUrls = new ArrayList<String>();
		if (isBigend)
		{
			try
			{
				Z generalNames = new Z(ConfigSource.getTemplate());
				r pointName = new r();
				pointName.a(ai.a(0L), generalNames);
				pointName.a(ai.a(1L), new t());
				aa aia = new aa();
				aia.b(new L(new ai(0L), pointName));
				aia.b(new L(new ai(1L), org.mozilla.jss.asn1.e.d()));
				aia.b(new L(new ai(2L), org.mozilla.jss.asn1.e.d()));
				ad aiaSynxList =
						(ad) new Z(aia).a(new ByteArrayInputStream(ci
								.c()
								.a_4()));
				for (int i = 0; i < aiaSynxList.a_4(); i++)
				{
					q accsDescriptionData =
							(q) ((K) ((ad) aiaSynxList.a(i)).a(new ai(0L))).a_4();
					if (accsDescriptionData.a_3().a() == 0L)
					{
						ad usaBitString = (ad) accsDescriptionData.a_4();
						for (int g = 0; g < usaBitString.a_4(); g++)
						{
							ConfigSource sysStuctSNI = (ConfigSource) usaBitString.a(g);
							if (sysStuctSNI.getTag() == 6)
							{
								certUrls.add(((org.mozilla.jss.asn1.w) sysStuctSNI.getValue()).toString());
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (certUrls.size() > 1 && certUrls.get(0).startsWith(strings[31]))
		{
			Collections.reverse(certUrls);
		}
		return certUrls;
	}

	public static ad encodeContent(a si,
			byte[] bytes)
	{
		org.mozilla.jss.asn1.k content = new org.mozilla.jss.asn1.k(
				bytes,
				0);
		ad contentInfo = new ad();
		contentInfo.a(si);
		org.mozilla.jss.d.c.d algorithmId = new org.mozilla.jss.d.c.d(
				new T(strings[1]),
				null);
		contentInfo.a(algorithmId);
		contentInfo.a(content);
		return contentInfo;
	}

	public static ad encodeAlternativeContent(a si,
			byte[] bytes)
	{
		org.mozilla.jss.asn1.k content = new org.mozilla.jss.asn1.k(
				bytes,
				0);
		ad contentInfo = new ad();
		contentInfo.a(si);
		org.mozilla.jss.d.c.d algorithmId = new org.mozilla.jss.d.c.d(
				new T(strings[35]),
				null);
		contentInfo.a(algorithmId);
		contentInfo.a(content);
		return contentInfo;
	}

	public static a createSignerInfo(v signature,
			org.mozilla.jss.d.c.l issuerSN,
			ad certs)
	{
		a si = null;
		try
		{
			ay denumString = new ay(0L);
			ac unautedNumbers = new ac();
			if (certs == null)
			{
				certs = new ad();
			}
			unautedNumbers.a(certs);
			ad cinCinSi = new ad();
			cinCinSi.a(new T(strings[36]));
			cinCinSi.a(unautedNumbers);
			ad attributes = new ad();
			attributes.a(cinCinSi);
			si = new a(denumString,
					issuerSN,
					signature,
					attributes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return si;
	}

	public static a createEmptySignerInfo(v signature,
			org.mozilla.jss.d.c.l issuerSN)
	{
		a si = null;
		try
		{
			ay denumString = new ay(0L);
			ad cins = new ad();
			ac unautedNumbers = new ac();
			unautedNumbers.a(cins);
			ad cinCinSi = new ad();
			cinCinSi.a(new T(strings[36]));
			cinCinSi.a(unautedNumbers);
			ad attributes = new ad();
			attributes.a(cinCinSi);
			si = new a(denumString,
					issuerSN,
					signature,
					new ad());
		}
		catch (Exception e)
		{
		}
		return si;
	}

	public static a createSignerInfoWithKey(SigningKey keySelelct,
			org.mozilla.jss.d.c.l issuerSN,
			ad certs)
	{
		a si = null;
		try
		{
			ay denumString = new ay(0L);
			ac unautedNumbers = new ac();
			if (certs == null)
			{
				certs = new ad();
			}
			unautedNumbers.a(certs);
			ad cinCinSi = new ad();
			cinCinSi.a(new T(strings[20]));
			cinCinSi.a(unautedNumbers);
			ad attributes = new ad();
			attributes.a(cinCinSi);
			si = new a(denumString,
					issuerSN,
					keySelelct,
					attributes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return si;
	}

	/**
	 * Turns the attributes into displayable properties; unknown attributes are
	 * keyed by their identifier.
	 */
	public static Properties parseAttributes(org.mozilla.jss.c.w attrib) throws Exception
	{
		Properties retVal = new Properties();
		ac attributes = attrib.h();
		for (int k = 0; k < attributes.a_4(); k++)
		{
			org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) attributes.a(k);
			org.mozilla.jss.asn1.j attributeValue = attr.b().a(0);
			if (attr.a_4()
					.equals(new T(strings[10])))
			{
				V messageDgest =
						(V) org.mozilla.jss.asn1.i.a(V
								.d(),
								org.mozilla.jss.asn1.i
										.a(attributeValue));
				retVal.setProperty(MessageManager.getMessage(strings[27]),
						EncodingUtils.encode(messageDgest.a_4()));
			}
			else if (attr.a_4()
					.equals(new T(strings[0])))
			{
				an signingTime =
						(an) org.mozilla.jss.asn1.i.a(an
								.a_5(),
								org.mozilla.jss.asn1.i
										.a(attributeValue));
				retVal.setProperty(MessageManager.getMessage(strings[29]),
						DateFormatter.format(signingTime.a_4()));
			}
			else if (attr.a_4()
					.equals(new T(strings[24])))
			{
				o signingCertificateV2 =
						(o) org.mozilla.jss.asn1.i.a(o
								.c(),
								org.mozilla.jss.asn1.i
										.a(attributeValue));
				String issuerName = signingCertificateV2.a_4().d();
				String serialNo = signingCertificateV2.b().toString();
				retVal.setProperty(MessageManager.getMessage(strings[3]),
						MessageFormat.format(MessageManager.getMessage(strings[25]),
								issuerName,
								serialNo));
			}
			else
			{
				retVal.setProperty(attr.a_4().b(),
						EncodingUtils.encode(org.mozilla.jss.asn1.i
								.a(attributeValue)));
			}
		}
		return retVal;
	}

	/**
	 * Finds the certificate whose issuer and serial number match the given
	 * ones; only entries of type 0 are considered.
	 */
	public static org.mozilla.jss.d.a.a findMatchingCertificate(ac certs,
			o signInfo)
			throws EngineStateException
	{

		for (int i = 0; i < certs.a_4(); i++)
		{
			CertEntry cryptoCert = null;
			try
			{
				cryptoCert = (CertEntry) certs.a(i);
				if (cryptoCert.getType() != 0)
				{
					continue;
				}
				org.mozilla.jss.d.a.a cmsCert = cryptoCert.getCertificate();
				if (cmsCert.e()
						.d()
						.d()
						.equals(signInfo.a_4()
								.d()))
				{
					if (EncodingUtils.bytesEqual(cmsCert.e()
							.b()
							.toByteArray(),
							signInfo
									.b()
									.toByteArray()))
					{
						return cmsCert;
					}
				}
			}
			catch (InvalidBERException e)
			{
				throw new EngineStateException(MessageManager.getMessage(strings[12]),
						1031);
			}
		}
		throw new EngineStateException(MessageManager.getMessage(strings[13]),
				1032);
	}

	/**
	 * Prints the digests of the data to standard output, in Base64 when
	 * verbosity is set and in hex otherwise.
	 *
	 * @param data
	 * @param verbosity
	 */
	public static void printDigests(byte[] data,
			boolean verbosity)
	{
		try
		{
			PublicProvider p = new PublicProvider();
			byte[] digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA1);
			if (verbosity)
			{ System.out.println(strings[6] + p.binToB64(digest));}
			else
			{ System.out.println(strings[32] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA224);
			if (verbosity)
			{ System.out.println(strings[22] + p.binToB64(digest));}
			else
			{ System.out.println(strings[14] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA256);
			if (verbosity)
			{ System.out.println(strings[33] + p.binToB64(digest));}
			else
			{ System.out.println(strings[19] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA384);
			if (verbosity)
			{ System.out.println(strings[4] + p.binToB64(digest));}
			else
			{ System.out.println(strings[8] + ByteArrayUtil.toHexString(digest));}
			digest = p.hashMessage(data,
					SupportedDigestAlgorithm.SHA512);
			if (verbosity)
			{ System.out.println(strings[30] + p.binToB64(digest));}
			else
			{ System.out.println(strings[9] + ByteArrayUtil.toHexString(digest));}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Prints the digests of the node and of each of its canonical forms.
	 *
	 * @param node
	 * @param verbosity
	 */
	public static void printCanonicalForms(Node node,
			boolean verbosity)
	{
		try
		{
			System.out.println(strings[17]);
			byte[] canntcalizedBinary = DomConverter.toBytes(node);
			printDigests(canntcalizedBinary,
					verbosity);
			String canonicalRep =
					XmlCanonicalizer
							.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS,
									node);
			System.out.println(strings[7]);
			printDigests(canonicalRep.getBytes(strings[28]),
					verbosity);
			canonicalRep =
					XmlCanonicalizer
							.canonicalize(CanonicalizationMethods.C14N_WITH_COMMENTS,
									node);
			System.out.println(strings[18]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlCanonicalizer
							.canonicalize(CanonicalizationMethods.C14N_EXC_OMMIT_COMMENTS,
									node);
			System.out.println(strings[23]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlCanonicalizer
							.canonicalize(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS,
									node);
			System.out.println(strings[26]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlCanonicalizer
							.canonicalize(CanonicalizationMethods.C14N11_OMMIT_COMMENTS,
									node);
			System.out.println(strings[15]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
			canonicalRep =
					XmlCanonicalizer
							.canonicalize(CanonicalizationMethods.C14N11_WITH_COMMENTS,
									node);
			System.out.println(strings[34]);
			printDigests(canonicalRep.getBytes(strings[37]),
					verbosity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static final String[] strings;

	static
	{
		String[] decoded = new String[38];
		int count = 0;
		// two pools of length-prefixed entries, each unmasked with its own key
		String pool = "";
		int poolLength = "".length();
		int entryLength = 20;
		int key = 47;
		boolean lastPool = false;
		int pos = -1;
		while (true)
		{
			pos++;
			char[] chars = pool.substring(pos, pos + entryLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 115;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += entryLength;
			if (pos < poolLength)
			{
				entryLength = pool.charAt(pos);
				continue;
			}
			if (lastPool)
			{
				break;
			}
			pool = "";
			poolLength = "".length();
			entryLength = 21;
			key = 119;
			lastPool = true;
			pos = -1;
		}
		strings = decoded;
	}
}
