package pl.com.galmelix.util;

import java.text.NumberFormat;

public class SizeFormat
{
	//	Constants
	private static final String	unitSuffixes[]	;

	//	Decodes the obfuscated string table, read as length-prefixed parts
	static
	{
		String strs[] = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0003';
		int pos = -1;
		while(true)
		{
			pos++;
			char chars[] = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 23;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 79;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 48;
						break;
				}
				chars[index] = (char)(chars[index] ^ (55 ^ mask));
				index++;
			}
			while(index < chars.length);

			strs[count++] = new String(chars).intern();
			if((pos += partLength) < encodedLength)
			{
				partLength = encoded.charAt(pos);
				continue;
			}
			break;
		}

		unitSuffixes = strs;
	}

	//	Interface
	private SizeFormat()
	{
		super();
	}

	public static String formatCount(final long count)
	{
		return formatCount(count, 0);
	}

	public static String formatCount(final long count, final int width)
	{
		String countStr = NumberFormat.getInstance().format(count) + unitSuffixes[2];
		return StringUtils.leftPad(countStr, width, ' ');
	}

	public static String formatMegabytes(final long sizeBytes)
	{
		return formatMegabytes(sizeBytes, 0);
	}

	public static String formatMegabytes(final long sizeBytes, final int decimals)
	{
		return formatKilobytes(sizeBytes, decimals, 0);
	}

	public static String formatKilobytes(final long sizeBytes, final int decimals, final int width)
	{
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(decimals);
		formatter.setMaximumFractionDigits(decimals);

		String size = formatter.format(((double)sizeBytes) / (1024));
		if(decimals > 0)
		{
			if(size.indexOf("") < 0) size += "" + StringUtils.rightPad("", decimals, '0');
		}
		size += unitSuffixes[0];

		String sizeStr = StringUtils.leftPad(size, width, ' ');
		return sizeStr;
	}

	public static String formatMegabytes2(final long sizeBytes)
	{
		return formatMegabytes2(sizeBytes, 0);
	}

	public static String formatMegabytes2(final long sizeBytes, final int decimals)
	{
		return formatMegabytes(sizeBytes, decimals, 0);
	}

	public static String formatMegabytes(final long sizeBytes, final int decimals, final int width)
	{
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(decimals);
		formatter.setMaximumFractionDigits(decimals);

		String size = formatter.format(((double)sizeBytes) / (1024) / (1024));
		if(decimals > 0)
		{
			if(size.indexOf("") < 0) size += "" + StringUtils.rightPad("", decimals, '0');
		}
		size += unitSuffixes[1];

		String sizeStr = StringUtils.leftPad(size, width, ' ');
		return sizeStr;
	}

	public static String formatAuto(final long sizeBytes)
	{
		return formatAuto(sizeBytes, 0);
	}

	public static String formatAuto(final long sizeBytes, final int decimals)
	{
		return formatAutoUnits(sizeBytes, decimals, 0);
	}

	public static String formatAutoUnits(final long sizeBytes, final int decimals, final int width)
	{
		String sizeStr = null;

		if(sizeBytes > 1024 * 1024)
		{
			sizeStr = formatMegabytes(sizeBytes, decimals, width);
		}
		else if(sizeBytes > 1024)
		{
			sizeStr = formatKilobytes(sizeBytes, decimals, width);
		}
		else
		{
			sizeStr = formatCount(sizeBytes, width);
		}

		return sizeStr;
	}
}
