/*
 * Holds a fixed-size char buffer for a Base64DecodingReader, with a read position and an inclusive
 * end index that package code sets through the static accessors after filling the array from
 * getChars. What size and next report depends on Base64.isInitialized(). When it is true, next
 * hands out chars from position through limit and then -1, and size counts what is left. When it
 * is false, both return raw index values instead.
 */
package pl.com.galmelix.g.base64;

class CharCursor {


	//==================================================================//
	// fields
	//==================================================================//


	final Base64DecodingReader owner;
	private char[] chars = null;
	private int position = 0;
	/**
	 * limit is the index of the last readable char, not one past it; -1 marks an empty cursor.
	 */
	private int limit = -1;


	//==================================================================//
	// constructors
	//==================================================================//


	public CharCursor(Base64DecodingReader reader, int size) {
		this.owner = reader;
		this.chars = new char[size];
	}


	//==================================================================//
	// getters & setters
	//==================================================================//


	static char[] getChars(CharCursor cursor) {
		return cursor.chars;
	}

	static void setPosition(CharCursor cursor, int position)
	{
		cursor.position = position;
	}

	static void setLimit(CharCursor cursor, int limit) {
		cursor.limit = limit;
	}

	/**
	 * When initialized, position 2 and limit 5 give 4 remaining chars, and a negative limit gives
	 * 0 rather than a negative count.
	 */
	public int size() {
		if (!Base64.isInitialized())
			return limit + 1;
		else
			return (limit < 0) ? 0 : limit - position + 1;
	}


	//==================================================================//
	// methods
	//==================================================================//


	public int next() {
		// Each successful read advances position, so once limit is passed every further call
		// returns -1 until setPosition or setLimit changes the range.
		if (!Base64.isInitialized())
			return position;
		else
			return (position <= limit) ? chars[position++] : -1;
	}


}
