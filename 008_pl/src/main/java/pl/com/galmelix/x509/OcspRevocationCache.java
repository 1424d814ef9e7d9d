package pl.com.galmelix.x509;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.OCSPRevocationInfo;

public class OcspRevocationCache {
    private ConcurrentHashMap<CACert, List<OCSPRevocationInfo>> entries = new ConcurrentHashMap<>();

    public synchronized List<OCSPRevocationInfo> getRevocationInfos(CACert caCert) {
        if (!entries.containsKey(caCert)) {
            entries.put(caCert, new ArrayList<OCSPRevocationInfo>());
        }
        return entries.get(caCert);
    }

    public void addRevocationInfo(CACert caCert, OCSPRevocationInfo revocationInfo) {
        getRevocationInfos(caCert).add(revocationInfo);
    }

    public void clear() {
        entries.clear();
    }
}
