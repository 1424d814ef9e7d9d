package pl.com.galmelix.crypto.library.gui.resources;

import pl.com.galmelix.resources.ResourceLoader;

/**
 * The task-list window's image loader: the bytes of an image shipped with the library, by its
 * resource name (empty when there is none), read through the SDK's ResourceLoader.
 */
public class ImageLoader
{
	public static byte[] loadImage( String name )
	{
		// This adds no checks or caching of its own around ResourceLoader.
		return ResourceLoader.readResource( name );
	}
}
