package pl.com.galmelix.crypto.library.copy;

import java.net.URI;

/**
 * One file of the task-list window's copying task (in no part; written from 034's controller,
 * which lists these in its result panel and hands them to the copying adapter): the file's
 * source, its destination and, where the item names one, its archive location.
 */
public class CopyItem
{
	private final URI source;
	private final URI destination;
	private final URI archive;

	public CopyItem( URI source, URI destination, URI archive )
	{
		this.source = source;
		this.destination = destination;
		// Null is accepted for archive and means no archive copy is made. Source and destination
		// are not checked.
		this.archive = archive;
	}

	public URI getSource()
	{
		return source;
	}

	public URI getDestination()
	{
		return destination;
	}

	public URI getArchive()
	{
		return archive;
	}

	public String toString()
	{
		// The archive is left out, and a null source makes this throw.
		return source.getPath() + " -> " + destination.getPath();
	}
}
