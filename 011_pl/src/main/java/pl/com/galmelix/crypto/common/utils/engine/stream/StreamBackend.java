package pl.com.galmelix.crypto.common.utils.engine.stream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.engine.proxy.ProxyBackend;

/**
 * The backend CryptoEngine picks when its optional provider is present (written: no part holds
 * it). The document is read whole from the stream and signed as {@link ProxyBackend} does.
 */
public class StreamBackend extends ProxyBackend {

	public StreamBackend(byte[] data) throws IOException, EngineException {
		super(data);
	}

	public StreamBackend(File file) throws IOException, EngineException {
		super(file);
	}

	/**
	 * The stream is read fully into memory with readAll first, and the bytes go to the byte-array
	 * path of ProxyBackend.
	 */
	public StreamBackend(InputStream in) throws IOException, EngineException {
		super(readAll(in));
	}
}
