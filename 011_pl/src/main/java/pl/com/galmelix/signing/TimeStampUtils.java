/*
 * Builds and checks the signed-attribute structures that identify certificates and revocation
 * lists in signatures and time stamps. The builder methods hash a DER-encoded certificate or
 * revocation list through a PublicProvider and wrap the hash with issuer and serial data. On
 * failure they return null rather than throw. verifyAttributes and hasMatchingDigest walk an
 * attribute SET, match each attribute type against OIDs from the decoded string table, and compare
 * embedded hashes with computed ones. Both read DocumentSigner.getMode() first, and a non-zero
 * mode makes them answer from the first attribute alone.
 */
package pl.com.galmelix.signing;

import pl.com.galmelix.encoding.NameStrings;

import java.io.IOException;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;

import pl.com.galmelix.certificate.EngineCodeException;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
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
import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.encoding.ElementGroup;
import pl.com.galmelix.asn1.OptionalPairSequence;
import pl.com.galmelix.asn1.ItemList;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.encoding.VersionedRecord;
import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.asn1.types.EnvelopeSequence;
import pl.com.galmelix.asn1.types.PairedSequence;

public class TimeStampUtils {

	/**
	 * Filled once by the static initializer. Indices 0, 2, 3, 4 and 8 are read as OID strings and
	 * the rest as MessageManager keys.
	 */
	private static final String[] strings;

	// decodes the string table: two encoded blocks, each split into length-prefixed parts
	static {
		String[] values = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 26;
		int position = -1;
		int key = 19;
		boolean secondBlock = false;

		while(true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;

			do {
				int mask;
				// The mask cycles with period 7 over the index within a part and is XORed with the
				// block key. For example, index 9 gives 9 % 7 = 2 and mask 40, so in the first
				// block that character is XORed with 19 ^ 40 = 59, and in the second block with 49
				// ^ 40 = 25.
				switch(index % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 31;
				}

				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);

			// Parts are stored in the order they are decoded, so the first block fills the lowest
			// indices.
			values[count++] = (new String(chars)).intern();
			position += partLength;
			if(position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}

			if(secondBlock) {
				break;
			}

			// Restarts the same part loop on the second block with key 49, appending after the
			// first block's entries.
			data = "";
			dataLength = data.length();
			partLength = 26;
			position = -1;
			key = 49;
			secondBlock = true;
		}

		strings = values;
	}

	/**
	 * Hashes the whole DER encoding of the certificate with SHA-1 and pairs the hash with the
	 * issuer, wrapped by AlgorithmId in a one-element SEQUENCE, and the certificate's serial
	 * number. Returns null if hashing throws ProviderException.
	 */
	public static EssCertId buildSha1Request(org.mozilla.jss.pkix.cert.Certificate tss) {
		EssCertId digest = null;

		try {
			AlgorithmId e = new AlgorithmId(4, tss.getInfo().getIssuer());
			SEQUENCE algorithms = new SEQUENCE();
			algorithms.addElement(e);
			pl.com.galmelix.asn1.PairSequence info = new pl.com.galmelix.asn1.PairSequence(algorithms, tss.getInfo().getSerialNumber());
			PublicProvider provider = new PublicProvider();
			OCTET_STRING hash = new OCTET_STRING(provider.hashMessage(ASN1Util.encode(tss), SupportedDigestAlgorithm.SHA1));
			digest = new EssCertId(hash, info);
		} catch (ProviderException ex) {
			;
		}

		return digest;
	}

	/**
	 * Works like buildSha1Request, but with a caller-chosen digest whose OID is stored in the
	 * record. hasMatchingDigest reads that OID back from each record to pick the hash to
	 * recompute.
	 */
	public static VersionedRecord buildDigestRequest(org.mozilla.jss.pkix.cert.Certificate tss, SupportedDigestAlgorithm algorithm) {
		VersionedRecord req = null;

		try {
			AlgorithmId e = new AlgorithmId(4, tss.getInfo().getIssuer());
			SEQUENCE algorithms = new SEQUENCE();
			algorithms.addElement(e);
			ElementGroup info = new ElementGroup(algorithms, tss.getInfo().getSerialNumber());
			PublicProvider provider = new PublicProvider();
			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorid = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid());
			OCTET_STRING hash = new OCTET_STRING(provider.hashMessage(ASN1Util.encode(tss), algorithm));
			req = new VersionedRecord(algorid, hash, info);
		} catch (ProviderException ex) {
			;
		}

		return req;
	}

	/**
	 * Only the SHA-1 hash of the list's encoding goes into the result, as a ChoiceValue paired
	 * with null. Any exception is printed and yields null.
	 */
	public static PairedSequence buildCrlId(RevocationList issuer) {
		PairedSequence id = null;

		try {
			PublicProvider provider = new PublicProvider();
			OCTET_STRING issuerHash = new OCTET_STRING(provider.hashMessage(issuer.getEncoded(), SupportedDigestAlgorithm.SHA1));
			org.mozilla.jss.pkix.primitive.Name name = NameStrings.parse(issuer.getIssuerDN().getName());
			UTCTime thisUpdate = new UTCTime(issuer.getThisUpdate());
			INTEGER serialNumber = new INTEGER(issuer.getCrlNumber());
			EnvelopeSequence wrapper = new EnvelopeSequence(name, thisUpdate, serialNumber);
			ChoiceValue choice = new ChoiceValue(issuerHash);
			id = new PairedSequence(choice, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return id;
	}

	/**
	 * Base64 of the SHA-1 of the signer's encrypted digest bytes. Any exception gives null.
	 */
	public static String computeBase64Sha1(org.mozilla.jss.pkcs7.SignerInfo attributeData) {
		try {
			byte[] encoded = attributeData.getEncryptedDigest();
			PublicProvider provider = new PublicProvider();
			return provider.binToB64(provider.hashMessage(encoded, SupportedDigestAlgorithm.SHA1));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null on success. A message-digest attribute that differs from digest2merge returns
	 * code 1007 at once. A content time-stamp attribute is parsed against the local store, and a
	 * commitment-type attribute is decoded; each is stored on message only when message is not
	 * null. If no message-digest attribute is seen, the result is code 1008. Only the first value
	 * of each attribute is read.
	 */
	public static VerificationResult verifyAttributes(SET attributes, VerifyingResultWrapper message, byte[] digest2merge, VerifyingProperties sprops, CertificateInfoWrapperFactory cryptoFactory) throws EngineCodeException, NoSuchFieldException, EngineException {
		try {
			int mode = DocumentSigner.getMode();
			boolean found = false;
			int size = attributes.size();
			OBJECT_IDENTIFIER messageDigestOID = new OBJECT_IDENTIFIER(strings[2]);

			// a non-zero mode only reports whether the first attribute is the message digest
			if(mode != 0) {
				int code = 0;
				if(size > 0) {
					org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute)attributes.elementAt(0);
					code = attr.getType().equals(messageDigestOID) ? 1 : 0;
				}

				// Code 1 means the first attribute is the message digest. Code 0 covers any other
				// type and also an empty set.
				return new VerificationResult("", code);
			}

			for(int i = 0; i < size; i++) {
				org.mozilla.jss.pkcs7.Attribute attr = (org.mozilla.jss.pkcs7.Attribute)attributes.elementAt(i);
				if(attr.getType().equals(messageDigestOID)) {
					found = true;
					ASN1Value messageDigestSet = attr.getValues().elementAt(0);
					Log.log(MessageFormat.format(MessageManager.getMessage(strings[6]), new Object[]{sprops.getSignatureType()}));
					// Re-encodes the attribute value and decodes it as an OCTET_STRING so the raw
					// digest bytes can be compared.
					OCTET_STRING messageDigest = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(messageDigestSet));
					if(!ByteUtils.areEqual(digest2merge, messageDigest.toByteArray())) {
						Log.log(MessageManager.getMessage(strings[5]));
						String errMsg = MessageManager.getMessage(strings[9]);
						return new VerificationResult(errMsg, 1007);
					}

					Log.log(MessageManager.getMessage(strings[7]));
				} else if(attr.getType().equals(new OBJECT_IDENTIFIER(strings[8]))) {
					TimeStampingResultWrapper twrapper = CertificateUtils.parseTimeStamp(ASN1Util.encode(attr.getValues().elementAt(0)), sprops.getLocalStore(), cryptoFactory);
					if(message != null) {
						message.setContentTimeStampingWrapper(twrapper);
					}
				} else if(attr.getType().equals(new OBJECT_IDENTIFIER(strings[4]))) {
					byte[] decoder = ASN1Util.encode(attr.getValues().elementAt(0));
					OptionalPairSequence commitmentTypeIndication = (OptionalPairSequence)ASN1Util.decode(OptionalPairSequence.getDecoder(), decoder);
					OBJECT_IDENTIFIER commitmentTypeOID = commitmentTypeIndication.getName();
					if(message != null) {
						message.setCommitmentType(CommitmentType.getFromOID(commitmentTypeOID));
					}
				}
			}

			// The loop continues after the first match, so every message-digest attribute present
			// must equal digest2merge.
			if(found) {
				return null;
			}

			String errMsg = MessageManager.getMessage(strings[1]);
			return new VerificationResult(errMsg, 1008);
		} catch(Throwable thrown) {
			// sneakyThrow rethrows the original Throwable unwrapped, so checked exceptions reach
			// callers unchanged.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Passes only if every strings[3] attribute holds an ESS identifier whose SHA-1 equals the
	 * content's SHA-1, and every strings[0] attribute holds a record whose hash matches under that
	 * record's own algorithm. Other attribute types are ignored, and an empty set gives true.
	 */
	public static boolean hasMatchingDigest(SET attrs, org.mozilla.jss.pkix.cert.Certificate content) throws IOException, ProviderException, InvalidBERException {
		try {
			int mode = DocumentSigner.getMode();
			// In mode 0, a null set counts as nothing to check.
			if(mode == 0 && attrs == null) {
				return true;
			}

			int size = attrs.size();
			PublicProvider provider = new PublicProvider();
			OBJECT_IDENTIFIER tsGen = new OBJECT_IDENTIFIER(strings[3]);
			OBJECT_IDENTIFIER tstInfo = new OBJECT_IDENTIFIER(strings[0]);

			for(int j = 0; j < size; ++j) {
				org.mozilla.jss.pkcs7.Attribute attribute = (org.mozilla.jss.pkcs7.Attribute)attrs.elementAt(j);
				boolean is = attribute.getType().equals(tsGen);
				// a non-zero mode only reports whether the first attribute matches
				if(mode != 0) {
					return is;
				}

				if(is) {
					// Computed once per matching attribute, because only SHA-1 identifiers are
					// compared in this branch.
					byte[] dig = provider.hashMessage(ASN1Util.encode(content), SupportedDigestAlgorithm.SHA1);
					boolean or = false;
					ASN1Value valContent = attribute.getValues().elementAt(0);
					ItemList attrSet = (ItemList)ASN1Util.decode(ItemList.getDecoder(), ASN1Util.encode(valContent));
					EssCertId[] digestInfos = attrSet.getElementArray();

					// One matching identifier is enough. With three identifiers where only the
					// second equals dig, or becomes true and the attribute passes.
					for(int e = 0; e < digestInfos.length; ++e) {
						EssCertId digest = digestInfos[e];
						boolean b = ByteUtils.areEqual(digest.getCertHash().toByteArray(), dig);
						if(b) {
							or = true;
						}
					}

					if(!or) {
						return false;
					}
				} else if(attribute.getType().equals(tstInfo)) {
					ASN1Value valContent1 = attribute.getValues().elementAt(0);
					PairSequence attrSet = (PairSequence)ASN1Util.decode(PairSequence.getDecoder(), ASN1Util.encode(valContent1));
					VersionedRecord[] digestInfos1 = attrSet.getFirstItems();
					boolean matched = false;

					for(int p = 0; p < digestInfos1.length; ++p) {
						VersionedRecord digest1 = digestInfos1[p];
						// Each record is rehashed with the algorithm named by its own OID, so
						// records using different digests can sit in one attribute.
						SupportedDigestAlgorithm digestAl = SupportedDigestAlgorithm.fromOid(digest1.getSubject().getOID());
						byte[] msdg = provider.hashMessage(ASN1Util.encode(content), digestAl);
						boolean kk = ByteUtils.areEqual(digest1.getVersion().toByteArray(), msdg);
						if(kk) {
							matched = true;
						}
					}

					if(!matched) {
						return false;
					}
				}
			}

			// Reached when no attribute failed, including an empty set in any mode.
			return true;
		} catch(Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * E is inferred as an unchecked type at each call site, so no throws clause is needed, and the
	 * cast is erased at runtime, so the original exception is thrown as is. The RuntimeException
	 * return type lets callers write throw sneakyThrow(...). The method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		throw (E)thrown;
	}
}
