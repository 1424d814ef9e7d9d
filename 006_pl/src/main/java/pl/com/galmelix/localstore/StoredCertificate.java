package pl.com.galmelix.localstore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.codec.CertificateFilter;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.trust.TslInfoWrapper;
import pl.com.galmelix.trust.TspServiceProviderWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class StoredCertificate implements Comparable<StoredCertificate> {

	public static final String xmlPrefix;
	

	private static String certTag;
	private static String idTag;
	private static String listTag;
	private static String keyTag;

	private org.mozilla.jss.pkix.cert.Certificate certificate = null;
	private byte[] encoded = null;
	private byte[] rawBytes = null;
	private String alias = "";
	private String displayName = "";
	private boolean enabled=false;
	private CertPathInfo chain=null;
	private OcspEntry subjectInfo=null;
	private String location=null;
	private Pair checkState=Pair.NOT_CHECKED;
	private TspServiceProviderWrapper tslCert;

	private TslInfoWrapper extra;

	public boolean isCaCertTrusted() {
		
			int mode=LocalStore.getMode();
			org.mozilla.jss.pkix.cert.Certificate cert=this.getCertificate();
			if(mode!=0) {
				if(CertificateFilter.matches(cert)) {
					boolean b=Settings2.isQuiet();
					if (mode==0) {
						return b;
					}
					if (b) {
						return false;
					}
				}
				cert=this.getCertificate();
			}
			if (cert!=null) {
				if(mode!=0) {
					// the trusted list is consulted once, the result is kept in checkState
					if(checkState==Pair.NOT_CHECKED&&Settings2.isEnabled()) {
						TspServiceProviderWrapper t=LocalStore.isCaCertOnTSL(this);
						if(t!=null) {
							this.checkState=Pair.YES;
							tslCert=t;
						}
					}
					return checkState==Pair.YES;
				}
				return checkState==Pair.NOT_CHECKED;
			}
			return checkState==Pair.YES; 

	}
	
	public void setCheckState(Pair value) {
		this.checkState=value;
	}

	public StoredCertificate() {
	}

	public TspServiceProviderWrapper getTslCert() {
		return tslCert;
	}

	public void setTslCert(TspServiceProviderWrapper value) {
		this.tslCert=value;
	}

	public TslInfoWrapper getExtra() {
		return extra;
	}

	public void setExtra(TslInfoWrapper value) {
		this.extra=value;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String value) {
		this.location=value;
	}
	
	public OcspEntry getSubjectInfo() {
		return subjectInfo;
	}

	public void setSubjectInfo(OcspEntry ec) {
		this.subjectInfo=ec;
	}

	public CertPathInfo getChain() {
		return chain;
	}

	public void setChain(CertPathInfo chain) {
		this.chain=chain;
	}
	
	public OcspSource getDetails() {
		if (LocalStore.getCheckValue()!=0) {
			return subjectInfo;
		}
		if(chain==null) {
			return subjectInfo;
		} 
		return chain;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public void setEncoded(byte[] encoded) {
		this.encoded=encoded;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias=alias;
	}

	public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
		this.certificate=certificate;
	}

	public byte[] getRawBytes() {
		return rawBytes;
	}

	public void setRawBytes(byte[] bytes) {
		this.rawBytes=bytes;
	}

	
	public static byte[] extractKeyId(org.mozilla.jss.pkix.cert.CertificateInfo cert1) throws EngineException {
		int v = LocalStore.getCheckValue();
		org.mozilla.jss.pkix.cert.Extension se = cert1
		.getExtension(new OBJECT_IDENTIFIER(strings[9]));
		org.mozilla.jss.asn1.ASN1Value subjKey = se;
		if (v == 0) {
			if (se == null) {
				// without the extension the identifier is a SHA-1 hash
				byte[] keyBits= cert1.getSubjectPublicKeyInfo().getSubjectPublicKey()
				.getBits();
				PublicProvider c = new PublicProvider();
				byte[] hash=c
				.hashMessage(keyBits,
						SupportedDigestAlgorithm.SHA1);
				return hash;
			}
			subjKey = org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), se
					.getExtnValue().toByteArray());
		}
		return ((OCTET_STRING) subjKey).toByteArray();
	}

	public static StoredCertificate fromBytes(final byte[] binData, final OcspEntry subjInfo) throws EngineException {
		StoredCertificate entry=new StoredCertificate();
		entry.setCertificate((org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.pkix.cert.Certificate.getTemplate(), binData));
			entry.setEncoded(binData);
			entry.setAlias(entry.getCertificate().getInfo()
					.getSubject().getRFC1485());
			entry.setDisplayName(entry.getCertificate()
					.getInfo().getSubject().d());
			entry.setSubjectInfo(subjInfo);
			entry.setRawBytes(extractKeyId(entry
					.getCertificate().getInfo()));
		return entry;
	}

	public static StoredCertificate fromBytesWithChain(final byte[] binData, final CertPathInfo chain) throws EngineException {
		StoredCertificate se = new StoredCertificate();
			se.setCertificate((org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.pkix.cert.Certificate.getTemplate(), binData));
			se.setEncoded(binData);
			try {
				se.setAlias(se.getCertificate().getInfo()
						.getSubject().getRFC1485());
				se.setDisplayName(se.getCertificate()
						.getInfo().getSubject().d());
			} catch (Exception e) {
				
			}
			se.setChain(chain);
			se.setRawBytes(extractKeyId(se
					.getCertificate().getInfo()));
		return se;
	}

	public static StoredCertificate fromBytesFull(byte[] binData, CertPathInfo chain, OcspEntry subjInfo) throws EngineException {
		try {
			StoredCertificate cw = fromBytesWithChain(binData, chain);
			cw.setSubjectInfo(subjInfo);
			return cw;

		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(e.getMessage(), e);
		}
	}

	public static StoredCertificate fromCertificateWithChain(org.mozilla.jss.pkix.cert.Certificate cert, CertPathInfo trust) throws EngineException {
		StoredCertificate se = fromCertificate(cert);
		se.setChain(trust);
		return se;
	}

	public static StoredCertificate fromCertificateWithInfo(org.mozilla.jss.pkix.cert.Certificate cert, OcspEntry subjInfo) throws EngineException {
		StoredCertificate se = fromCertificate(cert);
		se.setSubjectInfo(subjInfo);
		StoredCertificate result = se;
		return result;
	}

	public static StoredCertificate fromCertificate(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
		
		StoredCertificate cw = new StoredCertificate();
		cw.setCertificate(cert);

		byte[] der = org.mozilla.jss.asn1.ASN1Util.encode(cert);
		cw.setEncoded(der);

		String certAlias = cw.getCertificate().getInfo().getSubject().getRFC1485();
		cw.setAlias(certAlias);

		String name = cw
		.getCertificate().getInfo().getSubject().d();
		cw.setDisplayName(name);

		byte[] keyId = extractKeyId(cw
		.getCertificate().getInfo());
		cw.setRawBytes(keyId);

		return cw;
	}

	public byte[] encodeToXml(String encoding, boolean full, int certNr) throws EngineException {

		String encoded;
		PublicProvider helper = new PublicProvider();
		XmlWriter encoder = new XmlWriter("", encoding);
		int v = LocalStore.getCheckValue();

		encoder.writeIndentedText(strings[4], true);
		if (v == 0) {
			if (full) {
				encoder.writeWrapped(buildEntryXml(certNr));
			}
			encoder.writeIndentedText(certTag, false);
			encoded = helper.binToB64(this.encoded);
			encoder.writeEscaped(encoded);
			encoder.writeElement(certTag);
			encoder.writeIndentedText(idTag, false);
			String elementName=chain.getName();
			encoder.writeEscaped(elementName);
			encoder.writeElement(idTag);
			if (this.subjectInfo != null) {
				encoder.writeIndentedText(keyTag, false);
				String url=this.subjectInfo.getUrl();
				encoder.writeEscaped(url);
				encoder.writeElement(keyTag);
			}
			encoder.writeElement(strings[11]);
		}
		byte[] it = encoder.toByteArray();
		if (XmlNodeBase.getTag() != null) {
			LocalStore.setMode(++v);
		}
		return it;
	}

	public static StoredCertificate parseXml(Node root) throws XmlException, EngineException {
		PublicProvider helper = new PublicProvider();

		String id = "";
		ArrayList<String> list = new ArrayList<String>();
		OcspEntry key = null;
		byte[] binaryValue = null;
		String indirectValue = null;
		
		int v = LocalStore.getCheckValue();
		
		NodeList l = root.getChildNodes();
		String lName;
		for (int i = 0; i < l.getLength(); i++) {
			lName = l.item(i).getLocalName();
			boolean isKey;
			if (v == 0) {
				if (lName == null) {
					Node node = l.item(i);
					// a comment node holds the entry's location
					if (node.getNodeType() == Node.COMMENT_NODE) {
						node = l.item(i);
						indirectValue = node.getTextContent();
					}
					continue;
				}
				lName = l.item(i).getLocalName();
				if (lName.equals(certTag)) {
					binaryValue = helper.b64ToBin(
							DomSerializer.identity(
									l.item(i).getChildNodes().item(0)
											.getNodeValue()));
				}
				if (l.item(i).getLocalName().equals(idTag)) {
					String idValue = DomSerializer.identity(
							l.item(i).getChildNodes().item(0).getNodeValue());
							id = idValue;
				}
				if (l.item(i).getLocalName().equals(listTag)) {
					String listValue = DomSerializer.identity(
							l.item(i).getChildNodes().item(0).getNodeValue());
					list.add(listValue);
				}
				Node current = l.item(i);
				isKey = current.getLocalName().equals(keyTag);
			} else {
				isKey = lName.equals(certTag);
			}
			if (isKey) {
				Node valueNode = l.item(i)
						.getChildNodes().item(0);
						String rawValue=valueNode
						.getNodeValue();
						String keyValue=DomSerializer.identity(rawValue);
				key = new OcspEntry(keyValue);
			}
			if (v != 0) {
				break;
			}
		}
		
		StoredCertificate entry=fromBytesFull(binaryValue, new CertPathInfo(id,
				list), key);
		if (indirectValue!=null) {
			entry.setLocation(indirectValue);
		}
		StoredCertificate result= entry;
		return result;
		
	}

	public String getDigestHex() throws NoSuchAlgorithmException {
		
		String algorithm = strings[3];
		MessageDigest digest = MessageDigest
				.getInstance(algorithm);
		byte[] hash = digest.digest(encoded);
		return ByteArrayUtil.toHexString(hash);
	}

	
	public String getFingerprint() {
		try {
			String algorithm=strings[16];
			MessageDigest digest = MessageDigest
					.getInstance(algorithm);
			byte[] d = digest.digest(certificate
					.c());
			return ByteArrayUtil.toHexString(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result= null;
		return result;
	}

	public String describeSerial() throws InvalidBERException {
		String description = String.format(
				strings[13],
				certificate.getInfo().getSubject()
						.h().toString(),
				certificate.getInfo().getSerialNumber()
						.toString(16));
		return description;
	}

	private String buildEntryXml(int i) {

		
		StringBuilder sb = new StringBuilder();

		StringBuilder header = new StringBuilder();
		
		sb.append(header.append(strings[10]
				).append(i).append(strings[8]
						).toString());
		sb.append(strings[12]);
		try {
			String subjectText=certificate.getInfo().getSubject().j("");
			sb.append(subjectText);
		} catch (Exception e) {
		}
		sb.append(strings[18]);
		try {
			String issuerText = certificate.getInfo().getIssuer().j("");
			sb.append(issuerText);
		} catch (Exception e) {
		}
		sb.append(strings[0]);
		try {
			String serialHex = certificate.getInfo().getSerialNumber().toString(16);
			sb.append(serialHex);
		} catch (Exception e) {
		}
		sb.append(strings[6]);
		try {
			String v = String.format(strings[7], certificate.getInfo().getNotBefore());
			sb.append(v);
			sb.append(strings[2]
					+ String.format(strings[15], certificate.getInfo().getNotAfter()));
		} catch (Exception e) {
			
		}

		return sb.toString();
	}

	@Override
	public int compareTo(StoredCertificate arg0) {
		return this.alias.compareTo(arg0.alias);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


	private static final String[] strings;

	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int index = -1;
		int seed = 104;
		boolean lastPart = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			// every chunk is xor-masked with the seed and a seven-step key
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 104;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000f';
			index = -1;
			seed = 37;
		}
		strings = decoded;
		xmlPrefix = strings[11];
		certTag = strings[17];
		idTag = strings[5];
		listTag = strings[14];
		keyTag = strings[1];
	}
}
