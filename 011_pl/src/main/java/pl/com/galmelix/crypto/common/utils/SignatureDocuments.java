package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;

/**
 * The signature containers (ASiC-S) the signers write when the properties ask for one: a ZIP
 * holding the container's media type first and uncompressed, the signed file, and the signature
 * under META-INF (a CMS signature for the CAdES forms, an XML one for XAdES).
 */
public class SignatureDocuments {
    private static final String MIME_TYPE = "application/vnd.etsi.asic-s+zip";

    /**
     * Writes the container of a detached signature and the file it signs.
     *
     * @param signature the encoded signature
     * @param type its form
     * @param data the signed file
     * @param target where the container goes
     */
    public static void save(byte[] signature, SignatureType type, URI data, URI target) throws TransportException {
        ByteArrayOutputStream container = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(container)) {
            // The media type must be the first entry and stored uncompressed, so readers can spot
            // the container from its leading bytes.
            byte[] mimeType = MIME_TYPE.getBytes("US-ASCII");
            ZipEntry mimeEntry = new ZipEntry("mimetype");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // rejects it.
            mimeEntry.setMethod(ZipEntry.STORED);
            mimeEntry.setSize(mimeType.length);
            CRC32 crc = new CRC32();
            crc.update(mimeType);
            mimeEntry.setCrc(crc.getValue());
            zip.putNextEntry(mimeEntry);
            zip.write(mimeType);
            zip.closeEntry();

            // Only the file's name is kept; its directories are dropped from the entry name.
            zip.putNextEntry(new ZipEntry(new File(data.getPath()).getName()));
            zip.write(DataReader.readData(data));
            zip.closeEntry();

            // XAdES signatures go in as XML, and every other form goes in as a CMS .p7s file.
            zip.putNextEntry(new ZipEntry(type.isXAdES() ? "META-INF/signatures.xml" : "META-INF/signature.p7s"));
            zip.write(signature);
            zip.closeEntry();
        } catch (IOException ex) {
            // Any failure while reading the file or building the ZIP becomes a TransportException
            // with code 1300.
            throw new TransportException(ex.getMessage(), 1300);
        }
        // The target is written only after the try block has closed the ZIP, so the central
        // directory is complete.
        DataWriter.writeData(target, container.toByteArray());
    }
}
