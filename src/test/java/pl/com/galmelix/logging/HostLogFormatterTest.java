package pl.com.galmelix.logging;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.ui.HiddenTable;

class HostLogFormatterTest {

    // the remote log's formatter (host address, event, message, date) takes its labels and date
    // pattern from a hidden table: it stops where that table loads
    @Test
    void formattingARecordStopsAtTheFormattersHiddenTable() {
        LogRecord record = new LogRecord(Level.INFO, "signed");
        // One parameter is the event the formatter prints next to the message.
        record.setParameters(new Object[] {"event"});
        // The record is built before the check, so only the formatter's construction and the
        // format call run inside it.
        HiddenTable.assertStopsAt(HostLogFormatter.class.getName(),
                () -> new HostLogFormatter(new LogConfig(), Collections.emptyMap()).format(record));
    }
}
