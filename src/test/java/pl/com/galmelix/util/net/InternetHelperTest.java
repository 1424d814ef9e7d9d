package pl.com.galmelix.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import pl.com.galmelix.util.DownloadListener;

class InternetHelperTest {

    @Test
    void downloadsWholeAndInRangesAndTellsTheListeners(@TempDir Path dir) throws Exception {
        byte[] body = "0123456789".getBytes();
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            byte[] out = body;
            if (range != null) {
                // The handler only understands "bytes=start-end" with both ends given. The end is
                // inclusive, hence the +1: 4-9 sends six bytes.
                String[] ends = range.substring("bytes=".length()).split("-");
                out = Arrays.copyOfRange(body, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]) + 1);
            }
            // 206 marks a partial answer to a Range request, and 200 the whole body.
            exchange.sendResponseHeaders(range == null ? 200 : 206, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), "/f");
            InternetHelper helper = new InternetHelper();
            List<String> events = new ArrayList<>();
            helper.addProgressListener(new DownloadListener() {
                public void onProgress(URL u, long size) {
                    events.add(String.valueOf(size));
                }

                public void onFinished(URL u) {
                    events.add("done");
                }
            });
            assertEquals("0123456789", helper.getText(url));
            // A whole download must report one progress call with the full length, 10, then one
            // finish call.
            assertEquals(List.of("10", "done"), events);

            File file = dir.resolve("part").toFile();
            // Ranges 0-3 and 4-9 saved into the same file must join into all ten bytes. The second
            // call returns 10, the length after both parts.
            helper.save(url, file, 0, 3);
            assertEquals(10, helper.save(url, file, 4, 9));
            assertEquals("0123456789", Files.readString(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
