package pl.com.galmelix.timestamp;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;

/**
 * RFC 3161 time-stamping: the signers and TimeStampingAdapter make a TimeStampClient from the
 * time-stamping properties (the TSA's address, here the stand-in TSA's on this machine) and ask it
 * for a token. The client hides its messages in a string table, so the job stops when it loads.
 */
class TimeStampClientTest {

    @Test
    void aTimeStampRequestStopsAtTheClientsHiddenTable() {
        TimeStampingProperties properties = new TimeStampingProperties();
        properties.setTimeStampHost("http://localhost:8318/");
        assertStopsAt(TimeStampClient.class.getName(), () -> new TimeStampClient(properties)
                .requestTimeStamp("data".getBytes(), SupportedDigestAlgorithm.SHA256));
    }
}
