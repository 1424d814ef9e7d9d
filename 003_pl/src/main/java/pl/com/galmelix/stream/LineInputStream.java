package pl.com.galmelix.stream;

import java.io.ByteArrayInputStream;

public class LineInputStream extends ByteArrayInputStream {
	public LineInputStream(byte[] buf) {
		super(buf);
	}

	public LineInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	public int getCount() {
		return this.count;
	}

	public int getPosition() {
		return this.pos;
	}

	public String readLine() {
		// when flags are present only the first character is consumed
		boolean isEmpty = SmimeCheck.getFlags() != null;
		StringBuilder varString = new StringBuilder();
		boolean isRead = false;
		int ch;
		int v;

		while((ch = read()) != -1) {
			isRead = true;

			if(isEmpty) {
				isRead = ch != 0;
				break;
			}

			// LF or CR
			if(ch == 10 || ch == 13) {
				v = read();
			} else {
				// otherwise append character to the line buffer
				varString.append((char) ch);
				continue;
			}

			// CRLF ends the line
			if(v != -1 && ch == 13 && v == 10) {
				mark(this.mark - 1);
				break;
			}

			// restore previous position if next character is not part of the line end
			if(v != -1) {
				--pos;
			}
			break;
		}

		return !isRead ? null : varString.toString();
	}
}
