/*
 * Groups OCSP entries by CA certificate record, creating an empty ArrayList on first lookup;
 * callers receive that same list and change it directly.
 */
package pl.com.galmelix.x509;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.localstore.OcspEntry;

public class OcspRevocationCache {
    private ConcurrentHashMap<CertificateRecord, List<OcspEntry>> entries = new ConcurrentHashMap<>();

    /**
     * Synchronized so that the check followed by put creates only one list per key.
     */
    public synchronized List<OcspEntry> getRevocationInfos(CertificateRecord caCert) {
        if (!entries.containsKey(caCert)) {
            entries.put(caCert, new ArrayList<OcspEntry>());
        }
        return entries.get(caCert);
    }

    public void addRevocationInfo(CertificateRecord caCert, OcspEntry revocationInfo) {
        getRevocationInfos(caCert).add(revocationInfo);
    }

    public void clear() {
        entries.clear();
    }
}
