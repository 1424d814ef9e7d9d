/*
 * Extends the system class loader's search path at run time. The String and File overloads turn
 * their argument into a URL and pass it to the URL overload, which calls a URLClassLoader method
 * by reflection. That method's name and the error message come from a table filled once when the
 * class loads.
 */
package pl.com.galmelix.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds files to the system class path.
 */
public class ClassPathLoader {
	
	/**
	 * Filled by the static block below: entry 1 is the reflected method name and entry 0 is the
	 * IOException message.
	 */
	private static final String[] lookupStrings;
	static {
		// decodes the lookup strings, each chunk prefixed by its length
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '.';
		int offset = -1;
		while ( true ) {
			char[] chars = encoded.substring( ++offset, offset + chunkLength ).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7 ) {
					case 0: mask = 92; break;
					case 1: mask = 106; break;
					case 2: mask = 53; break;
					case 3: mask = 58; break;
					case 4: mask = 75; break;
					case 5: mask = 12; break;
					default: mask = 107; break;
				}
				chars[index] = ( char )( chars[index] ^ ( 67 ^ mask ) );
				index++;
			} while ( index < chars.length );
			decoded[count++] = new String( chars ).intern();
			if ( ( offset += chunkLength ) >= encodedLength ) {
				break;
			}
			chunkLength = encoded.charAt( offset );
		}
		lookupStrings = decoded;
	};
	/**
	 * Parameter list for the reflective lookup, matching the single URL that addJar passes to
	 * invoke.
	 */
	private static final Class[] parameterTypes = new Class[] { URL.class };


	/**
	 * @see ClassPathLoader#addJar(java.io.File)
	 */
	public static void addJar( String pathString ) throws IOException {
		addJar( new File( pathString ) );
	}

	/**
	 * Adds the file through its URI-based URL.
	 */
	public static void addJar( File file ) throws IOException {
		addJar( file.toURI().toURL() );
	}

	/**
	 * Adds the URL to the system class loader through reflection.
	 */
	public static void addJar( URL url ) throws IOException {
		// This cast runs before the try, so a ClassCastException here reaches the caller
		// unwrapped.
		URLClassLoader systemClassLoader = ( URLClassLoader )ClassLoader.getSystemClassLoader();
		Class<URLClassLoader> classLoaderClass = URLClassLoader.class;

		try {
			Method method = classLoaderClass.getDeclaredMethod( lookupStrings[1], parameterTypes );
			// Lets invoke call the method even when it is not public.
			method.setAccessible( true );
			method.invoke( systemClassLoader, url );
		} catch ( Throwable throwable ) {
			// Any lookup, access or invocation failure is printed and rethrown as a bare
			// IOException without the cause attached.
			throwable.printStackTrace();
			throw new IOException( lookupStrings[0] );
		}
	}
}
