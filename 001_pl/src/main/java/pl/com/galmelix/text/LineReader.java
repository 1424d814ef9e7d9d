package pl.com.galmelix.text;

import java.io.ByteArrayInputStream;

/**
 * Tekstowy odczyt.
 */
public class LineReader extends ByteArrayInputStream
{

	/**
	 * Nowe wystapienie linii.
	 * 
	 * @param buf
	 *            buffer do przetworzenia
	 */
	public LineReader(byte[] buf)
	{
		super(buf);
	}

	/**
	 * Nowe wystapienie.
	 * 
	 * @param buf
	 *            bufor
	 * @param offset
	 *            przesuniecie
	 * @param length
	 *            dlugosc
	 */
	public LineReader(byte[] buf, int offset, int length)
	{
		super(buf, offset, length);
	}

	/**
	 * Wielkosc buffora.
	 * 
	 * @return wielkosc
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * Pozycja.
	 * 
	 * @return pozycja
	 */
	public int getPosition()
	{
		return pos;
	}

	/**
	 * Odczyt nastepnej linii.
	 * 
	 * @return wartosc lub null, gdy nie ma danych
	 */
	public String readLine()
	{
		int CR = 0x0D, LF = 0x0A;
		boolean eof = false;
		int c = 0;
		StringBuilder sb = new StringBuilder();

		boolean started = false;

		while(!eof)
		{
			c = read();
			if(c != -1)
			{
				started = true; // cokolwiek w danych jest
			}
			else
			{
				eof = true;
			}
			if(eof)
				break;

			if((c == LF) || (c == CR))
			{
				if(c == CR)
				{
					c = read();

					if(c == -1)
					{
						eof = true; // koniec danych
					}
					else if(c == LF) // CR LF, zaznacz pozycje
					{
						mark(mark - 1);
					}
					else // nie LF, znaczy musimy sie cofnac
					{
						pos--; // cofnij sie
					}
				}
				break;
			}
			sb.append((char)c);
		}

		if(!started)
		{
			return null;
		}
		return sb.toString();
	}
}
