package pl.com.galmelix.i.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;

/**
 * Kontrasygnuje podpisy w podanych plikach.
 */
public class Pkcs7Signer extends DocumentSigner {
    // odkodowanie kluczy komunikatów zapisanych w dwóch zakodowanych częściach
    static {
        String data = "";
        String[] buffer = new String[8];
        int count = 0;
        int offset = -1, dataLength = data.length();
        char chunkLength = (char) 24;
        int xorKey = 20;
        boolean lastPart = false;
        while (true) {
            String key = data.substring(++offset, offset + chunkLength);
            char[] chars = key.toCharArray();
            for (int i = 0, length = chars.length; length > 1 ? i < length : i <= 0; i++)
                chars[i] ^= (((i % 7 == 0) ? 39 : ((i % 7 == 1) ? 123 : ((i % 7 == 2) ? 89 : ((i % 7 == 3) ? 23
                        : ((i % 7 == 4) ? 15 : ((i % 7 == 5) ? 47 : 40)))))) ^ xorKey);
            String message = new String(chars).intern();
            buffer[count++] = message;
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
            } else if (lastPart) {
                break;
            } else {
                data = "";
                dataLength = data.length();
                chunkLength = (char) 17;
                offset = -1;
                xorKey = 9;
                lastPart = true;
            }
        }
        messageKeys = buffer;
    }

    /**
     * Wyznacza i zwraca kontrasygnaturê podpisu podanego jako parametr.
     * 
     * @param origSigInfo informacja o podpisie objêtym kontrasygnatur¹
     * @return obiekt {@code SignerInfo} zawieraj¹cy kontrasygnaturê lub
     *         {@code null}, je¿eli obliczanie kontrasygnatury siê nie powiod³o
     */
    SignerInfo createCounterSignature(
            SignerInfo origSigInfo) {

        SignerInfo counterSignInfo = null;
        try {
            byte[] contentDigest = origSigInfo.getEncryptedDigest();
            counterSignInfo = createSignature(signingProperties.getPublicProvider().hashMessage(contentDigest,
                    signingProperties.getDigestAlgorithm()), null);

            // Je¿eli dodatkowe pole istnieje ju¿ w oryginalnej sygnaturze,
            // to doj¹cz do istniej¹cego ju¿ zbioru tylko now¹ wartoœæ,
            // w przeciwnym razie dodaj taki zbiór od pocz¹tku i zawieraj¹cy
            // ju¿ tylko tê now¹, nadmiarow¹ wartoœæ
            SET uAttrs = origSigInfo.getUnauthenticatedAttributes();
            boolean counterAppended = false;
            for (int i = 0; i < uAttrs.size(); i++) {
                org.mozilla.jss.pkcs7.Attribute unsignedAttribute = (org.mozilla.jss.pkcs7.Attribute) uAttrs.elementAt(i);
                if (unsignedAttribute.getType().equals(new OBJECT_IDENTIFIER(messageKeys[3]))) {
                    unsignedAttribute.getValues().addElement(counterSignInfo);
                    counterAppended = true;
                }
            }
            if (!counterAppended) {
                SET set = new SET();
                set.addElement(counterSignInfo);
                uAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(messageKeys[1]), set));
            }
            return counterSignInfo;
        } catch (ProviderException noEx) {
        } catch (Exception noEx) {
        }
        return null;
    }

    /**
     * Podpisuje zawartoœæ strumieni przekazanych jako parametry.
     * 
     * @param src
     *            obiekt, z którego odczytywane bêd¹ dane do podpisania
     * @param dst
     *            obiekt, do którego nale¿y zapisaæ utworzony podpis
     * @param properties
     *            zbiór ustawieñ procesu podpisywania
     */
    public void signStreams(TransportSource src, UriTransport dst,
            SigningProperties properties) throws PasswordException, Exception {
        Log.log(MessageManager.getMessage(messageKeys[6]));

        signingProperties = properties; // zapisz dane potrzebne do podpisywania

        ContentInfo cmsSignedData = null;
        Log.log(MessageManager.getMessage(messageKeys[4]));
        InputStream fileContent = null;
        try {
            fileContent = DataReader.openStream(src);
            cmsSignedData = (ContentInfo) ContentInfo.getTemplate().decode(fileContent);
        } finally {
            try {
                fileContent.close();
            } catch (Exception noEx) {
            }
        }

        SignedData signedData = (SignedData) cmsSignedData.getInterpretedContent();

        Log.log(MessageManager.getMessage(messageKeys[5]));
        Log.log(MessageManager.getMessage(messageKeys[0]));

        SignerInfo origSigInfo = findSignerInfo(signedData,
                signingProperties.getCounterSignatureSigId());
        SignerInfo counterSignInfo = createCounterSignature(origSigInfo);
        SET unsignedAttributes = signedData.getCertificates();

        unsignedAttributes.addElement(signingProperties.getKeyCertInfo().getCertDecoded());

        processSignature(signedData, counterSignInfo);

        if (signingResult != null) // zapisz informacje o podpisie
            signingResult.setAttributes(CertificateUtils.getAttributes(
                    origSigInfo.getAuthenticatedAttributes()));

        ContentInfo cmsSignedData2 = new ContentInfo(
                signedData);

        notifyStart(2);
        //
        // Zapisz wynik do wskazanego strumienia wyjœcia
        // (lub je¿eli takiego nie podano, to zapisz go do pliku tymczasowego,
        // a potem skopiuj do docelowego pliku podpisanego za pomoc¹
        // transportera danych)
        //
        if (dst.hasUri()) {
            Log.log(MessageManager.getMessage(messageKeys[7]));
            OutputStream fileContentC = dst.openOutputStream();
            try {
                cmsSignedData2.encode(fileContentC);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (dst.isNetworkUri()) {
                DataWriter.writeData(dst.getUri(), dst.getContent());
            }
            fileContentC.close();
            String fileLength = ByteUtils.toDisplayString(dst.getUri());
            Object[] arr = new Object[]{fileLength};
            String fileLog = MessageFormat.format(MessageManager.getMessage(messageKeys[2]), arr);
            Log.log(fileLog);
        } else {
            cmsSignedData2.encode(dst.openOutputStream());
        }
        notifyEnd(2);

    }

    /**
     * Podpisuje zawartoœæ plików wskazanych przez parametry.
     * 
     * @param inPathUri
     *            lokalizacja pliku, z którego odczytywane bêd¹ dane do podpisania
     * @param outPathUri
     *            miejsce, do którego nale¿y zapisaæ utworzony podpis
     * @param properties
     *            zbiór ustawieñ procesu podpisywania
     */
    public void signFiles(URI inPathUri, URI outPathUri, SigningProperties properties)
            throws PasswordException, Exception {
        signStreams(new TransportSource(inPathUri), new UriTransport(outPathUri),
                properties);
    }

    private static final String[] messageKeys;
}
