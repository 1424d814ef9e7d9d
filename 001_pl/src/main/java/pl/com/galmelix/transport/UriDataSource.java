package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.element2.SignerBase;

public class UriDataSource {
	
	private URI uri = null;
	private ByteArrayOutputStream buffer = null;
	private OutputStream output = null;
	private byte[] data = null;
	private String name = null;
	

	public boolean hasUri() {
		return (this.uri != null);
	}
	
	public UriDataSource(SignerBase signerBase) throws URISyntaxException {
		this.name = null;
		if (signerBase.getSigner() != null) {
			this.buffer = new ByteArrayOutputStream();
			
			byte [] key = signerBase.getSigner().getData();
			this.setData(key);
			this.setName(signerBase.getSigner().getName2());
		}
		else {
			this.uri = signerBase.getEncryptor().toUri();
		}
	}
	
	public UriDataSource(URI uri) {
		this.name = null;
		this.uri = uri;
		try {
			if (this.uri.getFragment() != null) {
				this.setName(this.uri.getFragment());
				this.setData(DataReader.readData(this.uri));
			}
		} catch (TransportException e) {
			e.printStackTrace();
		}
	}
	
	public UriDataSource() {
		this.buffer = new ByteArrayOutputStream();
	}
	
	public OutputStream openOutput() throws TransportException, IOException {
		if (this.hasUri()) {
			if (this.uri.getScheme() != null &&
				this.uri.getScheme().length() > 0) {
				if (this.uri.getScheme().equalsIgnoreCase(
						UriDataSource.schemes[2]) ||
					this.uri.getScheme().equalsIgnoreCase(
						UriDataSource.schemes[3])) {
					this.buffer = new ByteArrayOutputStream();
					this.output = this.buffer;
				}
				else {
					this.output = new FileOutputStream(this.uri.getPath());
				}
			}
			else {
				this.output = new FileOutputStream(this.uri.getPath());
			}
		}
		else {
			this.output = this.buffer;
		}
		return this.output;
	}
	
	public byte[] getBytes() {
		if (this.hasUri() && this.isSupportedScheme() == false) {
			return null;
		}
		return buffer.toByteArray();
	}
	
	public URI getUri() {
		return uri;
	}
	
	public void close() throws IOException {
		if (this.output != null) {
			this.output.close();
			this.output = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}
	public boolean isSupportedScheme() {
		return (this.hasUri() && (UriDataSource.schemes[1].equalsIgnoreCase(
				this.uri.getScheme()) || 
				UriDataSource.schemes[0].equalsIgnoreCase(
				this.uri.getScheme())));
	}
	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	private static final String[] schemes;
    static
    {
        // Decodes the length-prefixed, XOR-encoded constants from two blocks
        String[] values = new String[4];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '\u0005';
        int pos = -1;
        decoding:
        while (true)
        {
            int key = 56;
            String part = encoded.substring(++pos, pos + partLength);
            boolean lastBlock = false;
            while (true)
            {
                char[] token = part.toCharArray();
                int index = 0;
                do
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 14;
                            break;
                        case 1:
                            mask = 121;
                            break;
                        case 2:
                            mask = 53;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        case 4:
                            mask = 14;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 126;
                            break;
                    }
                    token[index] = (char) (token[index] ^ (key ^ mask));
                    index++;
                } while (index < token.length);
                values[count++] = new String(token).intern();
                pos += partLength;
                if (lastBlock)
                {
                    if (pos >= length)
                    {
                        break decoding;
                    }
                    partLength = encoded.charAt(pos);
                }
                else
                {
                    if (pos < length)
                    {
                        partLength = encoded.charAt(pos);
                        continue decoding;
                    }
                    encoded = "";
                    length = encoded.length();
                    partLength = '\u0004';
                    pos = -1;
                }
                key = 123;
                part = encoded.substring(++pos, pos + partLength);
                lastBlock = true;
            }
        }
        schemes = values;
    }
}
