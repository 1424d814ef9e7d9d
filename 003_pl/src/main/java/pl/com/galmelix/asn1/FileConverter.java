package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class FileConverter implements j {
    private d primaryData;
    private d secondaryData;
    private ay primaryTag;
    private ay secondaryTag;
    private ad encoder = new ad();
    static ai sequenceTag;
    private static final String[] names;

    public d getPrimaryData() {
        return this.primaryData;
    }

    public void setPrimaryData(d primaryData) {
        this.primaryData = primaryData;
    }

    public d getSecondaryData() {
        return this.secondaryData;
    }

    public void setSecondaryData(d secondaryData) {
        this.secondaryData = secondaryData;
    }

    public ay getPrimaryTag() {
        return this.primaryTag;
    }

    public void setPrimaryTag(ay primaryTag) {
        this.primaryTag = primaryTag;
    }

    public ay getSecondaryTag() {
        return this.secondaryTag;
    }

    public void setSecondaryTag(ay secondaryTag) {
        this.secondaryTag = secondaryTag;
    }

    public FileConverter(d primaryData, d secondaryData, ay primaryTag,
                         ay secondaryTag) {
        super();

        this.primaryData = primaryData;
        this.secondaryData = secondaryData;
        this.primaryTag = primaryTag;
        this.secondaryTag = secondaryTag;
        this.encoder.a(primaryData);
        this.encoder.a(secondaryData);
        this.encoder.a(primaryTag);
        this.encoder.a(secondaryTag);
    }

    @Override
    public ai a_3() {
        return sequenceTag;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        this.a(sequenceTag, ostream);
    }

    @Override
    public void a(ai implicitTag, OutputStream ostream) throws IOException {
        this.encoder.a(implicitTag, ostream);
    }

    public static void main(String[] args) throws Exception {
        String fileName = names[3];
        byte[] binContent = DataReader.readFromFile(fileName);
        T primaryTag = new T(names[1]);
        d primaryData = new d(primaryTag);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        primaryData.a(bos);
        String outputFileName = names[2];
        DataWriter.writeData(outputFileName, bos.toByteArray());

        try {
            FileConverter fileObject = (FileConverter) i.a(new ObjectFactory(), binContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(names[0]);
        System.exit(0);
    }

    static {
        // Builds the string table from the encoded data.
        String[] values = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer:
        while (true) {
            int key = 39;
            offset++;
            String chunk = source.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                int index = 0;
                int ready;
                if (charsLength <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (charsLength <= index) {
                            String decoded = new String(chars).intern();
                            switch (stage) {
                                case 0:
                                    values[count++] = decoded;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        break;
                                    }
                                    names = values;
                                    sequenceTag = ad.e;
                                    break outer;
                                default:
                                    values[count++] = decoded;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\r';
                                    offset = -1;
                                    break;
                            }
                            key = 40;
                            offset++;
                            chunk = source.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int position = index;
                    while (true) {
                        char current = chars[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 115;
                                break;
                            case 1:
                                mask = 85;
                                break;
                            case 2:
                                mask = 86;
                                break;
                            case 3:
                                mask = 118;
                                break;
                            case 4:
                                mask = 60;
                                break;
                            case 5:
                                mask = 37;
                                break;
                            default:
                                mask = 56;
                                break;
                        }
                        chars[position] = (char) (current ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        position = key;
                    }
                }
            }
        }
    }
}
