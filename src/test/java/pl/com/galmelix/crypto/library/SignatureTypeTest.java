package pl.com.galmelix.crypto.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SignatureTypeTest {

	@Test
	void formatsAreFoundByTheNamesTheTaskListsWrite() {
		// Lookup ignores case and accepts an underscore for a hyphen. An unknown name or null
		// gives null, not an exception.
		assertEquals(SignatureType.XAdES_BES, SignatureType.getFromName("XAdES-BES"));
		assertEquals(SignatureType.PKCS7_T, SignatureType.getFromName("PKCS#7-T"));
		assertEquals(SignatureType.PAdES_LTV_REFRESH, SignatureType.getFromName("PAdES-LTV-REFRESH"));
		assertEquals(SignatureType.ASICS_CADES_BES, SignatureType.getFromName("ASIC-S-CAdES-BES"));
		assertEquals(SignatureType.CAdES_BES, SignatureType.getFromName("cades-bes"));
		assertEquals(SignatureType.XAdES_T, SignatureType.getFromName("XAdES_T"));
		assertEquals("XAdES-A", SignatureType.XAdES_A.toString());
		assertNull(SignatureType.getFromName("XAdES-Q"));
		assertNull(SignatureType.getFromName(null));
	}

	@Test
	void extendingStaysWithinTheFamilyAndGoesUp() {
		// isParentThan holds only for a strictly higher form of the same family; equal, lower,
		// other-family and null all give false.
		assertTrue(SignatureType.XAdES_A.isParentThan(SignatureType.XAdES_T));
		assertFalse(SignatureType.XAdES_T.isParentThan(SignatureType.XAdES_T));
		assertFalse(SignatureType.XAdES_BES.isParentThan(SignatureType.XAdES_T));
		assertFalse(SignatureType.PAdES_T.isParentThan(SignatureType.XAdES_BES));
		// PKCS#7 and CAdES count as one family here.
		assertTrue(SignatureType.PKCS7_C.isParentThan(SignatureType.CAdES_T));
		assertFalse(SignatureType.PKCS7_T.isParentThan(null));
	}

	@Test
	void predicatesSortTheFormats() {
		assertTrue(SignatureType.XAdES_T.hasTimestamp());
		assertTrue(SignatureType.PAdES_LTV.hasTimestamp());
		assertFalse(SignatureType.PKCS7.hasTimestamp());
		assertTrue(SignatureType.XAdES_A.isArchivalForm());
		assertFalse(SignatureType.XAdES_XL.isArchivalForm());
		assertTrue(SignatureType.CAdES_T.isPKCS7());
		assertFalse(SignatureType.TIMESTAMP_P7.isPKCS7());
		// Family does not follow the name: the EPO and ASiC-S XAdES forms are not isXAdES, and
		// TIMESTAMP_P7 is not isPKCS7.
		assertTrue(SignatureType.EPO_XAdES_BES.isEnveloped());
		assertFalse(SignatureType.EPO_XAdES_BES.isXAdES());
		assertTrue(SignatureType.ASICS_XADES_T.isASICSXAdES());
		assertFalse(SignatureType.ASICS_XADES_T.isXAdES());
		assertTrue(SignatureType.PAdES_BES.isPADES());
		assertTrue(SignatureType.SMIME_T.isSMIME());
		assertTrue(SignatureType.XMLDSIG.isXMLDSIG());
		assertTrue(SignatureType.getFromName("RSA-SHA256").isRSASHA256());
		// RSA-SHA256 is found by name and is isRSASHA256, but it is not isRSASignature.
		assertFalse(SignatureType.RSA_SHA256.isRSASignature());
		assertFalse(SignatureType.RSA.isPKCS7());
	}
}
