package pl.com.galmelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class FileConverter implements ASN1Value {
    private AlgorithmIdentifier primaryData;
    private AlgorithmIdentifier secondaryData;
    private INTEGER primaryTag;
    private INTEGER secondaryTag;
    private SEQUENCE encoder = new SEQUENCE();
    static Tag sequenceTag;
    private static final String[] names;

    public AlgorithmIdentifier getPrimaryData() {
        return this.primaryData;
    }

    public void setPrimaryData(AlgorithmIdentifier primaryData) {
        this.primaryData = primaryData;
    }

    public AlgorithmIdentifier getSecondaryData() {
        return this.secondaryData;
    }

    public void setSecondaryData(AlgorithmIdentifier secondaryData) {
        this.secondaryData = secondaryData;
    }

    public INTEGER getPrimaryTag() {
        return this.primaryTag;
    }

    public void setPrimaryTag(INTEGER primaryTag) {
        this.primaryTag = primaryTag;
    }

    public INTEGER getSecondaryTag() {
        return this.secondaryTag;
    }

    public void setSecondaryTag(INTEGER secondaryTag) {
        this.secondaryTag = secondaryTag;
    }

    public FileConverter(AlgorithmIdentifier primaryData, AlgorithmIdentifier secondaryData, INTEGER primaryTag,
                         INTEGER secondaryTag) {
        super();

        this.primaryData = primaryData;
        this.secondaryData = secondaryData;
        this.primaryTag = primaryTag;
        this.secondaryTag = secondaryTag;
        this.encoder.addElement(primaryData);
        this.encoder.addElement(secondaryData);
        this.encoder.addElement(primaryTag);
        this.encoder.addElement(secondaryTag);
    }

    @Override
    public Tag getTag() {
        return sequenceTag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        this.encode(sequenceTag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        this.encoder.encode(implicitTag, ostream);
    }

    public static void main(String[] args) throws Exception {
        String fileName = names[3];
        byte[] binContent = DataReader.readFromFile(fileName);
        OBJECT_IDENTIFIER primaryTag = new OBJECT_IDENTIFIER(names[1]);
        AlgorithmIdentifier primaryData = new AlgorithmIdentifier(primaryTag);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        primaryData.encode(bos);
        String outputFileName = names[2];
        DataWriter.writeData(outputFileName, bos.toByteArray());

        try {
            FileConverter fileObject = (FileConverter) ASN1Util.decode(new ObjectFactory(), binContent);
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
                                    sequenceTag = SEQUENCE.TAG;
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
