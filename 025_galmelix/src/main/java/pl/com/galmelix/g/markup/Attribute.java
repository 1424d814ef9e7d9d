/*
 * A serializable name/value pair whose fields are set by either constructor and changed through
 * plain setters, with null allowed for both. The class also publishes seven string constants,
 * built once in the static initializer by splitting two packed sources into chunks, unmasking each
 * chunk and interning the result.
 */
package pl.com.galmelix.g.markup;

import java.io.Serializable;

public class Attribute implements Serializable
{


	//==================================================================//
	// constants
	//==================================================================//


	static private final long serialVersionUID = -4560377791229057327L;
	static public final String SERIAL_KEY_A;
	static public final String SERIAL_KEY_B;
	static public final String SERIAL_KEY_C;
	static public final String SERIAL_KEY_D;
	static public final String SERIAL_KEY_E;
	static public final String SERIAL_KEY_F;
	static public final String SERIAL_KEY_G;


	//==================================================================//
	// static initializer
	//==================================================================//


	static
	{
		// decode the packed string table: length-prefixed chunks, each XOR-masked
		String[] keys = new String[7];
		// Running count of decoded chunks; both passes together must produce no more than seven,
		// or keys[ki++] runs past the array.
		int ki=0;
		String[] sources = { "", "" };
		// Each pass uses its own seed, combined with a mask char that cycles every seven
		// positions.
		int[] seeds = { 39, 64 };
		// Only the first chunk of a pass has its length given here; every later chunk's length is
		// read from the char just before it.
		int[] firstLengths = { 6, 4 };

		for (int pass = 0; pass < sources.length; ++pass)
		{
			String m = sources[pass];
			int s = m.length();
			int i = seeds[pass];
			int n = firstLengths[pass];
			int h = -1;
			do
			{
				// ++h skips the length char, so the substring starts just after it and spans n
				// chars.
				char[] arr = m.substring(++h, h + n).toCharArray();
				int j = 0;
				do
				{
					arr[j] ^= i^(j%7==0?'M':j%7==1?'y':j%7==2?'-':j%7==3?'l':j%7==4?'p':j%7==5?'S':'[');
				}
				while (++j < arr.length);
				keys[ki++] = new String(arr).intern();
				h+=n;
				// h now points at the next length char; when it reaches the end of the source, the
				// pass finishes.
				if (h<s)
					n = m.charAt(h);
			}
			while (h<s);
		}

		// Constants are taken from the decoded array in a fixed, non-sequential order, so the
		// order of chunks in the sources decides which constant gets which string.
		SERIAL_KEY_A = keys[5];
		SERIAL_KEY_B = keys[2];
		SERIAL_KEY_C = keys[6];
		SERIAL_KEY_D = keys[3];
		SERIAL_KEY_E = keys[4];
		SERIAL_KEY_F = keys[0];
		SERIAL_KEY_G = keys[1];
	}


	//==================================================================//
	// fields
	//==================================================================//


	private String name = null;
	private String value = null;


	//==================================================================//
	// constructors
	//==================================================================//


	public Attribute(String name)
	{
		this.name = name;
	}

	public Attribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}


	//==================================================================//
	// getters & setters
	//==================================================================//


	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}


}
