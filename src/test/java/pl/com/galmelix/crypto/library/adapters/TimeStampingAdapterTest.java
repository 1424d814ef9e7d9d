package pl.com.galmelix.crypto.library.adapters;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.timestamp.TimeStampClient;

/**
 * RFC 3161 time-stamping of a file (017's TimeStampingAdapter, the copy built): the adapter makes
 * its TimeStampClient from the properties (the stand-in TSA's address on this machine), which
 * hides its messages in a string table, so the job stops when the client loads.
 */
class TimeStampingAdapterTest {

    @Test
    void timeStampingAFileStopsAtTheClientsHiddenTable(@TempDir Path dir) throws Exception {
        // Any content works; the test checks only where the run stops.
        Path input = Files.write(dir.resolve("data.txt"), "data".getBytes());
        TimeStampingProperties properties = new TimeStampingProperties();
        // No server needs to listen on this port, as no request can go out once the client's class
        // fails to load.
        properties.setTimeStampHost("http://localhost:8318/");
        properties.setDigestAlgorithm(SupportedDigestAlgorithm.SHA256);
        // Only the properties are needed to reach the client; the other three arguments stay null.
        assertStopsAt(TimeStampClient.class.getName(), () -> new TimeStampingAdapter(properties, null, null, null)
                .signUri(input.toUri(), dir.resolve("data.tsr").toUri()));
    }
}
