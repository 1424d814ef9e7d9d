package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class ProtocolMessage
    implements org.mozilla.jss.asn1.ASN1Value
{
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier owner;
    private OCTET_STRING first;
    private OCTET_STRING second;
    private INTEGER timestamp;


    private SEQUENCE items = new SEQUENCE();

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getOwner()
    {
        return owner;
    }

    public OCTET_STRING getFirst()
    {
        return first;
    }

    public OCTET_STRING getSecond()
    {
        return second;
    }

    public INTEGER getTimestamp()
    {
        return timestamp;
    }

    public ProtocolMessage( org.mozilla.jss.pkix.primitive.AlgorithmIdentifier owner, OCTET_STRING x, OCTET_STRING y,
        INTEGER timestamp )
    {
        this.owner = owner;
        this.items.addElement( owner );

        this.first = x;
        this.items.addElement( x );

        this.second = y;
        this.items.addElement( y );

        this.timestamp = timestamp;
        this.items.addElement( timestamp );
    }

    public String toString()
    {
        String rval = null;
        try
        {
            rval = new StringBuilder()
                .append( new String( strings[ 2 ] ) )
                .append( getOwner().getOID().toDottedString() )
                .append( new String( strings[ 0 ] ) )
                .append( ByteUtils.toHexString( first.toByteArray() ) )
                .append( new String( strings[ 1 ] ) )
                .append( ByteUtils.toHexString( second.toByteArray() ) )
                .append( new String( strings[ 3 ] ) )
                .append( timestamp.toString() )
                .toString();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            rval = "";
        }
        return rval;
    }

    public Tag getTag()
    {
        return tag;
    }

    public void encode( OutputStream ostream )
        throws IOException
    {
        encode( tag, ostream );
    }

    public void encode( Tag transform, OutputStream ostream )
        throws IOException
    {
        items.encode( transform, ostream );
    }


    public static ProtocolMessageDecoder decoder()
    {
        return decoder;
    }

    static Tag tag()
    {
        return ProtocolMessage.tag;
    }


    private static final Tag tag;

    private static final ProtocolMessageDecoder decoder;

    private static final String[] strings;

    // decodes the packed label strings and sets up the static fields
    static
    {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0012';
        int position = -1;
        outer: while (true) {
            int key = 72;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int stage = pass;
                int stageCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int offset = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seed = key;
                int check;
                if (charCount <= 1) {
                    check = 0;
                } else {
                    check = 1;
                }
                while (true) {
                    if (check != 0) {
                        int currentLimit = limit;
                        char[] currentBuffer = buffer;
                        int currentSeed = seed;
                        limit = currentLimit;
                        if (currentLimit <= offset) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (stage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    tag = SEQUENCE.TAG;
                                    decoder = new ProtocolMessageDecoder();
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u000b';
                                    position = -1;
                                    break;
                            }
                            key = 125;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        check = 0;
                        continue;
                    }
                    int mixSeed = seed;
                    char[] target = buffer;
                    int slot = offset;
                    while (true) {
                        char[] output = target;
                        int outputSlot = slot;
                        int outputSeed = mixSeed;
                        char original = target[slot];
                        int mask;
                        switch (offset % 7) {
                            case 0:
                                mask = 45;
                                break;
                            case 1:
                                mask = 70;
                                break;
                            case 2:
                                mask = 96;
                                break;
                            case 3:
                                mask = 64;
                                break;
                            case 4:
                                mask = 26;
                                break;
                            case 5:
                                mask = 39;
                                break;
                            default:
                                mask = 41;
                                break;
                        }
                        output[outputSlot] = (char) (original ^ (outputSeed ^ mask));
                        offset++;
                        if (seed != 0) {
                            check = 1;
                            break;
                        }
                        mixSeed = seed;
                        target = buffer;
                        slot = seed;
                    }
                }
            }
        }
    }
}
