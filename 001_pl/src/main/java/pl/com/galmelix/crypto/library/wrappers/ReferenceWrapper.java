package pl.com.galmelix.crypto.library.wrappers;

import java.net.URI;

/**
 * Referencja podpisu
 */
public class ReferenceWrapper {
    private boolean detached = false;

	private boolean enveloped = false;

	private String id = "";

	private URI uri = null;

	private String type = "";

        private byte[] data = null;

	public ReferenceWrapper() {
		super();
	}

	/**
	 * @param uri
	 */
	public ReferenceWrapper(URI uri) {
		super();
		this.uri = uri;
	}

        public ReferenceWrapper(byte [] data) {
            super();
            this.data = data;
        }

	/**
	 * @return Zwraca enveloped.
	 */
	public boolean isEnveloped() {
		return this.enveloped;
	}
	/**
	 * @return Zwraca id.
	 */
	public String getId() {
		return this.id;
	}
	/**
	 * @return Zwraca uri.
	 */
	public URI getUri() {
		return this.uri;
	}
	/**
	 * @param enveloped
	 *                Ustawia enveloped.
	 */
	public void setEnveloped(boolean enveloped) {
		this.enveloped = enveloped;
	}
	/**
	 * @param id
	 *                Ustawia id.
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param uri
	 *                Ustawia uri.
	 */
	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * @return zwraca type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *                ustawia type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return Returns the detached.
	 */
	public boolean isDetached() {
		return detached;
	}

	/**
	 * @param detached
	 *                The detached to set.
	 */
	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/** The signed data stands inside the signature (the reference is not detached). */
	public boolean isDataInside() {
		return !detached;
	}

        public byte[] getData() {
            return this.data;
        }

        public void setData(byte [] data) {
            this.data = data;
        }

}
