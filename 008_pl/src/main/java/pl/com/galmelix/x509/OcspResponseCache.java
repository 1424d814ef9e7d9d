/*
 * Caches OCSP revocation answers by responder URL and certificate serial. An entry is served only
 * while its earliest next-update time lies ahead and it was produced within the last 120 seconds.
 * store skips answers with no next-update time and then, once the map holds more than 100 entries,
 * sweeps out stale ones.
 */
package pl.com.galmelix.x509;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class OcspResponseCache {

    private ConcurrentHashMap<String, OCSPRevocationInfo> entries = new ConcurrentHashMap<>();

    public String buildKey(String url, Certificate certificate) {
        // URL "u" and serial 12 give the key "u_12".
        return url + "_" + certificate.getInfo().getSerialNumber().toString();
    }

    public void store(String cacheKey, OCSPRevocationInfo revocationInfo) {
        GeneralizedTime notAfter = revocationInfo.getMinNextUpdate();
        // Skipping these ensures fetch and the sweep can always dereference the next-update time.
        if (notAfter == null) return;
        entries.put(cacheKey, revocationInfo);
        evictExpired();
    }

    public OCSPRevocationInfo fetch(String cacheKey) {
        OCSPRevocationInfo ri = entries.get(cacheKey);
        if (ri == null) return null;

        // Entry must not be past its next update
        Date now = new Date();
        // A next-update time equal to now already counts as expired.
        if (!(ri.getMinNextUpdate().toDate().after(now))) return null;

        // and must have been produced after the cutoff
        Date recent = recentCutoff();
        if (!(ri.getProducedAt().toDate().after(recent))) {
            return null;
        }

        return ri;
    }

    private synchronized void evictExpired() {
        int currentSize = entries.size();
        // The sweep runs only when the map holds more than 100 entries.
        if (currentSize <= 100) return;

        Date now = new Date();
        Date recent = recentCutoff();

        for (Iterator<Map.Entry<String, OCSPRevocationInfo>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, OCSPRevocationInfo> entry = it.next();
            OCSPRevocationInfo ri = entry.getValue();
            if (!ri.getMinNextUpdate().toDate().before(now)) {
                // Still before next update: keep unless produced before the cutoff
                if (!ri.getProducedAt().toDate().before(recent)) {
                    continue;
                }
            }
            // The two-argument remove deletes only if the key still maps to this value, so a
            // concurrent store is kept.
            entries.remove(entry.getKey(), ri);
        }
    }

    private Date recentCutoff() {
        Calendar c = Calendar.getInstance();
        // The cutoff lies 120 seconds before now.
        c.add(Calendar.SECOND, -120);
        return c.getTime();
    }

}
