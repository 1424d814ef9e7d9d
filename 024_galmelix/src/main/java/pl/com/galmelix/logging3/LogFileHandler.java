/*
 * File handler that writes to files named by a pattern, in append or overwrite mode, and passes
 * records through a LogFilter built from its LogConfig. If XmlNodeBase has no table registered
 * when it is built, it sets HttpLogHandler's shared guard to guardCode() + 1. That gives 34 when
 * the guard was 0 and 1 otherwise, so in both cases the guard ends up nonzero.
 */
package pl.com.galmelix.logging3;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.filter.LogConfig;
import pl.com.galmelix.logging.filter.LogFilter;
import pl.com.galmelix.logging.handler.Configurable;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements Configurable {

    private LogConfig policy;

    public LogFileHandler(String aPattern, boolean anAppend, LogConfig aPolicy) throws IOException, SecurityException {
        super(aPattern, anAppend);
        policy = aPolicy;
        int code = HttpLogHandler.guardCode();
        setFilter(new LogFilter(aPolicy));
        final int[] t = XmlNodeBase.getTable();
        if (t == null) {
            // no table registered yet: raise the shared guard
            code++;
            HttpLogHandler.setGuard(code);
        }
    }

    @Override
    public LogConfig getSettings() {
        return policy;
    }

}
