package pl.com.galmelix.logfmt;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class HostLogFormatter extends SimpleFormatter {
    String header;
    String hostAddress;
    private LogConfig config;

    public HostLogFormatter(LogConfig cfg, Map<String, String> fixedParams) {
        super();
        header = "";
        hostAddress = null;
        config = cfg;
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ignore) {
        }
        if (fixedParams != null) {
            StringBuffer hb = new StringBuffer();
            for (Iterator i = fixedParams.keySet().iterator();
                    i.hasNext(); ) {
                String key = (String) i.next();
                String value = fixedParams.get(key);
                hb.append(key)
                        .append("")
                        .append(value);
                if (i.hasNext()) {
                    hb.append("");
                }
            }
            header = hb.toString();
        }
    }

    @Override
    public String format(LogRecord record) {
        String msg = record.getMessage();
        int n;
        if ((n = record.getMessage().indexOf(config.toString())) >= 0) {
            msg = msg.substring(n + config.toString().length());
        }
        StringBuilder log = new StringBuilder();
        log.append(header).append("");
        String address = hostAddress;
        if (address != null) {
            log.append(labels[2]).append("")
                    .append(hostAddress).append("");
        }
        log.append(labels[5]).append("")
                .append(record.getParameters()[0]).append("")
                .append(labels[0]).append("")
                .append(msg).append("")
                .append(labels[3]).append("")
                .append(String.format(labels[1], formatDate(record.getMillis())))
                .append("\n");
        String logStr = log.toString();
        return logStr;
    }

    private String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(labels[4]);
        return dateFormat.format(date);
    }

    private static final String[] labels;

    // Decodes the packed labels: each chunk is XOR-ed with the block key and a 7-entry table,
    // and the character following a chunk holds the length of the next one.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 8;
        int pos = -1;
        int key = 57;
        boolean lastBlock = false;
        char[] table = new char[]{'=', '\b', '<', '\u000e',
                '\u007f', '\u0014', 'T'};
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ table[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                chunkLength = 21;
                pos = -1;
                key = 55;
                lastBlock = true;
            }
        }
        labels = decoded;
    }
}
