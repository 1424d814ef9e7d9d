package pl.galmelix.sdkloader.hash;

/**
 * Digest algorithms of the loader's hashes, by their JCA names.
 */
public enum DigestAlgorithm {

	/**
	 * These names are the ones MessageDigest.getInstance accepts.
	 */
	SHA1("SHA-1"), SHA256("SHA-256");

	private final String algorithmName;

	DigestAlgorithm(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public String getAlgorithmName() {
		return algorithmName;
	}
}
