package pl.com.galmelix.asn1.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.Req;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * 019's OCSP structures through the real JSS: the request a revocation check sends (read back by
 * BouncyCastle) and the response envelope whose status and body type it reads first.
 */
class OcspMessagesTest {

    private static final OBJECT_IDENTIFIER SHA1 = new OBJECT_IDENTIFIER("1.3.14.3.2.26");

    @Test
    void requestForOneCertificateIsAnOcspRequest() throws Exception {
        // Real SHA-1 digests give the 20-byte hashes a CertID normally holds; their input text
        // does not matter.
        byte[] nameHash = MessageDigest.getInstance("SHA-1").digest("CN=Issuer".getBytes());
        byte[] keyHash = MessageDigest.getInstance("SHA-1").digest("key".getBytes());
        // Arguments run algorithm, issuer-name hash, issuer-key hash, serial, matching the CertID
        // getters checked below.
        RevokedEntry certId = new RevokedEntry(new AlgorithmIdentifier(SHA1, new NULL()),
                new OCTET_STRING(nameHash), new OCTET_STRING(keyHash), new INTEGER(42));
        // The request list starts as an empty SEQUENCE; addToBody appends the one request holding
        // the CertID.
        Message tbs = new Message(new SEQUENCE());
        tbs.addToBody(new Attribute(certId));
        tbs.setExtensions(new SEQUENCE());

        // The bytes go straight to BouncyCastle's OCSPReq, so any structural mismatch shows up as
        // a parse failure there.
        OCSPReq request = new OCSPReq(ASN1Util.encode(new ExtendedEntry(tbs)));

        Req[] list = request.getRequestList();
        assertEquals(1, list.length);
        assertEquals(BigInteger.valueOf(42), list[0].getCertID().getSerialNumber());
        assertEquals(SHA1.toDottedString(), list[0].getCertID().getHashAlgOID().getId());
        assertArrayEquals(nameHash, list[0].getCertID().getIssuerNameHash());
        assertArrayEquals(keyHash, list[0].getCertID().getIssuerKeyHash());
    }

    @Test
    void responseStatusAndBodyType() throws Exception {
        // An arbitrary two-byte body; only that it passes through unchanged is checked.
        byte[] body = {4, 0};
        byte[] ok = new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL),
                new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, new DEROctetString(body))).getEncoded();
        ExtendedList response = (ExtendedList) ASN1Util.decode(ExtendedList.getCodec(), ok);
        // Status values follow the OCSPResponseStatus enumeration: SUCCESSFUL is 0, UNAUTHORIZED
        // is 6.
        assertEquals(0, response.getList().getValue());
        assertEquals(OCSPObjectIdentifiers.id_pkix_ocsp_basic.getId(), response.getExtra().getName().toDottedString());
        assertArrayEquals(body, response.getExtra().getValue().toByteArray());

        // A refused response has no response bytes at all, so getExtra must return null instead of
        // failing.
        byte[] refused = new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.UNAUTHORIZED), null).getEncoded();
        ExtendedList unauthorized = (ExtendedList) ASN1Util.decode(ExtendedList.getCodec(), refused);
        assertEquals(6, unauthorized.getList().getValue());
        assertNull(unauthorized.getExtra());
    }
}
