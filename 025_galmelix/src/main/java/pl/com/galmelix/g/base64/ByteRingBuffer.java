/*
 * Holds bytes for a ReaderBase64InputStream in a plain array. head is the next index to read, tail
 * is the inclusive last valid index, and a tail of -1 means empty. The owner refills the array
 * through the static accessors, and consumers drain it with available and readByte. The indices
 * never wrap, so once head passes tail the buffer stays empty until it is reset.
 */
package pl.com.galmelix.g.base64;

class ByteRingBuffer
{
    final ReaderBase64InputStream owner;
    private byte[] data;
    private int head;
    private int tail;

    public ByteRingBuffer(ReaderBase64InputStream owner, int capacity) {
        this.owner = owner;
        this.data = null;
        this.head = 0;
        this.tail = -1;
        this.data = new byte[capacity];
    }

    public int available() {
        boolean flag = Base64.isInitialized();
        int count = this.tail;
        if(flag) {
            if(count < 0) {
                return 0;
            }

            // With head 3 and tail 9, seven bytes remain.
            count = this.tail - this.head;
        }

        return count + 1;
    }

    public int readByte() {
        boolean flag = Base64.isInitialized();
        byte value = -1;
        int result = this.head;
        if(flag) {
            if(result <= this.tail) {
                value = this.data[this.head];
                ++this.head;
            }

            // The stored byte is returned as a signed value; once head has passed tail, the result
            // is -1.
            result = value;
        }

        return result;
    }

    static byte[] getData(ByteRingBuffer buffer) {
        return buffer.data;
    }

    static void setHead(ByteRingBuffer buffer, int head) {
        buffer.head = head;
    }

    static void setTail(ByteRingBuffer buffer, int tail) {
        buffer.tail = tail;
    }
}
