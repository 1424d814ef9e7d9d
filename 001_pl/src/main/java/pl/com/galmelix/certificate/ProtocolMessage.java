package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

import pl.com.galmelix.util.ByteUtils;

public class ProtocolMessage
    implements org.mozilla.jss.asn1.j
{
    private org.mozilla.jss.d.c.d owner;
    private T first;
    private T second;
    private ar timestamp;


    private aa items = new aa();

    public org.mozilla.jss.d.c.d getOwner()
    {
        return owner;
    }

    public T getFirst()
    {
        return first;
    }

    public T getSecond()
    {
        return second;
    }

    public ar getTimestamp()
    {
        return timestamp;
    }

    public ProtocolMessage( org.mozilla.jss.d.c.d owner, T x, T y,
        ar timestamp )
    {
        this.owner = owner;
        this.items.a( owner );

        this.first = x;
        this.items.a( x );

        this.second = y;
        this.items.a( y );

        this.timestamp = timestamp;
        this.items.a( timestamp );
    }

    public String toString()
    {
        String rval = null;
        try
        {
            rval = new StringBuilder()
                .append( new String( strings[ 2 ] ) )
                .append( getOwner().a_4().b() )
                .append( new String( strings[ 0 ] ) )
                .append( ByteUtils.bytesToString( first.a_4() ) )
                .append( new String( strings[ 1 ] ) )
                .append( ByteUtils.bytesToString( second.a_4() ) )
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

    public af a_3()
    {
        return tag;
    }

    public void a( OutputStream ostream )
        throws IOException
    {
        a( tag, ostream );
    }

    public void a( af transform, OutputStream ostream )
        throws IOException
    {
        items.a( transform, ostream );
    }


    public static ProtocolMessageDecoder decoder()
    {
        return decoder;
    }

    static af tag()
    {
        return ProtocolMessage.tag;
    }


    private static final af tag;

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
                                    tag = aa.d;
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
