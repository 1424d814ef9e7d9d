package pl.com.galmelix.transport;

import java.net.URL;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

/** The pool's threads: the filler and the opener that wraps each new connection. */
class ConnectionPoolTest {

    @Test
    void fillerStopsAtItsHiddenLogPrefix() throws Exception {
        ConnectionPool pool = new ConnectionPool(new URL("http://localhost:1/"), 2, false);
        HiddenTable.assertStopsAt("pl.com.galmelix.transport.PoolFiller", () -> new PoolFiller(pool).run());
    }

    @Test
    void openerStopsAtTheConnectionWrappersHiddenTable() throws Exception {
        ConnectionPool pool = new ConnectionPool(new URL("http://localhost:1/"), 1, false);
        HiddenTable.assertStopsAt("pl.com.galmelix.transport.DelegatingHttpConnection",
                () -> new ConnectionOpener(pool).run());
    }
}
