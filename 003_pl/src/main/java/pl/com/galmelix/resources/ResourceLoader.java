package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Retrieves resource content as raw bytes.
 */
public class ResourceLoader {

	private static int[] state;
	

	/**
	 * Returns the URL of the resource specified by the given path.
	 * 
	 * @param uri the path of the resource
	 * @return the resource's URL, or null if it is not found
	 * @throws URISyntaxException
	 * @throws MalformedURLException
	 */  

	public static URL getResource(String uri) 
	throws URISyntaxException, MalformedURLException {
		return ResourceLoader.class.getResource(uri);
	}
	
	

	/**
	 * Reads the content of the resource specified by the given path.
	 * Returns an empty array if the resource cannot be read.
	 */
	public static byte[] readResourceBytes(String uri) {

		int nextByte;
		int[] state = getCache(); 
		try {
			InputStream is = ResourceLoader.class.getResourceAsStream(uri);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			while ((nextByte = is.read()) != -1){
				if (state == null) {
					break;
				}
				os.write(nextByte);
			}
								
			byte[] data = os.toByteArray();
			return data;
			
		} catch(Exception ex) {
			ex.printStackTrace();
			return new byte[0];
		}		
		
	}
	


	public static void setCache(int[] cache) {
		ResourceLoader.state = cache;
	}

	public static int[] getCache() {
		return state;
	}	
	
	
	static {

			if (ResourceLoader.getCache() == null) {
				setCache(new int[3]);
			}
	}
}
