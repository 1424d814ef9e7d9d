/*
 * Builds ASN.1 identifier structures for certificates and CRLs from their digests, and checks the
 * signed attributes of a PKCS #7 signer against given bytes and a certificate. Each builder
 * encodes its input and hashes it with a new PublicProvider. The certificate builders pair that
 * digest with the issuer name and serial number, and a failed hash gives null. Attribute types are
 * matched against OIDs read from a string table that the static initializer fills once, at class
 * load. A static enabled flag is set true in that same initializer and is shared by both
 * verifiers; when it is false, each verifier decides from the first attribute alone.
 */
package pl.com.galmelix.signing;

import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.SignerInfoEntry;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.types.EnvelopeSequence;
import pl.com.galmelix.asn1.types.PairedSequence;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.encoding.NameStrings;
import pl.com.galmelix.encoding.VersionedRecord;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.common.utils.VerificationException;

public class SignatureHelper2 {
	/**
	 * Process-wide switch read by both verifiers; setEnabled changes it for every caller of this
	 * class, and the field is neither volatile nor guarded.
	 */
	private static boolean enabled;
	/**
	 * The verifiers index this table as OID text and message keys, so each index must match the
	 * order in which the initializer decodes its parts.
	 */
	private static final String[] strings;
	
	static {
		// Decodes the string table: two encoded blocks, each made of length-prefixed
		// parts (the first part is 26 chars long), XOR-ed with a per-block key.
		String[] decoded = new String[11];
		// Each decoded part fills the next of the eleven slots, in order across both blocks.
		int index = 0;
		String encoded = "";
		int len = encoded.length();
		setEnabled(true);
		char partLength = 26;
		int pos = -1;
		int key = 91;
		boolean lastBlock = false;
		while (true) {
			// After a part, pos points at that part's length char, so this increment steps past
			// it; the initial -1 makes the first part start at 0.
			pos++;
			char[] tools = encoded.substring(pos, pos + partLength).toCharArray();
			int to = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the part, and each char
				// is XOR-ed with the block key XOR that mask.
				switch (to % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 118;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 66;
						break;
				}
				tools[to] = (char) (tools[to] ^ (key ^ mask));
				to++;
			} while (to < tools.length);
			decoded[index++] = new String(tools).intern();
			// When text remains, the char at pos gives the length of the next part in the same
			// block.
			if ((pos += partLength) < len) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// The second block uses its own key, and lastBlock makes the loop stop once that block
			// is used up.
			encoded = "";
			len = encoded.length();
			partLength = 26;
			pos = -1;
			key = 50;
			lastBlock = true;
		}
		strings = decoded;
	}

	/**
	 * The issuer name goes in as choice tag 4 inside a one-element SEQUENCE and is paired with the
	 * serial number; the digest is SHA-1 over the DER encoding of the whole certificate. Only
	 * ProviderException is caught and yields null, while other exceptions reach the caller.
	 */
	static public EssCertId buildSignerInfo(org.mozilla.jss.pkix.cert.Certificate msg) {
		EssCertId info = null;
		try {
			ChoiceValue name = new ChoiceValue(4, msg.getInfo().getIssuer());
			SEQUENCE names = new SEQUENCE();
			names.addElement(name);
			
			PairSequence signerId = new PairSequence(names, msg.getInfo().getSerialNumber());
			
			PublicProvider provider = new PublicProvider();
			byte[] hash = provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(msg), SupportedDigestAlgorithm.SHA1);
			OCTET_STRING digest = new OCTET_STRING(hash);
			info = new EssCertId(digest, signerId);
		}
		catch (ProviderException e) {
			// a hashing failure yields null
		}
		return info;
	}
	
	/**
	 * Same structure as buildSignerInfo, but it hashes with SHA-256 and also carries an
	 * AlgorithmIdentifier built from the OID text in strings[6].
	 */
	static public SignerInfoEntry buildSignerInfoSha256(org.mozilla.jss.pkix.cert.Certificate msg) {
		SignerInfoEntry info = null;
		try {
			ChoiceValue name = new ChoiceValue(4, msg.getInfo().getIssuer());
			SEQUENCE names = new SEQUENCE();
			names.addElement(name);
			
			PairSequence signerId = new PairSequence(names, msg.getInfo().getSerialNumber());
			
			PublicProvider provider = new PublicProvider();
			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[6]));
			byte[] hash = provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(msg), SupportedDigestAlgorithm.SHA256);
			OCTET_STRING digest = new OCTET_STRING(hash);
			info = new SignerInfoEntry(algId, digest, signerId);
		}
		catch (ProviderException e) {
			// a hashing failure yields null
		}
		return info;
	}
	
	static public PairedSequence buildRevocationInfo(RevocationList crl) {
		PairedSequence ri = null;
		try {
			PublicProvider provider = new PublicProvider();
			// SHA-1 over the CRL's encoded form; the result has only this digest as its first
			// element and null as its second.
			byte[] ss = provider.hashMessage(crl.getEncoded(), SupportedDigestAlgorithm.SHA1);
			
			OCTET_STRING digest = new OCTET_STRING(ss);
			// The issuer parse, the thisUpdate time and the CRL number can each throw, and any
			// exception here is printed and makes the method return null.
			org.mozilla.jss.pkix.primitive.Name d = NameStrings.parse(crl.getIssuerDN().getName());
			UTCTime ccc = new UTCTime(crl.getThisUpdate());
			INTEGER ddd = new INTEGER(crl.getCrlNumber());
			new EnvelopeSequence(d, ccc, ddd);
			ri = new PairedSequence(new pl.com.galmelix.asn1.types.ChoiceValue(digest), null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ri;
	}
	
	
	/**
	 * Returns the Base64 text of the SHA-1 of the signer's encrypted digest; any exception,
	 * including from reading the digest, gives null.
	 */
	static public String hashToBase64(org.mozilla.jss.pkcs7.SignerInfo messagePart) {
		try {
			byte[] ii = messagePart.getEncryptedDigest();
			PublicProvider provider = new PublicProvider();
			byte[] ss = provider.hashMessage(ii, SupportedDigestAlgorithm.SHA1);
			return provider.binToB64(ss);
			
		}
		catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Returns null when every check passes. It returns a result with code 1007 when the digest
	 * attribute differs from signerCertificateEncoded, and 1008 when no attribute has the
	 * strings[4] type. The content timestamp and the commitment type are stored in ret only when
	 * ret is not null, and any throwable reaches the caller unchanged.
	 */
	static public VerificationResult verifySignerAttributes(SET attrsSet, VerifyingResultWrapper ret, byte[] signerCertificateEncoded, VerifyingProperties signingProps, CertificateInfoWrapperFactory wrapperFactory) throws VerificationException,NoSuchFieldException,EngineException {
		try {
			boolean messageDigestFound = false;
			int count = attrsSet.size();
			OBJECT_IDENTIFIER messageDigestOid = new OBJECT_IDENTIFIER(strings[4]);
			boolean enabledNow = isEnabled();
			for (int i = 0; i < count; i++) {
				org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute)attrsSet.elementAt(i);
				boolean isMessageDigest = attr.getType().equals(messageDigestOid);

				// when disabled, only the first attribute is looked at
				if(!enabledNow) {
					// The result carries an empty message and code 1 when the first attribute has
					// the strings[4] type, otherwise code 0.
					return new VerificationResult("", isMessageDigest ? 1 : 0);
				}

				if(isMessageDigest) {
					messageDigestFound = true;
					// Only the first value of the attribute is read, and further values are
					// ignored.
					org.mozilla.jss.asn1.ASN1Value attr1part = attr.getValues().elementAt(0);
					LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[1]), signingProps.getSignatureType()));

					// The value is encoded and decoded again to get an OCTET_STRING; if the value
					// is not an octet string, the decode fails and the error is rethrown.
					OCTET_STRING messageDigest = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), org.mozilla.jss.asn1.ASN1Util.encode(attr1part));

					// Passes only when both byte arrays have the same length and the same content.
					if(!ByteUtils.areEqual(signerCertificateEncoded, messageDigest.toByteArray())) {
						LogDispatcher.log(MessageManager.getMessage(strings[5]));
						return new VerificationResult(MessageManager.getMessage(strings[7]), 1007);
					} else {
						LogDispatcher.log(MessageManager.getMessage(strings[3]));
					}
				}
				else if(attr.getType().equals(new OBJECT_IDENTIFIER(strings[9]))) {
					// The timestamp is parsed against the local store even when ret is null, so a
					// parse failure still aborts the verification.
					TimeStampingResultWrapper timestamp = CertificateUtils.parseTimeStamp(org.mozilla.jss.asn1.ASN1Util.encode(attr.getValues().elementAt(0)), signingProps.getLocalStore(), wrapperFactory);
					if(ret != null) {
						ret.setContentTimeStampingWrapper(timestamp);
					}
				}
				else if(attr.getType().equals(new OBJECT_IDENTIFIER(strings[8]))) {

					byte[] attr2part = org.mozilla.jss.asn1.ASN1Util.encode(attr.getValues().elementAt(0));
					// Only the name OID of the decoded structure is used, and it is mapped to a
					// CommitmentType.
					OptionalPairSequence commitmentTypeInd = (OptionalPairSequence) org.mozilla.jss.asn1.ASN1Util.decode(OptionalPairSequence.getDecoder(), attr2part);
					OBJECT_IDENTIFIER identifier = commitmentTypeInd.getName();
					if(ret != null) {
						ret.setCommitmentType(CommitmentType.getFromOID(identifier));
					}
				}
			}

			// When the flag is off, this line is reached only for an empty set, which gives code
			// 0.
			if(!enabledNow) {
				return new VerificationResult("", 0);
			}

			if(!messageDigestFound) {
				return new VerificationResult(MessageManager.getMessage(strings[0]), 1008);
			}

			return null;
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	
	
	/**
	 * Returns true when every attribute of either signing-certificate type has at least one entry
	 * whose hash equals the certificate's digest. Attributes of other types are skipped, so an
	 * empty set also gives true.
	 */
	static public boolean verifyMessageDigest(SET attrsSet, org.mozilla.jss.pkix.cert.Certificate msg) throws IOException, ProviderException, InvalidBERException {
		try {
			boolean disabled = isDisabled();
			// When the flag is on, a null set passes with no checks.
			if(!disabled && attrsSet == null) {
				return true;
			}
			int count = attrsSet.size();
			PublicProvider pro = new PublicProvider();
			OBJECT_IDENTIFIER signingCertificateOid = new OBJECT_IDENTIFIER(strings[2]);
			OBJECT_IDENTIFIER signingCertificateV2Oid = new OBJECT_IDENTIFIER(strings[10]);

			for (int i = 0; i < count; i++) {

				org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute)attrsSet.elementAt(i);
				boolean isSigningCertificate = attr.getType().equals(signingCertificateOid);

				// when disabled, only the first attribute is looked at
				if(disabled) {
					// When the flag is off, no hashing happens and the answer is whether the first
					// attribute has the signingCertificateOid type.
					return isSigningCertificate;
				}

				if(isSigningCertificate) {
					byte[] sha1Digest = pro.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(msg), SupportedDigestAlgorithm.SHA1);
					boolean messageDigestVerified = false;

					org.mozilla.jss.asn1.ASN1Value attr1part = attr.getValues().elementAt(0);
					ItemList signerInfos = (ItemList)org.mozilla.jss.asn1.ASN1Util.decode(ItemList.getDecoder(), org.mozilla.jss.asn1.ASN1Util.encode(attr1part));
					EssCertId[] si = signerInfos.getElementArray();

					// The loop does not stop at the first match; one matching entry is enough to
					// set the flag.
					for (EssCertId certId : si) {
						boolean tmpverif = ByteUtils.areEqual(certId.getCertHash().toByteArray(), sha1Digest);
						if(tmpverif)
							messageDigestVerified = true;
					}
					if(!messageDigestVerified) {
						return false;
					}
				}
				else if(attr.getType().equals(signingCertificateV2Oid)) {
					org.mozilla.jss.asn1.ASN1Value attr2part = attr.getValues().elementAt(0);
					pl.com.galmelix.encoding.PairSequence attributes = (pl.com.galmelix.encoding.PairSequence)org.mozilla.jss.asn1.ASN1Util.decode(pl.com.galmelix.encoding.PairSequence.getDecoder(), org.mozilla.jss.asn1.ASN1Util.encode(attr2part));
					VersionedRecord[] si = attributes.getFirstItems();
					boolean messageDigestVerified = false;
					for (VersionedRecord signerInfoEntry : si) {
						// Each entry names its own digest algorithm, so the certificate is hashed
						// again for each entry. For example, one SHA-256 entry and one SHA-1 entry
						// give two separate hashes, each compared only with its own entry.
						SupportedDigestAlgorithm dig = SupportedDigestAlgorithm.fromOid(signerInfoEntry.getSubject().getOID());
						byte[] hash = pro.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(msg), dig);
						// The stored digest comes from getVersion, and its bytes must equal the
						// fresh hash exactly.
						boolean tmpverif = ByteUtils.areEqual(signerInfoEntry.getVersion().toByteArray(), hash);
						if(tmpverif)
							messageDigestVerified = true;
					}
					if(!messageDigestVerified) {
						return false;
					}
				}
			}
			return true;
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	
	/**
	 * Switches both verifiers between full checking and the first-attribute-only mode for the
	 * whole class.
	 */
	public static void setEnabled(boolean en) {
		enabled = en;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return !isEnabled();
	}

	// rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
		// The cast is erased at run time, so the original object is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(e), so the compiler
		// sees that branch end.
		throw (E) thrown;
	}

}
