package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;

/**
 * Writes a signature with its signed file as an ASiC-S container (ETSI EN 319 162): a ZIP whose
 * first entry is the uncompressed media type, then the signed file under its own name, then the
 * signature in META-INF (signature.p7s for a CMS signature, signatures.xml for an XML one).
 */
public class AsicContainerWriter {

    static final String MIME_TYPE = "application/vnd.etsi.asic-s+zip";

    public static void write(byte[] signature, SignatureType type, URI content, URI output)
            throws IOException, TransportException {
        byte[] data = DataReader.readData(content);
        OutputStream out = new FileOutputStream(new File(output.getPath()));
        ZipOutputStream zip = new ZipOutputStream(out);
        try {
            byte[] mime = MIME_TYPE.getBytes(StandardCharsets.US_ASCII);
            ZipEntry mimeEntry = new ZipEntry("mimetype");
            // The mimetype entry is STORED, and a STORED entry needs its size and CRC set before
            // putNextEntry, or ZipOutputStream throws.
            mimeEntry.setMethod(ZipEntry.STORED);
            mimeEntry.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            mimeEntry.setCrc(crc.getValue());
            // Written as the first entry so the media type sits uncompressed at the start of the
            // archive.
            zip.putNextEntry(mimeEntry);
            zip.write(mime);
            zip.closeEntry();

            // Only the last path segment is used, so folders of the content URI are not kept in
            // the container.
            zip.putNextEntry(new ZipEntry(ByteUtils.getFileName(content)));
            zip.write(data);
            zip.closeEntry();

            // Any XML signature type goes to signatures.xml; every other type is written as a CMS
            // signature.
            boolean xml = type.isXAdES() || type.isASICSXAdES() || type.isXMLDSIG();
            zip.putNextEntry(new ZipEntry(xml ? "META-INF/signatures.xml" : "META-INF/signature.p7s"));
            zip.write(signature);
            zip.closeEntry();
        } finally {
            zip.close();
        }
    }
}
