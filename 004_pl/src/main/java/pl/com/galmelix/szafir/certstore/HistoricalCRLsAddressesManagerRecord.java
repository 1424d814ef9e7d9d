package pl.com.galmelix.szafir.certstore;

import java.util.ArrayList;
import java.util.List;

/**
 * The CRL addresses a CA certificate (by its UID) had before, kept so that older CRLs can
 * still be fetched.
 */
public class HistoricalCRLsAddressesManagerRecord {

    private String uid;
    private List<String> historicalCRLsAddresses = new ArrayList<String>();

    public HistoricalCRLsAddressesManagerRecord(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public List<String> getHistoricalCRLsAddresses() {
        return historicalCRLsAddresses;
    }
}
