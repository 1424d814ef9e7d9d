/*
 * Copies an input stream either into a temporary file marked for deletion at JVM exit or into a
 * byte array, and closes the source stream in both cases. Each copy loop reads up to 1024 bytes at
 * a time and writes exactly the count returned.
 */
package pl.com.galmelix.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	
	public static File writeTempFile(String prefix, String suffix, byte[] data)
		throws IOException {
		return writeTempFile(prefix,suffix,new ByteArrayInputStream(data));
	}

	public static File writeTempFile(String prefix, String suffix,
			InputStream stream) throws IOException {
		File file=File.createTempFile(prefix, suffix);
		file.deleteOnExit();
		try{
			try(OutputStream out=new FileOutputStream(file)){
				int read;
				byte[] bytes=new byte[1<<10];
				while ((read=stream.read(bytes))!=-1){
					out.write(bytes,0,read);
				}
				out.flush();
			}
		} finally{
			// The source is closed even if creating or writing the file fails; a failed close is
			// only printed, so it never replaces the copy's result or exception.
			try{
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static byte[] readBytes(InputStream stream)
			throws IOException {
		try(ByteArrayOutputStream out=new ByteArrayOutputStream()){
			int read;
			byte[] bytes=new byte[1<<10];
			while((read=stream.read(bytes))!=-1){
				out.write(bytes,0,read);
			}
			return out.toByteArray();
		} finally{
			try{
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the file fresh, so available() counts from position zero.
	 */
	public static int availableBytes(File file) throws IOException{
		try(FileInputStream in=new FileInputStream(file)){
			return in.available();
		}
	}
}
