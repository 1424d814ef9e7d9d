package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

class SupportedAlgorithmsTest {

	@Test
	void digestAlgorithmsAreFoundByOidUriAndName() throws Exception {
		// The SHA-256 OID must map both ways, from the OID to the enum and back.
		OBJECT_IDENTIFIER sha256 = new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1");
		assertEquals(SupportedDigestAlgorithm.SHA256, SupportedDigestAlgorithm.fromOid(sha256));
		assertEquals(sha256, SupportedDigestAlgorithm.SHA256.getOid());
		// fromName accepts names with or without a hyphen, in any case, and also the XML-DSig
		// digest URI.
		assertEquals(SupportedDigestAlgorithm.SHA1, SupportedDigestAlgorithm.fromUri("http://www.w3.org/2000/09/xmldsig#sha1"));
		assertEquals(SupportedDigestAlgorithm.SHA512, SupportedDigestAlgorithm.fromName("SHA512"));
		assertEquals(SupportedDigestAlgorithm.SHA384, SupportedDigestAlgorithm.fromName("sha-384"));
		assertEquals(SupportedDigestAlgorithm.SHA224, SupportedDigestAlgorithm.fromName("http://www.w3.org/2001/04/xmldsig-more#sha224"));
		// Unknown OIDs and URIs give null rather than throwing.
		assertNull(SupportedDigestAlgorithm.fromOid(new OBJECT_IDENTIFIER("1.2.3.4")));
		assertNull(SupportedDigestAlgorithm.fromUri("urn:none"));
		// Each declared digest length must equal what the JCA reports, for example 32 bytes for
		// SHA256. RIPEMD160 is skipped because the JDK's own providers offer no such digest.
		for (SupportedDigestAlgorithm algorithm : SupportedDigestAlgorithm.values())
			if (algorithm != SupportedDigestAlgorithm.RIPEMD160)
				assertEquals(SupportedDigestAlgorithm.getDigestLength(algorithm),
						MessageDigest.getInstance(algorithm.toString()).getDigestLength(), algorithm.name());
	}

	@Test
	void signatureAlgorithmsComeFromIdentifiersOrKeyAndDigest() {
		// An identifier that names both the digest and the key resolves alone.
		AlgorithmIdentifier sha256WithRsa = new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"));
		assertEquals(SupportedSignatureAlgorithm.SHA2_256withRSA, SupportedSignatureAlgorithm.fromAlgorithm(sha256WithRsa));
		// Plain rsaEncryption names no digest, so it resolves only when the digest is passed in.
		AlgorithmIdentifier rsa = new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"));
		assertNull(SupportedSignatureAlgorithm.fromAlgorithm(rsa));
		assertEquals(SupportedSignatureAlgorithm.SHA2_512withRSA,
				SupportedSignatureAlgorithm.fromAlgorithm(rsa, SupportedDigestAlgorithm.SHA512));
		// getFromCombination pairs a key OID, here id-ecPublicKey, with a digest OID.
		assertEquals(SupportedSignatureAlgorithm.SHA2_384withECDSA, SupportedSignatureAlgorithm.getFromCombination(
				new OBJECT_IDENTIFIER("1.2.840.10045.2.1"), SupportedDigestAlgorithm.SHA384.getOid()));
		assertEquals("SHA256withRSA", SupportedSignatureAlgorithm.forDigestAlgorithm(SupportedDigestAlgorithm.SHA256).toString());
	}

	@Test
	void signatureMethodUrisFollowKeyAndDigest() {
		// RSA with SHA-1 keeps the 2000/09 namespace, while SHA-2 forms use xmldsig-more and DSA
		// with SHA-256 uses xmldsig11. URIs map back to their enums, and an unknown URI gives
		// null.
		assertEquals("http://www.w3.org/2000/09/xmldsig#rsa-sha1", SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(SupportedDigestAlgorithm.SHA1));
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(SupportedDigestAlgorithm.SHA256));
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(SupportedDigestAlgorithm.SHA512));
		assertEquals("http://www.w3.org/2009/xmldsig11#dsa-sha256", SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(SupportedDigestAlgorithm.SHA256));
		assertEquals(SupportedSignatureAlgorithm.SHA2_256withRSA,
				SupportedSignatureAlgorithm.getFromXMLDSIGConstant("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"));
		assertEquals(SupportedSignatureAlgorithm.SHA1withECDSA,
				SupportedSignatureAlgorithm.getFromXMLDSIGConstant("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"));
		assertNull(SupportedSignatureAlgorithm.getFromXMLDSIGConstant("urn:none"));
	}

	@Test
	void commitmentTypesAndCanonicalizationComeFromTheirIdentifiers() {
		// An unknown commitment URI gives NOT_SET, not null, and NOT_SET has no OID. An unknown
		// canonicalization gives null.
		assertEquals(CommitmentType.PROOF_OF_APPROVAL, CommitmentType.getFromOID(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.6.5")));
		assertEquals(CommitmentType.PROOF_OF_ORIGIN, CommitmentType.getFromURI("http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin"));
		assertEquals(CommitmentType.NOT_SET, CommitmentType.getFromURI("urn:other"));
		assertNull(CommitmentType.NOT_SET.getOID());
		assertEquals(CanonicalizationMethods.C14N_EXC_WITH_COMMENTS,
				CanonicalizationMethods.fromAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#WithComments"));
		assertNull(CanonicalizationMethods.fromAlgorithm("urn:none"));
	}
}
