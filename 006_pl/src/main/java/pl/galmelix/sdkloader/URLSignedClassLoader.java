/*
 * URLClassLoader whose constructors pass their arguments straight to the superclass, and whose
 * getPermissions grants AllPermission to every code source it defines classes from.
 */
package pl.galmelix.sdkloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

public class URLSignedClassLoader extends URLClassLoader
{
	public URLSignedClassLoader(URL[] urls)
	{
		super(urls);
	}

	public URLSignedClassLoader(URL[] urls, ClassLoader parent)
	{
		super(urls, parent);
	}

	public URLSignedClassLoader(URL[] urls, final Class<?> clazz)
	{
		super(urls);
		// Links the given class; like the single-argument form, this loader gets the system class
		// loader as its parent.
		super.resolveClass(clazz);
	}

	public URLSignedClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory)
	{
		super(urls, parent, factory);
	}

	@Override
	protected PermissionCollection getPermissions(CodeSource codeSource)
	{
		// Builds a new collection on each call and never reads codeSource, so location and signers
		// do not change what is granted.
		Permissions perms = new Permissions();
		perms.add(new AllPermission()); // should grant some less permission in
										// normal cases.
		return (perms);
	}
}
