package pl.com.galmelix.codec;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.PairSequence;

/**
 * 006's signers put the signing certificate's hash and issuer serial into a signed attribute as
 * RecordValue (hash algorithm, hash, issuer and serial). Its default algorithm's OID is a hidden
 * string, so the job stops when RecordValue loads (the issuer serial, 004's PairSequence, would stop
 * at GeneralNameChoice's hidden table next).
 */
class RecordValueTest {

    @Test
    void aCertificateIdStopsAtTheHiddenAlgorithmName() {
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1"));
        // The assertion names RecordValue, so the stop must come from its own class and not from
        // the PairSequence built with an empty SEQUENCE and serial 7.
        assertStopsAt(RecordValue.class.getName(), () -> new RecordValue(sha256,
                new OCTET_STRING(new byte[32]), new PairSequence(new SEQUENCE(), new INTEGER(7))));
    }
}
