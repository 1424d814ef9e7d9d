/*
 * An output sink that throws away every byte written to it and keeps only a running total, which
 * getCount returns, so the size of some output can be measured without storing it.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;

public class CountingOutputStream extends OutputStream
{
	/**
	 * Sum of the bytes passed to the write methods; as an int it wraps to negative past about 2
	 * GB.
	 */
	private int count;

	public CountingOutputStream()
	{
		count = 0;
	}

	@Override
	public void close()
	{
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void write(byte[] b)
	{
		count += b.length;
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		count += len;
	}

	@Override
	public void write(int b)
	{
		count++;
	}

	public int getCount()
	{
		return count;
	}
}
