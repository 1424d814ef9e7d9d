package pl.com.galmelix.i.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.c.c;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.ProgressLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;

/**
 * Kontrasygnuje podpisy w podanych plikach.
 */
public class Pkcs7Signer extends CmsSigner {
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
    w createCounterSignature(
            w origSigInfo) {

        w counterSignInfo = null;
        try {
            byte[] contentDigest = origSigInfo.l();
            counterSignInfo = createSignature(signingProperties.getPublicProvider().hashMessage(contentDigest,
                    signingProperties.getDigestAlgorithm()), null);

            // Je¿eli dodatkowe pole istnieje ju¿ w oryginalnej sygnaturze,
            // to doj¹cz do istniej¹cego ju¿ zbioru tylko now¹ wartoœæ,
            // w przeciwnym razie dodaj taki zbiór od pocz¹tku i zawieraj¹cy
            // ju¿ tylko tê now¹, nadmiarow¹ wartoœæ
            ac uAttrs = origSigInfo.m();
            boolean counterAppended = false;
            for (int i = 0; i < uAttrs.a_4(); i++) {
                org.mozilla.jss.c.a unsignedAttribute = (org.mozilla.jss.c.a) uAttrs.a(i);
                if (unsignedAttribute.a_4().equals(new T(messageKeys[3]))) {
                    unsignedAttribute.b().a(counterSignInfo);
                    counterAppended = true;
                }
            }
            if (!counterAppended) {
                ac set = new ac();
                set.a(counterSignInfo);
                uAttrs.a(new org.mozilla.jss.c.a(new T(messageKeys[1]), set));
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
    public void signStreams(ResourceSource src, ResourceBuffer dst,
            SigningProperties properties) throws PasswordException, Exception {
        ProgressLog.log(MessageManager.getMessage(messageKeys[6]));

        signingProperties = properties; // zapisz dane potrzebne do podpisywania

        c cmsSignedData = null;
        ProgressLog.log(MessageManager.getMessage(messageKeys[4]));
        InputStream fileContent = null;
        try {
            fileContent = DataReader.openStream(src);
            cmsSignedData = (c) org.mozilla.jss.asn1.i.a(
                    c.g(), fileContent);
        } finally {
            try {
                fileContent.close();
            } catch (Exception noEx) {
            }
        }

        u signedData = (u) cmsSignedData.d();

        ProgressLog.log(MessageManager.getMessage(messageKeys[5]));
        ProgressLog.log(MessageManager.getMessage(messageKeys[0]));

        w origSigInfo = findSignature(signedData,
                signingProperties.getCounterSignatureSigId());
        w counterSignInfo = createCounterSignature(origSigInfo);
        ac unsignedAttributes = signedData.e();

        unsignedAttributes.a(signingProperties.getKeyCertInfo().getCertDecoded());

        verifySignature(signedData, counterSignInfo);

        if (signingResult != null) // zapisz informacje o podpisie
            signingResult.setAttributes(pl.com.galmelix.codec.Asn1Decoder.decodeAttributes(
                    origSigInfo.h(), origSigInfo));

        c cmsSignedData2 = new c(
                signedData);

        beginStage(2);
        //
        // Zapisz wynik do wskazanego strumienia wyjœcia
        // (lub je¿eli takiego nie podano, to zapisz go do pliku tymczasowego,
        // a potem skopiuj do docelowego pliku podpisanego za pomoc¹
        // transportera danych)
        //
        if (dst.isBuffered()) {
            ProgressLog.log(MessageManager.getMessage(messageKeys[7]));
            OutputStream fileContentC = dst.getOutputStream();
            try {
                cmsSignedData2.a(fileContentC);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (dst.requiresTransfer()) {
                DataWriter.writeData(dst.getTarget(), dst.getBuffer());
            }
            fileContentC.close();
            String fileLength = ByteUtils.toDisplayString(dst.getTarget());
            Object[] arr = new Object[]{fileLength};
            String fileLog = MessageFormat.format(MessageManager.getMessage(messageKeys[2]), arr);
            ProgressLog.log(fileLog);
        } else {
            cmsSignedData2.a(dst.getOutputStream());
        }
        endStage(2);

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
        signStreams(new ResourceSource(inPathUri), new ResourceBuffer(outPathUri),
                properties);
    }

    private static final String[] messageKeys;
}
