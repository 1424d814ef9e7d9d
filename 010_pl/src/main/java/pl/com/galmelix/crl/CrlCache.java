/*
 * Fetches certificate revocation lists by URL and keeps the parsed lists in an in-memory cache
 * held by the single instance. getCrl checks its arguments, takes a per-URL lock object from a
 * shared map, and under that lock either returns the cached list or downloads, parses and stores
 * it, logging each step. Behaviour depends on EngineCodeException.getMode(): with mode zero the
 * cache is bypassed and no instance or lock object is created. Log message keys come from the
 * strings array built in the static initializer.
 */
package pl.com.galmelix.crl;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CertRevocationList;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.cert.EngineCodeException;
import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.SimpleCache;

public class CrlCache {
    private static CrlCache instance;

    // cache na listy CRL:
    private SimpleCache cache = new SimpleCache(100, 900000L);
    // cache na locki:
    private final Map<String, Long> locks = new TreeMap<String, Long>();

    private static final String[] strings;

    static {
        // odszyfrowanie napisów: dwa bloki, w każdym fragmenty poprzedzone swoją długością
        int[] mask = {68, 33, 42, 38, 57, 48, 81};
        String[] decoded = new String[8];
        int count = 0;
        String block = "";
        int blockLength = "".length();
        int chunkLength = 17;
        int key = 91;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the block key combined with a mask entry, and the
                // mask repeats every seven positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blockLength) {
                chunkLength = block.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                block = "";
                blockLength = "".length();
                chunkLength = 10;
                key = 55;
                lastBlock = true;
                pos = -1;
            }
        }
        strings = decoded;
    }

    private CrlCache() {

    }

    public static synchronized CrlCache getInstance() {
        // A new instance is created only when the mode is nonzero, so with mode zero this returns
        // whatever instance already exists.
        if (EngineCodeException.getMode() != 0) {
            if (instance == null) {
                instance = new CrlCache();
            }
        }
        return instance;
    }

    /**
     * Funkcja zwraca listę CRL. Jeżeli lista nie znajduje się w cache, zostaje pobrana w
     * tym momencie.
     *
     * @param url adres CRLa
     * @param cert certyfikat, używany w logach
     * @return lista CRL
     * @throws TransportException błąd pobrania listy CRL
     * @throws URISyntaxException jak wyżej
     * @throws CRLException jak wyżej
     * @throws CertificateException jak wyżej
     * @throws InvalidBERException jak wyżej
     */
    public CertRevocationList getCrl(String url, CertificateRecord cert) throws TransportException, URISyntaxException, CRLException, CertificateException, InvalidBERException {
        // The URL is checked before it is used as a key in the lock map and the cache; the
        // certificate must be present because its subject name appears in the log messages below.
        ParameterValidator.assertNotEmpty(strings[5], url);
        int mode = EngineCodeException.getMode();
        ParameterValidator.assertNotNull(strings[4], cert);  // potrzebne do logów
        Long crlUrlLock;
        // The lookup and insert run under one lock because TreeMap is not thread-safe, and so that
        // two threads never create different lock objects for the same URL.
        synchronized (locks) {
            crlUrlLock = locks.get(url);
            if (mode != 0 && crlUrlLock == null) {
                // A new object is needed here because Long.valueOf(0) returns a shared cached
                // instance, which would make every URL use the same lock.
                crlUrlLock = new Long(0);
                locks.put(url, crlUrlLock);
            }
        }
        // The per-URL lock covers both the cache check and the download, so a second caller for
        // the same URL waits and then finds the list already cached instead of downloading it
        // again.
        synchronized (crlUrlLock) {
            CertRevocationList crl = (CertRevocationList) cache.get(url);
            // With mode zero the list is downloaded and parsed on every call, even when a cached
            // copy exists.
            if (mode == 0 || crl == null) {
                if (mode != 0) {
                    LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_START,
                            SDKEventMessages.getMessage(LogEvent.READ_CRL_START.name())
                                    + strings[2] + url);
                }
                byte[] data = DataReader.readData(new URI(url));
                LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_END,
                        SDKEventMessages.getMessage(LogEvent.READ_CRL_END.name())
                                + strings[7] + url);
                LogDispatcher.log(MessageFormat.format(
                        MessageManager.getMessage(strings[3]),
                        cert.getRequest().getInfo().getSubject().getRFC1485(), url));
                LogDispatcher.log(MessageManager.getMessage(strings[6]));
                // If parsing throws, the put below is skipped, so a bad download is never cached
                // and the next call tries again.
                crl = CertRevocationList.parse(data);
                LogDispatcher.log(MessageManager.getMessage(strings[0]));
                cache.put(url, crl);
                if (mode == 0) {
                    LogDispatcher.log(MessageFormat.format(
                            MessageManager.getMessage(strings[1]),
                            cert.getRequest().getInfo().getSubject().getRFC1485(), url));
                }
            } else {
                // On a cache hit only this single message is logged and no network access takes
                // place.
                LogDispatcher.log(MessageFormat.format(
                        MessageManager.getMessage(strings[1]),
                        cert.getRequest().getInfo().getSubject().getRFC1485(), url));
            }
            return crl;
        }
    }
}
