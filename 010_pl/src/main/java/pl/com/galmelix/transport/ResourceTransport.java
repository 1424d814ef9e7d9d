package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.elements2.Resources;

public class ResourceTransport {
	private URI uri;

	private ByteArrayOutputStream buffer;

	private OutputStream output;

	private byte[] data;

	private String text;
	
	private static final String[] schemes;

	// Decodes the scheme names: each chunk is XOR-masked, and the char after a chunk gives the next chunk's length.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		int seed = 84;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 59;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 9;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 108;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			seed = 57;
			lastPart = true;
		}
		schemes = decoded;
	}

	public ResourceTransport(URI uri) {
		this.uri = null;
		this.buffer = null;
		this.output = null;
		this.data = null;
		this.text = null;
		
		this.uri = uri;
		if (this.uri.getFragment() != null) {
			this.setText(this.uri.getFragment());
			try {
				this.setData(DataReader.readData(this.uri));
			} catch (TransportException e) {
				e.printStackTrace();
			}
		}
	}

	public ResourceTransport(Resources string) throws URISyntaxException {
		this.uri = null;
		this.buffer = null;
		this.output = null;
		this.data = null;
		this.text = null;
		
		if (string.getEmbeddedFile() != null) {
			buffer = new ByteArrayOutputStream();
			this.setText(string.getEmbeddedFile().getContentType());
			this.setData(string.getEmbeddedFile().getData());
		} else {
			this.uri = string.getResource().toUri();
		}
	}
	
	public ResourceTransport() {
		this.uri = null;
		this.buffer = null;
		this.output = null;
		this.data = null;
		this.text = null;
		
		this.buffer = new ByteArrayOutputStream();
	}
	
	public boolean hasUri() {
		return this.uri != null;
	}
	
	public boolean hasLocalScheme() {
		boolean localScheme = this.hasUri() && (schemes[3].equalsIgnoreCase(this.uri.getScheme())
				|| schemes[0].equalsIgnoreCase(this.uri.getScheme()));
		return localScheme;
	}

	// Without a URI, or for the buffered schemes, output goes to memory; otherwise to the file at the URI's path.
	public OutputStream openOutputStream() throws TransportException, IOException {
		if (!this.hasUri()) {
			this.output = buffer;
		} else {
			if (this.uri.getScheme() != null
					&& this.uri.getScheme().length() > 0
					&& (this.uri.getScheme().equalsIgnoreCase(schemes[1])
					|| this.uri.getScheme().equalsIgnoreCase(schemes[2]))) {
				this.buffer = new ByteArrayOutputStream();
				
				this.output = buffer;
			} else {
				this.output = new FileOutputStream(this.uri.getPath());
			}
		}
		
		return this.output;
	}

	public byte[] getBufferedData() {
		if (this.hasUri() && !this.hasLocalScheme()) {
			return null;
		}
		
		return buffer.toByteArray();
	}
	
	public URI getUri() {
		return uri;
	}

	public void closeOutput() throws IOException {
		if (this.output != null) {
			this.output.close();
			this.output = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.closeOutput();
		super.finalize();
	}

	public byte[] getData() {
		return this.data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
