package pl.com.galmelix.logfmt;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class EncodedLogFormatter
        extends SimpleFormatter {
    String prefix;
    String hostAddress;
    private static String appName;
    private LogConfig config;

    public EncodedLogFormatter(LogConfig cfg, Map<String, String> fixedParams) {
        super();
        prefix = "";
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
                try {
                    hb.append(key).append("").append(encodeParam(value));
                    if (i.hasNext()) {
                        hb.append("");
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            prefix = hb.toString();
        }
    }

    @Override
    public String format(LogRecord record) {
        String msg = record.getMessage();
        String log;
        int n;
        if ((n = record.getMessage().indexOf(config.toString())) >= 0) {
            msg = msg.substring(n + config.toString().length());
        }
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(prefix.trim().length() > 0 ? new StringBuilder(prefix).append("").toString() : "").append(
                hostAddress != null ? new StringBuilder(labels[6]).append("").append(
                encodeParam(hostAddress)).append("").toString() : "").append(labels[1]).append(
                "").append(encodeParam((String) record.getParameters()[0])).append(
                "").append(labels[4]).append("").append(
                encodeParam(msg)).append("").append(labels[7]).
                append("").append(encodeParam(String.format(labels[0],
                                                             formatDate(record.getMillis()))));
        log = logBuilder.toString();
        return log;
    }

    private String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(labels[3]);
        return dateFormat.format(date);
    }

    private String encodeParam(String val) {
        try {
            return URLEncoder.encode(val, labels[2]);
        } catch (Exception e) {
        }
        return labels[5];
    }

    public static void setAppName(String appName) {
        EncodedLogFormatter.appName = appName;
    }

    public static String getAppName() {
        return appName;
    }

    private static final String[] labels;

    // Decodes the packed labels: each chunk is XOR-ed with the block key and a 7-entry table,
    // and the character following a chunk holds the length of the next one.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setAppName(null);
        int chunkLength = 2;
        int pos = -1;
        int key = 85;
        boolean lastBlock = false;
        char[] table = new char[]{'k', 't', '\u000b', '\u001c',
                '\u0004', '`', 'a'};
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
                chunkLength = 2;
                pos = -1;
                key = 119;
                lastBlock = true;
            }
        }
        labels = decoded;
    }
}
