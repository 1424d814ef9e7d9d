/*
 * Wraps content with a tag and writes it as a header, built from that tag, the constant a and the
 * content length, followed by the content bytes. The length is needed before the header, so a(ai,
 * OutputStream) first encodes the content fully, into a temporary file for some m, u and V content
 * and into a byte array otherwise.
 */
package org.mozilla.jss.asn1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pl.com.galmelix.crypto.common.utils.ByteComparator;

/**
 * Wraps a value in a constructed element carrying its own tag.
 */
public class K implements j {

	public static final M a = M.c;

	private j b;

	private ai c;

	/**
	 * Both arguments must be non-null; that condition is handed to f.a before either field is set.
	 */
	public K(ai tag, j encodable) {
		org.mozilla.jss.util.f.a(tag != null && encodable != null);
		this.b = encodable;
		this.c = tag;
	}

	public j a_4() {
		return b;
	}

	@Override
	public ai a_3() {
		return c;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		a(c, stream);
	}

	@Override
	public void a(ai tag, OutputStream stream)
			throws IOException {
		byte[] bytes;
		int count;
		// The m and u temporary-file branches are tried only when this call returns null.
		String[] d = ai.d();

		boolean matches = this.b instanceof org.mozilla.jss.c.m;
		if (d == null) {
			if (matches) {
				org.mozilla.jss.c.m container = (org.mozilla.jss.c.m) this.b;
				// large nested content is buffered in a temporary file
				if (container.c() != null && container.c().c() != null
						&& container.c().c().b()) {
					// write the content into a temporary file
					final File contentFile = ByteComparator.createTempFile();
					try (
						FileOutputStream fos = new FileOutputStream(contentFile)
					) {
						this.b.a(fos);
					}
					// The file is reopened only after try-with-resources has closed the output
					// stream, so available() gives the full written length for the header.
					try (
						FileInputStream fis = new FileInputStream(contentFile)
					) {
						// this will create the content header.
						new g(tag, a, fis.available()).a(stream);
						// Copies in 1048576-byte chunks until read returns 0 or -1.
						byte _buffer_[] = new byte[1048576];
						int total = 0;
						while((count=fis.read(_buffer_))>0){
							stream.write(_buffer_,0,count);
							if(d!=null) return;
							if(d!=null) break;
						}
					}
					finally{
						// delete temp file
						try {
							ByteComparator.deleteFile(contentFile);
						} catch (Exception ex) {
						}
					}
					return;
				}
			}

			// A u whose a_4() is true is buffered the same way, but its streams are handled by
			// hand; the finally block closes both and deletes the file, ignoring any failure.
			if (this.b instanceof org.mozilla.jss.c.u
					&& ((org.mozilla.jss.c.u) this.b).a_4()) {
				// write the content into a temporary file
				final File contentFile = ByteComparator.createTempFile();
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(contentFile);
					this.b.a(fos);
					fos.close();
					fis = new FileInputStream(contentFile);
					
					// this will create the content header.
					new g(tag, a, fis.available()).a(stream);

					byte _buffer_[] = new byte[(int)5120000];
					int total = 0;
					while((count=fis.read(_buffer_))>0){
						stream.write(_buffer_,0,count);
						if(d!=null) break;
					}
					fis.close();
				} finally {
					if (fos != null) try {
						fos.close();
					} catch (Exception ex2) {
					}
					if (fis != null) try {
						fis.close();
					} catch (Exception ex2) {
					}
					try {
						ByteComparator.deleteFile(contentFile);
					} catch (Exception ex3) {
					}
				}
				return;
			}

			matches = this.b instanceof V;
		}

		// A V whose b() is true is also buffered; the file is deleted once the read reaches the
		// end and again in finally, where a failure is ignored.
		if (matches && ((V) this.b).b()) {
			// write the content into a temporary file
			final File contentFile = ByteComparator
					.createTempFile();
			try (
				FileOutputStream fos = new FileOutputStream(
						contentFile)) {
				this.b.a(fos);
			}
			try (
				FileInputStream fis = new FileInputStream(
						contentFile)) {
				// this will create the content header.
				new g(tag,
						a,
						fis.available())
						.a(stream);
				byte _buffer_[] = new byte[(int) 5120000];
				int total = 0;
				while (true) {
					if ((count = fis
							.read(_buffer_)) <= 0) {
						// delete temp file once it has been copied
						ByteComparator
								.deleteFile(contentFile);
						break;
					}
					stream.write(_buffer_, 0,
							count);
					if (d != null)
						break;
				}
			} finally {
				// delete temp file
				try {
					ByteComparator
							.deleteFile(contentFile);
				} catch (Exception ex) {
				}
			}
			return;
		}

		{
			// Default path: the content is encoded into memory so that bytes.length can go into
			// the header before the bytes themselves.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				this.b.a(baos);
				bytes = baos.toByteArray();
				new g(tag, a,
						bytes.length).a(stream);
				stream.write(bytes);
			} finally {
				if (baos != null)
					baos.close();
			}
		}
	}

	/**
	 * Only builds and returns a new L from the tag and template; nothing is written here.
	 */
	public static L a(ai tag, h template) {
		return new L(tag, template);
	}
}
