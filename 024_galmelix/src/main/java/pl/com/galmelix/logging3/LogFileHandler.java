package pl.com.galmelix.logging3;

import java.io.IOException;
import java.util.logging.FileHandler;

import pl.com.galmelix.logging.policy.LogConfig;
import pl.com.galmelix.logging.policy.PolicyFilter;
import pl.com.galmelix.xml.XmlNodeBase;

public class LogFileHandler extends FileHandler implements LogHandler {

    private LogConfig policy;

    public LogFileHandler(String aPattern, boolean anAppend, LogConfig aPolicy) throws IOException, SecurityException {
        super(aPattern, anAppend);
        policy = aPolicy;
        int code = HttpLogHandler.guardCode();
        setFilter(new PolicyFilter(aPolicy));
        final int[] t = XmlNodeBase.getTable();
        if (t == null) {
            // no table registered yet: raise the shared guard
            code++;
            HttpLogHandler.setGuard(code);
        }
    }

    @Override
    public LogConfig getPolicy() {
        return policy;
    }

}
