package pl.com.galmelix.logging.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import pl.com.galmelix.logging.filter.LogConfig;

class RemoteLogHandlerTest {

    // a record logged while another is on its way to the log server is sent once, after it
    @Test
    void recordsFromTwoThreadsAreEachSentOnce() throws Exception {
        List<Function<URI, Handler>> handlers = Arrays.asList(
                uri -> new RemoteLogHandler(uri, new LogConfig()),
                uri -> new UrlHandler(uri, new LogConfig()),
                uri -> new pl.com.galmelix.logging2.RemoteLogHandler(uri, new LogConfig()),
                uri -> new pl.com.galmelix.log.handlers.UrlLogHandler(uri, new LogConfig()),
                uri -> new pl.com.galmelix.logging.HttpLogHandler(uri, new LogConfig()),
                uri -> new pl.com.galmelix.logging.handler.HttpLogHandler(uri, new LogConfig()));
        for (Function<URI, Handler> handler : handlers) {
            assertEquals(Arrays.asList("/log/first", "/log/second"), sendFromTwoThreads(handler));
        }
    }

    private static List<String> sendFromTwoThreads(Function<URI, Handler> handlerFor) throws Exception {
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch firstArrived = new CountDownLatch(1);
        CountDownLatch secondArrived = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            try {
                if (paths.size() == 1) {
                    firstArrived.countDown();
                    secondArrived.await(500, TimeUnit.MILLISECONDS);
                } else {
                    secondArrived.countDown();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('k');
            exchange.close();
        });
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        try {
            Handler handler = handlerFor.apply(new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/log/"));
            handler.setFilter(null);
            handler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return record.getMessage();
                }
            });
            Thread first = new Thread(() -> handler.publish(new LogRecord(Level.INFO, "first")));
            first.start();
            assertTrue(firstArrived.await(5, TimeUnit.SECONDS));
            handler.publish(new LogRecord(Level.INFO, "second"));
            first.join(5000);
            return new ArrayList<>(paths);
        } finally {
            server.stop(0);
            executor.shutdownNow();
        }
    }
}
