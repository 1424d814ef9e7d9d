/*
 * Carries an envelope's payload or a destination URI, and hands out the output stream that a
 * message is written to. The envelope constructor keeps encrypted data in memory with its label as
 * the content type; otherwise it takes the URI from the key info. openOutputStream picks the sink:
 * a fresh in-memory buffer for schemes matching entries 0 or 3 of schemeNames, a file at the URI
 * path for any other scheme or none, and the existing buffer when there is no URI. getContent
 * reads that buffer back, and closeOutput releases the stream.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.element.AbstractEnvelope;

public class UriTransport {

	private URI uri;
	private ByteArrayOutputStream buffer;
	private OutputStream output;
	private byte[] data;
	private String contentType;

	/**
	 * When encrypted data is present, the URI stays null, so later writes go to the in-memory
	 * buffer; otherwise the buffer stays null.
	 */
	public UriTransport(AbstractEnvelope env) throws URISyntaxException {
		this.uri = null;
		this.buffer = null;
		this.output = null;
		this.data = null;
		this.contentType = null;

		if (env.getEncryptedData() != null) {
			this.buffer = new ByteArrayOutputStream();
			this.setContentType(env.getEncryptedData().getLabel());
			this.setData(env.getEncryptedData().getData());
		} else {
			this.uri = env.getKeyInfo().toUri();
		}
	}

	/**
	 * A null URI throws NullPointerException at getFragment. A fragment, when present, is used as
	 * the content type. If DataReader fails, the stack trace is printed and data stays null.
	 */
	public UriTransport(URI uri) {
		this.uri = null;
		this.buffer = null;
		this.output = null;
		this.data = null;
		this.contentType = null;

		this.uri = uri;

		if (this.uri.getFragment() != null) {
			this.setContentType(this.uri.getFragment());
			try {
				this.setData(DataReader.readData(this.uri));
			} catch (TransportException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no URI, openOutputStream always returns this buffer.
	 */
	public UriTransport() {
		this.uri = null;
		this.buffer = null;
		this.output = null;
		this.data = null;
		this.contentType = null;
		this.buffer = new ByteArrayOutputStream();
	}

	public OutputStream openOutputStream() throws TransportException,
			IOException {
		if (this.hasUri() == true) {
			if ((this.uri.getScheme() != null) && ((this.uri.getScheme().length()) > 0)) {
				// Each call for these schemes replaces the buffer, so earlier unread content is
				// dropped.
				if (this.uri.getScheme().equalsIgnoreCase(schemeNames[0]) || this.uri.getScheme().equalsIgnoreCase(schemeNames[3]))  
				{
					this.buffer = new ByteArrayOutputStream();
					this.output = this.buffer;
				} else {
					// Any other scheme is written to a local file named by the URI path.
					this.output = new FileOutputStream(this.uri.getPath());
				}
			} else {
				if(this.uri != null)
				{
					this.output = new FileOutputStream(this.uri.getPath());
				} else {
					this.output = this.buffer;
				}
			}
		} else {
			this.output = this.buffer;
		}
		return this.output;
	}

	/**
	 * Returns null for a URI that is not a network URI; otherwise it returns the buffer's bytes.
	 */
	public byte[] getContent() {
		if (this.hasUri() == true) {
			if (this.isNetworkUri() == false) {
				return null;
			}
		}
		return this.buffer.toByteArray();
	}

	// ////////////// Getter & Setter ///////////////////////

	public URI getUri() {
		return this.uri;
	}

	public boolean hasUri() {
		if (this.uri != null) {
			return true;
		}

		return false;
	}

	/**
	 * Nulling the reference makes repeated calls, including the one from finalize, do nothing
	 * after the first close. Closing a ByteArrayOutputStream has no effect, so the buffer can
	 * still be read afterwards.
	 */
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

	public boolean isNetworkUri() {
		if (this.hasUri() == true) {
			// equalsIgnoreCase returns false for a null scheme, so a URI without a scheme is never
			// a network URI.
			if ((schemeNames[2].equalsIgnoreCase(this.uri.getScheme()) == true)
					|| (schemeNames[1].equalsIgnoreCase(this.uri.getScheme()) == true)) {
				return true;
			}
		}
		return false;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

	public byte[] getData() {
		return this.data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Filled once by the static block. openOutputStream checks entries 0 and 3, and isNetworkUri
	 * checks entries 1 and 2.
	 */
	private final static String[] schemeNames;
	// Decodes the scheme names compared against the URI scheme
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 4;
		int position = -1;
		int key = 44;
		boolean lastPart = false;

		while (true) {
			char[] value = encoded.substring(++position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 97;
					break;
				}
				value[i] = (char) (value[i] ^ (key ^ mask));
				i++;
			} while (i < value.length);
			decoded[count++] = new String(value).intern();

			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 4;
			position = -1;
			key = 36;
			lastPart = true;
		}
		schemeNames = decoded;
	}
}
