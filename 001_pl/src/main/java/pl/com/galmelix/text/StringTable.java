/*
 * Builds nine string constants once, at class initialization, by XOR-decoding length-prefixed
 * segments from two packed sources, each with its own key. The decoded entries are then assigned
 * to the public fields in a fixed order that differs from decoding order.
 */
package pl.com.galmelix.text;

/**
 * Obsluga napisow.
 */
public class StringTable
{

	/* Napisy z tablicy, nazwane wedlug kolejnosci dekodowania. */
	public static final String NINTH;
	public static final String THIRD;
	public static final String FOURTH;
	public static final String FIRST;
	public static final String FIFTH;
	public static final String SEVENTH;
	public static final String EIGHTH;
	public static final String SECOND;
	public static final String SIXTH;

	static
	{
		String[] t = new String[9];
		int idx = 0;
		String s = "";
		int key = 69;
		int n = 16;
		int p = 0;
		boolean second = false;
		while(true)
		{
			// Each segment's chars are XORed with key ^ k, where k cycles through seven constants
			// by index mod 7. The char right after a segment gives the next segment's length.
			char[] ca = s.substring(p, p + n).toCharArray();
			for(int is = 0; is < ca.length; is++)
			{
				int k = 0;
				switch(is % 7)
				{
					case 0:
						k = 0x55;
						break;
					case 1:
						k = 0x63;
						break;
					case 2:
						k = 0x72;
						break;
					case 3:
						k = 0x1b;
						break;
					case 4:
						k = 0x30;
						break;
					case 5:
						k = 0x56;
						break;
					default:
						k = 0x3c;
						break;
				}
				ca[is] = (char)(ca[is] ^ (key ^ k));
			}
			t[idx++] = new String(ca).intern();

			p += n;
			if(p < s.length())
			{
				n = s.charAt(p);
				p++;
				continue;
			}
			// When the first source runs out, the loop restarts once on the second source with key
			// 1 and a first length of 8, then stops.
			if(second)
				break;

			// druga czesc napisow, inny klucz
			second = true;
			s = "";
			key = 1;
			n = 8;
			p = 0;
		}
		SECOND = t[1];
		NINTH = t[8];
		SIXTH = t[5];
		FIRST = t[0];
		FOURTH = t[3];
		SEVENTH = t[6];
		EIGHTH = t[7];
		THIRD = t[2];
		FIFTH = t[4];
	}
}
