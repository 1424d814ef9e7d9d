package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.elements.AbstractRequest;

/**
 * Reader/Writer
 */
public class TransportStream {

    private URI uri;
    private ByteArrayOutputStream buffer;

    private OutputStream output;

    private byte[] content;

    private String contentType;

    private static final String[] schemes;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[4];
        int count = 0;

        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 48;
        boolean secondPass = false;

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            position = -1;
            key = 56;
            secondPass = true;
        }
        schemes = decoded;
    }
    
    /**
     * @return whether a URI is set
     */
    public boolean hasUri() {
        return uri != null;
    }

    public TransportStream(AbstractRequest request) throws URISyntaxException
    {
        uri = null;
        buffer = null;
        output = null;
        content = null;
        contentType = null;

        if ( request.getSignature() != null )
        {
           buffer = new ByteArrayOutputStream();

           setContentType(request.getSignature().getContentType());
           setContentType(request.getSignature().getContentType());
           return;
        }

        uri = request.getKeyInfo().toUri();
    }

    public TransportStream(URI uri)
    {
          this.uri = null;
        buffer = null;
        output = null;

        content = null;
        contentType = null;

        this.uri = uri;

        if (this.uri.getFragment() == null) {
              return;
        }
        setContentType(this.uri.getFragment());

        try {
               setContent(DataReader.readData(this.uri));
         } catch (TransportException ex) {
                ex.printStackTrace();
          }
    }

    public TransportStream()
    {
        uri = null;

        buffer = null;
        output = null;
        content = null;
        contentType = null;

        buffer = new ByteArrayOutputStream();
     }

     public OutputStream getOutputStream() throws TransportException,
              IOException {
         if (hasUri()) {
               if (uri.getScheme() == null || uri.getScheme().length() <= 0) {
                     output = new FileOutputStream(uri.getPath());
                } else if (uri.getScheme().equalsIgnoreCase(schemes[1])
                        || uri.getScheme().equalsIgnoreCase(schemes[0])) {
                     buffer = new ByteArrayOutputStream();
                     output = buffer;
                } else {
                     output = new FileOutputStream(uri.getPath());
                }
         } else {
               output = buffer;
          }

          return output;
    }

    public byte[] getBufferedBytes() {
        if (!hasUri()) {
              return buffer.toByteArray();
         }

          return isSupportedScheme() ? buffer.toByteArray() : null;
    }

    public URI getUri() {
        return uri;
    }

     public void close() throws IOException {
           if (output == null) {
                  return;
            }
            output.close();
            output = null;
   }

  @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public boolean isSupportedScheme() {
        return hasUri()
                  && (schemes[3].equalsIgnoreCase(uri.getScheme())
                             || schemes[2].equalsIgnoreCase(uri
                                    .getScheme()));
    }

    /**
     * @return the content
     */
    public byte[] getContent() {
        return content;
    }

    /**
    * @param content
     *            the content to set
    */
    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * @return the contentType
    */
    public String getContentType() {
          return contentType;
    }

    /**
    * @param contentType
      *           the contentType to set
    */
     public void setContentType(String contentType) {
          this.contentType = contentType;
    }
}
