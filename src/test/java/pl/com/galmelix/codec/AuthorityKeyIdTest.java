package pl.com.galmelix.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;

/** The codec's authority key identifier (what ChoiceValue's dump tool reads from a certificate). */
class AuthorityKeyIdTest {

    @Test
    void keyIdAndSerialDecodeAndEncodeBack() throws Exception {
        // This has a key identifier and serial 77 but no issuer names, so the item list stays null
        // after decoding.
        byte[] der = new AuthorityKeyIdentifier(new byte[] {1, 2, 3, 4}, null, BigInteger.valueOf(77))
                .getEncoded();

        AuthorityKeyId aki = (AuthorityKeyId) ASN1Util.decode(AuthorityKeyId.getTemplate(), der);

        assertArrayEquals(new byte[] {1, 2, 3, 4}, aki.getHeaderValue().toByteArray());
        assertNull(aki.getItemList());
        assertEquals(77, aki.getExtraValue().intValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        aki.encode(out);
        // The re-encoded bytes must equal BouncyCastle's encoding.
        assertArrayEquals(der, out.toByteArray());
    }

    @Test
    void issuerNamesStopAtChoiceValuesHiddenStrings() throws Exception {
        GeneralNames issuer = new GeneralNames(new GeneralName(new X500Name("CN=Test CA")));
        byte[] der = new AuthorityKeyIdentifier(new byte[] {9}, issuer, BigInteger.ONE).getEncoded();

        // LinkageError covers both ExceptionInInitializerError on the first load and
        // NoClassDefFoundError on later ones, so the test passes in any run order.
        assertThrows(LinkageError.class,
                () -> ASN1Util.decode(AuthorityKeyId.getTemplate(), der));
    }
}
