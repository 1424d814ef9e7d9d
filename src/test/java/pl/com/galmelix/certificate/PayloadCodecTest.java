package pl.com.galmelix.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * The local store reads the revocation status of an OCSP response through these structures: the
 * revoked status ([1] RevokedInfo) gives the revocation time and reason. Input made by BouncyCastle.
 */
class PayloadCodecTest {

    private static byte[] revokedStatus(Date when, int reason) throws Exception {
        RevokedInfo info = new RevokedInfo(new ASN1GeneralizedTime(when), CRLReason.lookup(reason));
        return new DERTaggedObject(false, 1, info).getEncoded();
    }

    @Test
    void revokedStatusGivesTimeAndReason() throws Exception {
        Date when = new Date(1700000000000L);
        Payload2 status = (Payload2) Payload2.getCodec().decode(Tag.get(1L),
                new ByteArrayInputStream(revokedStatus(when, CRLReason.keyCompromise)));
        assertEquals(when.getTime() / 1000, status.getPayload().toDate().getTime() / 1000);
        assertEquals(CRLReason.keyCompromise, status.getHeader().getValue());
        assertEquals(Tag.get(1L), status.getTag());
    }

    @Test
    void otherStructureRefused() throws Exception {
        byte[] notRevoked = new DERTaggedObject(false, 1, new DERSequence(CRLReason.lookup(1))).getEncoded();
        assertThrows(InvalidBERException.class, () -> Payload2.getCodec().decode(Tag.get(1L),
                new ByteArrayInputStream(notRevoked)));
    }

    @Test
    void goodAndUnknownStatusesReadTheirOwnBytes() throws Exception {
        ASN1Template[][] pairs = {{ZeroTagValue.decoder(), NullValue.decoder()},
                {pl.com.galmelix.asn1.NullItem.getDecoder(), pl.com.galmelix.asn1.TrailerElement.getTemplate()},
                {pl.com.galmelix.cache.TagZeroItem.getDecoder(), pl.com.galmelix.cache.TagTwoItem.getDecoder()}};
        for (ASN1Template[] pair : pairs) {
            ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {(byte) 0x80, 0, (byte) 0x82, 0});
            pair[0].decode(Tag.get(0L), in);
            assertEquals(2, in.available());
            pair[1].decode(Tag.get(2L), in);
            assertEquals(0, in.available());
        }
    }
}
