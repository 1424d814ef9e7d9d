/*
 * Steps through a fixed char buffer for a Base64DecodingReader. The owner fills the buffer and
 * sets position and an inclusive limit through the static setters, and read and remaining then
 * consume it.
 */
package pl.com.galmelix.util.base64;

class CharCursor {
    private char[] buffer;
    private int position;
    private int limit;
    final Base64DecodingReader owner;

    public CharCursor(Base64DecodingReader owner, int bufferSize) {
        this.owner = owner;
        buffer = null;
        position = 0;
        // A limit of -1 means the cursor is empty, so remaining() returns 0.
        limit = -1;
        this.buffer = new char[bufferSize];
    }

    public int remaining() {

        int tmp = limit;
        if (Base64Helper.mode != 0); else {
            if (tmp < 0) {
                return 0;
            }
            tmp = limit - position;
        }

        // Because limit is inclusive, one is added; for example, position 2 and limit 5 leave 4
        // chars.
        return tmp + 1; // limit - position + 1;
    }

    /**
     * Returns the next char (0–65535) and advances, or returns -1 once position has passed limit.
     */
    public int read() {
        int tmp = position;
        if (Base64Helper.mode != 0) {
            return tmp;
        }
        else if (tmp <= limit) {
            tmp = buffer[position];
            position ++;
            return tmp;
        }
        return -1;
    }

    static char[] getBuffer(CharCursor cursor) {
        return cursor.buffer;
    }

    static void setPosition(CharCursor cursor, int position) {
        cursor.position = position;
    }

    static void setLimit(CharCursor cursor, int limit) {
        cursor.limit = limit;
    }
}
