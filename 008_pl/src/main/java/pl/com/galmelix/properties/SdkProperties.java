package pl.com.galmelix.properties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Properties;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.properties.internal.PrefixedPropertyStore;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.properties.internal.SecondaryPropertyStore;
import pl.com.galmelix.xml.XmlBase;

public class SdkProperties {
    private static Properties properties;
    private static int runCount;

    public static void setProperty(String key, String val) {
        try {
            if (key.startsWith(constants[3])) {
                SecondaryPropertyStore.set(key, val);
            } else if (key.startsWith(constants[4])) {
                PrefixedPropertyStore.set(key, val);
            } else {
                SdkSettings.set(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadProperties(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.load(inputStream);
        for (Map.Entry entry : properties.entrySet()) {
            setProperty((String) entry.getKey(), (String) entry.getValue());
        }
    }

    public static String dumpProperties() {
        int currentRun = modeFlag();
        Properties tmp = new Properties();
        tmp.putAll(SecondaryPropertyStore.getProperties());
        tmp.putAll(PrefixedPropertyStore.getProperties());
        tmp.putAll(SdkSettings.getProperties());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tmp.list(new PrintStream(out));
        String ret = out.toString();
        if (currentRun == 0) {
            XmlBase.setInitialized(!XmlBase.isNotInitialized());
        }
        return ret;
    }

    public static void main(String[] args) throws CryptoException, IOException {
        int localRunCount = getRunCount();
        setProperty(constants[1], String.valueOf(true));

        System.out.println(dumpProperties());

        if (XmlBase.isNotInitialized()) {
            return;
        }
        localRunCount++;
        setRunCount(localRunCount);
    }

    // Decodes the string table from two packed blocks of length-prefixed chunks,
    // then loads the bundled property resources.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setRunCount(0);
        char chunkLength = '\u0014';
        int pos = -1;
        int key = 49;
        boolean secondBlock = false;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000f';
            pos = -1;
            key = 33;
        }
        constants = decoded;
        try {
            properties = new Properties();
            properties.load(SdkProperties.class.getResourceAsStream(decoded[0]));
            loadProperties(SdkProperties.class.getResourceAsStream(decoded[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String[] constants;

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 117;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static void setRunCount(int _runCount) {
        runCount = _runCount;
    }

    public static int getRunCount() {
        return runCount;
    }

    public static int modeFlag() {
        if (getRunCount() == 0) {
            return 4;
        } else {
            return 0;
        }
    }

}
