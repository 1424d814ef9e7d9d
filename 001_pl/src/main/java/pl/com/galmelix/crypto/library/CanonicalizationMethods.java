package pl.com.galmelix.crypto.library;

/** The XML canonicalization methods the SDK signs with; toString gives the method's URI. */
public enum CanonicalizationMethods {

	C14N_OMMIT_COMMENTS("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"),
	C14N_WITH_COMMENTS("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"),
	C14N11_OMMIT_COMMENTS("http://www.w3.org/2006/12/xml-c14n11"),
	C14N11_WITH_COMMENTS("http://www.w3.org/2006/12/xml-c14n11#WithComments"),
	C14N_EXC_OMMIT_COMMENTS("http://www.w3.org/2001/10/xml-exc-c14n#"),
	C14N_EXC_WITH_COMMENTS("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");

	private final String uri;

	CanonicalizationMethods(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}

	/** The method with this URI (or constant name), or null. */
	public static CanonicalizationMethods fromAlgorithm(String uri) {
		// Accepts either the method URI or the constant name, so "C14N_WITH_COMMENTS" and its URI
		// find the same method.
		for (CanonicalizationMethods method : values())
			if (method.uri.equals(uri) || method.name().equals(uri))
				return method;
		// Returns null for an unknown input and for a null input.
		return null;
	}

	public static boolean isSupported(String uri) {
		return fromAlgorithm(uri) != null;
	}
}
