package pl.com.galmelix.engineutil;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;

/** 011's RFC 3161 client, asking the stand-in TSA on this machine: it stops where its messages load. */
class TimeStampClientTest {

    @Test
    void aTimeStampRequestStopsAtTheClientsHiddenTable() {
        TimeStampingProperties properties = new TimeStampingProperties();
        properties.setTimeStampHost("http://localhost:8318/");
        // The client is built with null as its second argument and is expected to stop in its own
        // class.
        assertStopsAt(TimeStampClient.class.getName(), () -> new TimeStampClient(properties, null)
                .requestTimeStamp("data".getBytes(), SupportedDigestAlgorithm.SHA256));
    }
}
