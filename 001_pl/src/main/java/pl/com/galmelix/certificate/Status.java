package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;

public class Status implements ASN1Value {
	
	public static final Status ZERO;
	public static final Status ONE;
	public static final Status TWO;
	
	public static final Status THREE;
	public static final Status FIVE;
	public static final Status SIX;
	
	static
	{
		String[] temp = new String[7];
		int count = 0;

		// the names are kept XOR-encoded in two blocks; every entry after the first of a block is prefixed by its length
		String data = "";
		int segmentLength = '\u000e';
		int key = 24;
		boolean secondBlock = false;
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 80;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			temp[count++] = new String(chars).intern();

			position += segmentLength;
			if (position < data.length())
			{
				segmentLength = data.charAt(position);
			}
			else if (!secondBlock)
			{
				secondBlock = true;
				data = "";
				segmentLength = '\f';
				key = 8;
				position = -1;
			}
			else
			{
				break;
			}
		}
		
		ZERO = new Status(0);
		ONE = new Status(1);
		TWO = new Status(2);
		
		THREE = new Status(3);
		FIVE = new Status(5);
		SIX = new Status(6);	
		
		names = temp;
	}
 
	private static final Tag tag = ENUMERATED.TAG;
	private static final StatusDecoder decoder = new StatusDecoder();
	
	
	private ENUMERATED value;
	private static final String[] names; 


	public long getValue()
	{
		return value.getValue();
	}
	
	@Override
	public String toString()
	{
		String temp=ReportDecoder.getMode();

		int comparison = value.getValue() < ZERO.getValue() ? -1 : (value.getValue() == ZERO.getValue() ? 0 : 1);
		
		if (temp!=null)
		{
			if (comparison == 0)
			{
				return names[3];
			}
			
			comparison = value.getValue() < ONE.getValue() ? -1 : (value.getValue() == ONE.getValue() ? 0 : 1);
		}
		
		if (temp!=null)
		{
			if (comparison == 0)
			{
				return names[1];
			}
			
			comparison = value.getValue() < TWO.getValue() ? -1 : (value.getValue() == TWO.getValue() ? 0 : 1);
		}
		
		if (temp!=null)
		{
			if (comparison == 0)
			{
				return names[0];
			}
			
			comparison = value.getValue() < THREE.getValue() ? -1 : (value.getValue() == THREE.getValue() ? 0 : 1);
		}
		
		if (temp!=null)
		{
			if (comparison == 0)
			{
				return names[2];
			}
			
			comparison = value.getValue() < FIVE.getValue() ? -1 : (value.getValue() == FIVE.getValue() ? 0 : 1);
		}
		
		if (temp!=null)
		{
			if (comparison == 0)
			{
				return names[5];
			}
			
			comparison = value.getValue() < SIX.getValue() ? -1 : (value.getValue() == SIX.getValue() ? 0 : 1);
		}
		
		if (comparison == 0)
		{
			return names[6];
		}
		
		return names[4];
	}
	
	public Status(long value)
	{
		this.value = new ENUMERATED( value );
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}
	
	@Override
	public void encode( Tag      tag,
	                   OutputStream stream )
	            throws IOException {
		value.encode(tag, stream);
	}
	
	public static StatusDecoder getDecoder()
	{
		return decoder;
	}
	
	static Tag tag()
	{
		return tag;
	}

}
