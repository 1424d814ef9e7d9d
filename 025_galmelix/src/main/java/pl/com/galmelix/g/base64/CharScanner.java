/*
 * Buffers chars for a Base64EncodingReader: the owner fills the array returned by getChars, then
 * marks the readable range with setPosition and an inclusive setLimit. When Base64.isInitialized()
 * is true, next returns one char per call from position to limit and -1 afterwards, and size gives
 * the count still unread. Otherwise next returns the position and size returns limit + 1.
 */
package pl.com.galmelix.g.base64;

class CharScanner {


	//==================================================================//
	// fields
	//==================================================================//


	final Base64EncodingReader owner;
	private char[]	chars = null;
	private int		position = 0;
	/**
	 * Inclusive index of the last filled char; -1 means nothing is buffered.
	 */
	private int		limit = -1;


	//==================================================================//
	// constructors
	//==================================================================//


	public CharScanner(Base64EncodingReader base64EncodingReader, int size) {
		super();
		owner = base64EncodingReader;
		chars = new char [size];
	}


	//==================================================================//
	// getters & setters
	//==================================================================//


	static char[] getChars(CharScanner charScanner) {
		return charScanner.chars;
	}

	static void setPosition(CharScanner charScanner, int position) {
		charScanner.position = position;
	}

	static void setLimit(CharScanner charScanner, int limit) {
		charScanner.limit = limit;
	}

	/**
	 * For example, position 0 and limit 3 leave 4 unread chars; after all four are read, position
	 * is 4 and the count is 3 - 4 + 1 = 0.
	 */
	public int size() {
		if (Base64.isInitialized())
			return (limit < 0) ? 0 : limit - position + 1;
		else
			return limit + 1;
	}


	//==================================================================//
	// methods
	//==================================================================//


	public int next() {
		if (Base64.isInitialized())
			return (position <= limit) ? chars[position++] : -1;
		else
			return position;
	}


}
