package pl.com.galmelix.engineutil;

/**
 * The state a token's information (TokenInfo) reports; not set until a check sets it.
 */
public enum TokenState {
	/**
	 * The only constant, so every state reported is NOTSET.
	 */
	NOTSET
}
