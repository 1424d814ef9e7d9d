package org.mozilla.jss.asn1;

import java.util.Vector;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * Thrown when invalid BER is encountered during decoding
 * 
 */
public class InvalidBERException extends EngineException
{
	private static final long serialVersionUID = 5852571892580043950L;

	private InvalidBERException c = null;
	private Vector d = new Vector();

	private final static String[] e;
	static {
		// decodes the message table
		String[] strings = new String[3];

		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunk = '\u0002';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunk).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 57;
					break;
				case 4:
					key = 10;
					break;
				case 5:
					key = 106;
					break;
				default:
					key = 6;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (45 ^ key));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunk) < packedLength) {
				chunk = packed.charAt(offset);
				continue;
			}
			break;
		}
		e = strings;
	}

	public InvalidBERException ( String reason )
	{
		super(reason);
	}

	public void a ( String message )
	{
		d.addElement(message);
	}

	public InvalidBERException ( InvalidBERException cause, String message )
	{
		super(message);
		this.c = cause;
	}

	private void a ( StringBuffer sb )
	{
		String[] flag = ai.d();
		int i = d.size() - 1;
		while ( i >= 0 ){
			sb.append( d.elementAt(i) );
			sb.append(e[1]);
			i--;
			if ( flag != null ){ return; }
			if ( flag != null ){ break; }
		}
		sb.append( getMessage() );
	}

	public String toString (){
		StringBuffer sb = new StringBuffer();
		sb.append( getClass().getName() );
		sb.append(e[0]);
		a(sb);
		return sb.toString();
	}

	public String a (){
		String[] flag = ai.d();
		StringBuffer sb = new StringBuffer();
		a(sb);

		if ( flag != null ){
			sb.append( c.a() );
		}else if ( c != null ){
			sb.append(e[2]);
			sb.append( c.a() );
		}
		return sb.toString();
	}

}
