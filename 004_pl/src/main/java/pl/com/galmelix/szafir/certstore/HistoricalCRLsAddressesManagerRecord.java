package pl.com.galmelix.szafir.certstore;

import java.util.Arrays;
import java.util.List;

/**
 * The CRL addresses a CA certificate (by its UID) had before, kept so that older CRLs can
 * still be fetched. The addresses are kept as an array, a type the record's XML reader allows.
 */
public class HistoricalCRLsAddressesManagerRecord {

    private String uid;
    private String[] historicalCRLsAddresses;

    public HistoricalCRLsAddressesManagerRecord(String uid, List<String> historicalCRLsAddresses) {
        this.uid = uid;
        // Copied to an array, so later changes to the given list do not reach the record. A null
        // list throws NullPointerException.
        this.historicalCRLsAddresses = historicalCRLsAddresses.toArray(new String[0]);
    }

    public String getUID() {
        return uid;
    }

    public List<String> getHistoricalCRLsAddresses() {
        // A fixed-size view backed by the array: set writes through, while add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(historicalCRLsAddresses);
    }
}
