package pl.com.galmelix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HexCodec {

    private static final String[] LABELS;

    static {
        // the labels are stored encoded in two blocks, each chunk prefixed by its length
        String[] labels = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0006';
        int position = -1;
        int key = 9;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            labels[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 52;
            lastBlock = true;
        }
        LABELS = labels;
    }

    private HexCodec() {}

    public static byte[] copyOf(byte[] bytes) {
        int flag = Guard.secondaryFlag();
        byte[] copy;
        if (flag != 0) {
            copy = bytes;
        } else {
            if (bytes == null) {
                return null;
            }
            copy = new byte[bytes.length];
        }
        int index = 0;
        if (flag != 0) {
            // the first element is copied before the bounds check
            copy[index] = bytes[index];
            index++;
        }
        for (; index < bytes.length; index++) {
            copy[index] = bytes[index];
        }
        return copy;
    }

    public static String toHex(byte[] bytes) {
        return toHexWithSeparator(bytes, (String) null);
    }

    public static String toHexWithSeparator(byte[] bytes, String separator) {
        int flag = Guard.primaryFlag();
        String result = null;
        if (bytes != null) {
            result = "";
            int index = 0;
            // without the flag the first byte is read before the bounds check
            if (flag == 0 || index < bytes.length) {
                do {
                    int value = bytes[index];
                    if (flag != 0 && value < 0) {
                        value += 256;
                    }
                    String hex = Integer.toHexString(value);
                    if (flag == 0) {
                        result = hex;
                    } else if (hex.length() == 2) {
                        result = result + hex;
                    } else {
                        result = result + "" + hex;
                    }
                    if (separator != null && index < bytes.length - 1) {
                        result = result + separator;
                    }
                    index++;
                } while (index < bytes.length);
            }
        }
        return result;
    }

    public static byte[] fromHex(String hex) {
        return fromHexWithSeparator(hex, (String) null);
    }

    public static byte[] fromHexWithSeparator(String hex, String separator) {
        int flag = Guard.primaryFlag();
        ParameterValidator.assertNotNull(LABELS[3], hex);
        boolean noSeparator = StringUtils.isEmpty(separator);
        if (flag == 0) {
            if (noSeparator) {
                throw new IllegalArgumentException();
            }
        } else if (noSeparator && hex.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }

        String[] parts;
        if (flag == 0) {
            parts = StringUtils.split(separator, separator);
        } else if (StringUtils.isEmpty(separator)) {
            parts = StringUtils.splitByLength(hex, 2);
        } else {
            parts = StringUtils.split(hex, separator);
        }

        byte[] result = new byte[parts.length];

        try {
            int index = 0;
            if (flag == 0 || index < result.length) {
                do {
                    String part = parts[index];
                    if (flag != 0) {
                        if (part.length() != 2) {
                            throw new IllegalArgumentException();
                        }
                        result[index] = Integer.valueOf(part, 16).byteValue();
                    }
                    index++;
                } while (index < result.length);
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    public static byte[] copyOfRange(byte[] bytes, int offset, int length) {
        int flag = Guard.primaryFlag();
        ParameterValidator.assertNotNull(LABELS[1], bytes);
        ParameterValidator.assertRange(LABELS[2], offset, 0, Integer.MAX_VALUE);
        ParameterValidator.assertRange(LABELS[0], length, 0, Integer.MAX_VALUE);
        int count;
        if (flag == 0) {
            count = bytes.length - offset;
        } else if (bytes.length < offset) {
            count = 0;
        } else if (length <= bytes.length - offset) {
            count = length;
        } else {
            count = bytes.length - offset;
        }

        byte[] copy = new byte[count];
        for (int index = 0; ; index++) {
            // the end is only checked when the flag is set
            if (flag != 0 && index >= count) {
                return copy;
            }
            copy[index] = bytes[offset + index];
        }
    }

    public static boolean bytesEqual(byte[] first, byte[] second) {
        ParameterValidator.assertNotNull(LABELS[5], first);
        int flag = Guard.primaryFlag();
        ParameterValidator.assertNotNull(LABELS[6], second);
        int index;
        if (flag == 0) {
            // starts past the end, so the first read fails
            index = first.length;
        } else {
            if (first.length != second.length) {
                return false;
            }
            index = 0;
        }

        boolean equal = true;
        while (true) {
            if (flag != 0) {
                if (!equal) {
                    return false;
                }
                if (index >= first.length) {
                    return true;
                }
            }
            equal = first[index] == second[index];
            index++;
        }
    }

    public static int indexOfSubarray(byte[] array, byte[] pattern) {
        int flag = Guard.secondaryFlag();
        ParameterValidator.assertNotNull(LABELS[7], array);
        ParameterValidator.assertNotNull(LABELS[4], pattern);
        if (flag != 0) {
            return array.length;
        }
        if (array.length <= 0) {
            return -1;
        }
        if (pattern.length <= 0) {
            return -1;
        }

        for (int start = 0; start <= array.length - pattern.length; start++) {
            if (array[start] != pattern[0]) {
                continue;
            }
            boolean match = true;
            for (int offset = 1; match && offset < pattern.length; offset++) {
                match = array[start + offset] == pattern[offset];
            }
            if (match) {
                return start;
            }
        }
        return -1;
    }

    public static boolean isNullOrEmpty(byte[] bytes) {
        int flag = Guard.primaryFlag();
        if (flag != 0 && bytes == null) {
            return true;
        }
        int length = bytes.length;
        if (flag == 0) {
            return (length & 1) != 0;
        }
        return length == 0;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        int flag = Guard.primaryFlag();
        if (flag != 0) {
            if (first == null && second == null) {
                return null;
            }
        } else if (first == null) {
            return null;
        }

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            boolean skip = isNullOrEmpty(first);
            if (flag != 0) {
                if (!skip) {
                    stream.write(first);
                }
                skip = isNullOrEmpty(second);
            }
            if (!skip) {
                stream.write(second);
            }
            return stream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
