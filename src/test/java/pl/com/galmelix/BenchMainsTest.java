package pl.com.galmelix;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenProvider;
import pl.com.galmelix.digitalsignature.HiddenTables;

/**
 * The SDK parts' test-bench mains that no job test starts: each is started as its part ships it,
 * with no arguments, and stops where the first class with a hidden string table loads (its own, or
 * the ASN.1 or transport class it reads with).
 */
class BenchMainsTest {

    /**
     * Each row holds a main class and the class whose hidden table it is expected to stop at; they
     * differ where the main first reads with another class.
     */
    @ParameterizedTest
    @CsvSource({
        // 001
        "pl.com.galmelix.asn1.AuthorityKeyIdExtension, pl.com.galmelix.asn1.TaggedChoice2",
        "pl.com.galmelix.asn1.TaggedChoice2, pl.com.galmelix.asn1.TaggedChoice2",
        // 003
        "pl.com.galmelix.crypto.provider.hardware.KeyGenMain, pl.com.galmelix.crypto.provider.hardware.KeyGenMain",
        // 004
        "pl.com.galmelix.asn1.CrlTbsSequence, pl.com.galmelix.asn1.GeneralNameChoice",
        "pl.com.galmelix.asn1.CertificateChoice, pl.com.galmelix.asn1.cert2.Record",
        "pl.com.galmelix.crypto.common.utils.FileRewriter, pl.com.galmelix.crypto.common.utils.FileRewriter",
        "pl.com.galmelix.asn1.cert2.Record, pl.com.galmelix.asn1.cert2.Record",
        "pl.com.galmelix.stream.ResourceCache, pl.com.galmelix.stream.ResourceCache",
        // 006
        "pl.com.galmelix.codec.CertTool, pl.com.galmelix.codec.CertTool",
        "pl.com.galmelix.codec.ChoiceValue, pl.com.galmelix.codec.ChoiceValue",
        "pl.com.galmelix.codec.TaggedChoice2, pl.com.galmelix.asn1.cert2.Record",
        "pl.com.galmelix.crypto.applet.ReportGenerator, pl.com.galmelix.crypto.applet.ReportGenerator",
        "pl.com.galmelix.digitalsignature.dialog.CertificateInfoDialog, pl.com.galmelix.digitalsignature.dialog.CertificateInfoDialog",
        "pl.com.galmelix.digitalsignature.dialog.ProgressDialog2, pl.com.galmelix.digitalsignature.dialog.ProgressDialog2",
        "pl.galmelix.sdkloader.hash.SignatureStore, pl.galmelix.sdkloader.hash.SignatureStore",
        "pl.galmelix.sdkloader.hash.DigestUtils, pl.galmelix.sdkloader.hash.DigestUtils",
        // 007
        "pl.com.galmelix.a.message.SignedMessage, pl.com.galmelix.a.message.SignedMessage",
        "pl.com.galmelix.cert.builder.CertificateBuilder, pl.com.galmelix.cert.builder.CertificateBuilder",
        "pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2, pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider2",
        "pl.com.galmelix.keys.TimeStampClient, pl.com.galmelix.keys.TimeStampClient",
        // 008
        "pl.com.galmelix.asn1.signing.CertificateSigner, pl.com.galmelix.asn1.signing.CertificateSigner",
        "pl.com.galmelix.x509.TimeStampClient, pl.com.galmelix.x509.TimeStampClient",
        // 009
        "pl.com.galmelix.asn1.tagged.Envelope, pl.com.galmelix.asn1.tagged.Envelope",
        "pl.com.galmelix.signing.request.RequestGenerator, pl.com.galmelix.signing.request.RequestGenerator",
        // 010
        "pl.com.galmelix.asn1.CertRevocationList, pl.com.galmelix.asn1.CertRevocationList",
        "pl.com.galmelix.asn1.XmlSection, pl.com.galmelix.asn1.XmlSection",
        "pl.com.galmelix.cert.signing.CertSigner, pl.com.galmelix.cert.signing.CertSigner",
        "pl.com.galmelix.crl.TimeStampClient, pl.com.galmelix.crl.TimeStampClient",
        // 011
        "pl.com.galmelix.crypto.settings.ProviderSettings, pl.com.galmelix.crypto.settings.ProviderSettings",
        "pl.com.galmelix.encoding.TaggedValue, pl.com.galmelix.envelope.Envelope",
        "pl.com.galmelix.a.d.signing.CertificateSigner, pl.com.galmelix.a.d.signing.CertificateSigner",
        "pl.com.galmelix.certrequest.CertRequestBuilder, pl.com.galmelix.certrequest.CertRequestBuilder",
        // 017
        "pl.com.galmelix.cert.RevocationList, pl.com.galmelix.cert.RevocationList",
        "pl.com.galmelix.crypto.common.utils.FileUtils, pl.com.galmelix.crypto.common.utils.FileUtils",
        // 019
        "pl.com.galmelix.asn1.WrappedCrl, pl.com.galmelix.transport.DataReader",
        // 028
        "pl.com.galmelix.crypto.common.utils.CryptoFileUtils, pl.com.galmelix.crypto.common.utils.CryptoFileUtils",
    })
    void benchMainStopsAtTheFirstHiddenTable(String main, String table) {
        // start rethrows what the main itself threw, so the check sees that rather than the
        // reflection wrapper.
        HiddenTables.assertStopsAt(table, () -> start(main));
    }

    // 028's token-scan bench reads the module path and the property it reports with from its emptied
    // table: it stops asking for a property with an empty name
    @Test
    void tokenScanBenchStopsAtItsEmptiedModulePath() {
        assertThrows(IllegalArgumentException.class, () -> Pkcs11TokenProvider.main(new String[0]));
    }

    private static void start(String main) throws Throwable {
        // Class.forName initialises the class, so a table read in static initialisation already
        // fails here, unwrapped by InvocationTargetException.
        Method method = Class.forName(main).getMethod("main", String[].class);
        try {
            // The cast passes the empty array as the single argument; without it, varargs would
            // spread it into no arguments and invoke would refuse the call.
            method.invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException e) {
            // Unwraps the main's own exception.
            throw e.getCause();
        }
    }
}
