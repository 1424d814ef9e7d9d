/*
 * Reads images stored as items in a HEIF box structure into BufferedImages, and writes a
 * BufferedImage back as a single HEVC-coded item. On reading, HeifFile parses the top-level boxes
 * through the Box.read factory and keeps direct references to the meta children.
 * HeifContext.interpret_heif_file then turns the item, reference and property boxes into HeifImage
 * records, and decodeImagePlanar fetches an item's bytes through iloc or idat, decodes them by
 * item type and applies the rotation, mirror and crop properties in association order. On writing,
 * a fresh HeifContext starts from an empty box tree, encode_image fills it with one item, its
 * properties and length-prefixed NAL data, and HeifFile.write serializes the boxes with
 * placeholder headers, appends mdat and then patches the iloc content once the offsets are known.
 */
package com.fenrevia.image.heic.common;

import com.fenrevia.image.utility.ByteWriter;
import com.fenrevia.image.utility.DataByteBig;
import com.fenrevia.image.utility.DataReader;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points plus the nested box, item and codec types. Each entry point builds its own
 * HeifContext, so no parsing or encoding state carries over from one call to the next.
 */
public class HStruct {

    /**
     * Tries three sources in turn and returns the first image that decodes: the primary item, then
     * the parsed items one at a time, then the raw payload of the top-level mdat boxes. Returns
     * null when none of them yields an image.
     */
    public static BufferedImage read(final DataReader fileAccess) throws IOException {

        final HeifContext ctx = new HeifContext();
        ctx.read(fileAccess);

        // When no visible item matched the pitm id, primary_image is the blank record made in
        // interpret_heif_file, with id 0. decodeImagePlanar then returns null unless an item 0
        // exists, and the fallbacks below take over.
        final HeifImage hImage = ctx.primary_image;

        BufferedImage image = ctx.decodeImagePlanar(hImage.id);

        if (image == null) {
            // all_images is a HashMap, so the order in which fallback items are tried follows the
            // map's iteration order and not the order of the items in the file.
            for (final int key : ctx.all_images.keySet()) {
                image = ctx.decodeImagePlanar(key);
                if (image != null) {
                    break;
                }
            }
        }

        // Last resort: the mdat payload is handed straight to the HEVC decoder, so it has to
        // consist of 4-byte length-prefixed NAL units. The loop does not stop after a success, so
        // the result for the last mdat box is the one returned.
        if (image == null) {
            for (final Box box : ctx.heif_file.topLevelBoxes) {
                if (box.hdr.short_type == Box.MDAT) {

                    // header_size already counts the 64-bit largesize and uuid extensions, so the
                    // read starts at the first payload byte.
                    fileAccess.moveTo(box.hdr.offset + box.hdr.header_size);
                    // The payload length comes from the box header; checkedLength rejects a
                    // declared size that runs past the end of the data before any array is
                    // allocated.
                    final byte[] data = new byte[checkedLength(fileAccess, box.hdr.box_size - box.hdr.header_size)];
                    fileAccess.read(data);

                    image = HeifContext.decodeHEVC(data);
                }
            }
        }

        return image;
    }

    /**
     * Validates a length taken from the file before it is cast to int and used as an array size.
     * Example: reader length 1000 at position 950 leaves 50 bytes, so a requested length of 100
     * throws IOException, while 50 is returned as is. Because the available count is itself built
     * from int values, any length that passes the check also fits in an int.
     */
    private static int checkedLength(final DataReader reader, final long length) throws IOException {
        final long available = (long) reader.getLength() - reader.getPosition();
        if (length < 0 || length > available) {
            throw new IOException("Data length " + length + " exceeds the available data");
        }
        return (int) length;
    }

    /**
     * The thumbnail id is set by interpret_heif_file from a thmb reference that targets the
     * primary item. Without one, the primary itself is decoded only when both its width and height
     * are at most 256: a 256x200 primary is returned, while a 257-pixel-wide one gives null.
     */
    public static BufferedImage readThumbnail(final DataReader fileAccess) throws IOException {
        final HeifContext ctx = new HeifContext();
        ctx.read(fileAccess);

        if (ctx.m_thumbnail_ID > -1) {
            return ctx.decodeImagePlanar(ctx.m_thumbnail_ID);
        } else if (ctx.primary_image.width < 257 && ctx.primary_image.height < 257) {
            return ctx.decodeImagePlanar(ctx.primary_image.id);
        } else {
            return null;
        }
    }

    /**
     * encode_image must run before write: it adds the item, its properties and the data extents
     * that write later places in mdat and records in iloc. The constructor has already built the
     * empty box tree that both calls work on.
     */
    public static void write(final BufferedImage bImg, final ByteWriter writer) {
        final HeifContext ctx = new HeifContext();
        ctx.encode_image(bImg);
        ctx.write(writer);
    }

    /**
     * This is a HEIC file class
     */
    private static class HeifFile {

        /**
         * Kept in file order; write serializes them in this order, and HStruct.read scans it for
         * mdat boxes.
         */
        private final List<Box> topLevelBoxes = new ArrayList<>();

        private META metaBox = new META();

        private FTYP ftypBox = new FTYP();

        private HDLR hdlrBox = new HDLR();

        private PITM pitmBox = new PITM();

        private IPRP iprpBox = new IPRP();

        private IPCO ipcoBox = new IPCO();

        private IPMA ipmaBox = new IPMA();

        private ILOC ilocBox = new ILOC();

        private IDAT idatBox = new IDAT();

        private IREF irefBox = new IREF();

        private IINF iinfBox = new IINF();

        private MOOV moovBox;

        /**
         * Keyed by item_ID, so a later infe with an id already seen replaces the earlier entry.
         */
        private Map<Integer, INFE> infeBoxes = new HashMap<>();

        /**
         * Kept after parsing so item data can be fetched later by absolute offset;
         * get_compressed_image_data depends on read having stored it.
         */
        DataReader m_input_stream;

        /**
         * Read the HEIF file into memory
         */
        void read(final DataReader fileAccess) throws IOException {

            m_input_stream = fileAccess;

            // The loop runs while at least five bytes remain. Example: length 100 at position 96
            // gives 100 < 100, which is false, so up to four trailing bytes are ignored rather
            // than parsed as a truncated header.
            while (fileAccess.getPosition() + 4 < fileAccess.getLength()) {

                Box box = new Box();
                // Box.read returns a new subclass instance chosen from the parsed header type; the
                // placeholder created on the line above is discarded.
                box = box.read(fileAccess);

                topLevelBoxes.add(box);

                // Only ftyp, meta and moov get dedicated references. When several boxes of one of
                // these types occur, the last one wins. mdat is reachable only through
                // topLevelBoxes.
                switch (box.hdr.short_type) {
                    case Box.FTYP:
                        ftypBox = (FTYP) box;
                        break;
                    case Box.META:
                        metaBox = (META) box;
                        break;
                    case Box.MOOV:
                        moovBox = (MOOV) box;
                        break;
                }
            }

            // Without a meta box in the file, metaBox is still the childless default, so every
            // lookup below returns null.
            hdlrBox = (HDLR) metaBox.get_child_box(Box.HDLR);
            pitmBox = (PITM) metaBox.get_child_box(Box.PITM);

            // When there is no iprp, ipcoBox and ipmaBox keep their empty defaults, so property
            // lookups return empty results instead of failing.
            iprpBox = (IPRP) metaBox.get_child_box(Box.IPRP);
            if(iprpBox != null) {
                ipcoBox = (IPCO) iprpBox.get_child_box(Box.IPCO);
                ipmaBox = (IPMA) iprpBox.get_child_box(Box.IPMA);
            }

            ilocBox = (ILOC) metaBox.get_child_box(Box.ILOC);
            idatBox = (IDAT) metaBox.get_child_box(Box.IDAT);

            irefBox = (IREF) metaBox.get_child_box(Box.IREF);

            iinfBox = (IINF) metaBox.get_child_box(Box.IINF);

            // Without an iinf box the item map stays empty, so the file appears to contain no
            // items at all.
            if (iinfBox != null) {
                final List<Box> infe_boxes = iinfBox.get_child_boxes(Box.INFE);

                for (final Box box : infe_boxes) {
                    final INFE infe_box = (INFE) box;
                    infeBoxes.put(infe_box.item_ID, infe_box);
                }
            }
        }

        /**
         * Resets the object to the smallest tree an encoded file needs: ftyp and meta at top
         * level, meta holding hdlr, pitm, iloc, iinf and iprp, and iprp holding ipco and ipma. The
         * order of the appendChild calls is the order in which the children are written.
         */
        void new_empty_file() {

            if (m_input_stream != null) {
                // Rewinds an attached input so that a later read starts from the first byte.
                m_input_stream.moveTo(0);
            }

            topLevelBoxes.clear();

            // --- build basic metadata structure

            ftypBox = new FTYP();
            hdlrBox = new HDLR();
            metaBox = new META();
            ipcoBox = new IPCO();
            ipmaBox = new IPMA();
            ilocBox = new ILOC();
            iinfBox = new IINF();
            irefBox = new IREF();
            iprpBox = new IPRP();
            pitmBox = new PITM();

            metaBox.appendChild(hdlrBox);
            metaBox.appendChild(pitmBox);
            metaBox.appendChild(ilocBox);
            metaBox.appendChild(iinfBox);
            metaBox.appendChild(iprpBox);
            iprpBox.appendChild(ipcoBox);
            iprpBox.appendChild(ipmaBox);

            // Clearing the map lets get_unused_item_id hand out ids starting from 1 again.
            infeBoxes.clear();

            topLevelBoxes.add(ftypBox);
            topLevelBoxes.add(metaBox);
        }

        // --- image access

        int get_num_images() {
            // Counts every infe entry, which includes non-image items such as Exif blocks.
            return infeBoxes.size();
        }

        int get_primary_image_ID() {
            // In a tree built by new_empty_file this is PITM's default of 1.
            return pitmBox.item_ID;
        }

        /**
         * A snapshot of the map keys taken in HashMap iteration order; callers iterate this array
         * so that the map itself is not traversed while it is being used elsewhere.
         */
        private int[] get_item_IDs() {
            final int[] res = new int[infeBoxes.size()];
            int p = 0;

            for (final Integer integer : infeBoxes.keySet()) {
                res[p++] = integer;
            }

            return res;
        }

        boolean image_exists(final int ID) {
            return infeBoxes.containsKey(ID);
        }

        private INFE get_infe(final int id) {
            return infeBoxes.get(id);
        }

        int get_item_type(final int ID) {
            // Assumes an infe exists for ID; callers take the ids from the map itself or check
            // image_exists first.
            final INFE infe = get_infe(ID);

            return infe.item_type;
        }

        String get_content_type(final int ID) {
            // content_type is filled only for infe version 0 or 1, or for MIME items, so it can be
            // null for other items.
            final INFE infe = get_infe(ID);

            return infe.content_type;
        }

        private List<Prop> get_properties(final int id) {
            return ipcoBox.get_properties_for_item_ID(id, ipmaBox);
        }

        /**
         * Builds a byte stream the HEVC decoder can read directly. For hvc1 items, each
         * parameter-set NAL unit from the hvcC property comes first, each with a 4-byte length,
         * followed by the item's own bytes. decodeHEVC reads every unit with a 32-bit length
         * prefix, so the item extents need 4-byte prefixes too. Other item types get just their
         * raw bytes. Throws IOException when the item has no iloc entry or an hvc1 item has no
         * hvcC property.
         */
        byte[] get_compressed_image_data(final int id) throws IOException {
            final ByteWriter out = new ByteWriter();

            final INFE infe = get_infe(id);

            final int item_type = infe.item_type;

            // --- get data from mdat

            final List<Item> items = ilocBox.m_items;
            Item item = null;
            // The first iloc item with this id is used; any later duplicates are not read.
            for (final Item i : items) {
                if (i.item_ID == id) {
                    item = i;
                    break;
                }
            }

            if (item == null) {
                throw new IOException("item id : " + id + " has no compressed data");
            }

            if (item_type == Box.HVC1) {
                // --- get header data

                final List<Prop> props = ipcoBox.get_properties_for_item_ID(id, ipmaBox);

                HVCC hvccBox = null;

                for (final Prop prop : props) {
                    if (prop.property.hdr.short_type != Box.HVCC) {
                        continue;
                    }

                    hvccBox = (HVCC) prop.property;
                    if (hvccBox != null) {
                        break;
                    }
                }

                if (hvccBox == null) {
                    throw new IOException("no hvcc box found in data");
                }

                // The parameter sets go before the slice data so that the decoder has VPS, SPS and
                // PPS in hand before it reaches the first slice.
                hvccBox.get_headers(out);
                ilocBox.readData(item, m_input_stream, idatBox, out);
            } else {
                ilocBox.readData(item, m_input_stream, idatBox, out);
            }

            return out.toArray();
        }

        // --- access to codec configuration (needed to initialize the decoder properly)

        int get_image_chroma_from_config(final int imageID) {
            final Box box = ipcoBox.get_property_for_item_ID(imageID, ipmaBox, Box.HVCC);
            if (box != null) {
                final HVCC hvcC_box = (HVCC) box;
                return hvcC_box.get_configuration().chroma_format;
            } else {
                return 0;
            }
        }

        /**
         * Falls back to 8 bits when the item has no hvcC property; the chroma variant below does
         * the same.
         */
        int get_luma_bpp_from_config(final int imageID) {
            final Box box = ipcoBox.get_property_for_item_ID(imageID, ipmaBox, Box.HVCC);
            if (box != null) {
                final HVCC hvcC_box = (HVCC) box;
                return hvcC_box.get_configuration().bit_depth_luma;
            } else {
                return 8;
            }
        }

        int get_chroma_bpp_from_config(final int imageID) {
            final Box box = ipcoBox.get_property_for_item_ID(imageID, ipmaBox, Box.HVCC);
            if (box != null) {
                final HVCC hvcC_box = (HVCC) box;
                return hvcC_box.get_configuration().bit_depth_chroma;
            } else {
                return 8;
            }
        }

        // --- writing

        void write(final ByteWriter writer) {
            for (final Box bb : topLevelBoxes) {
                bb.derive_box_version();
                bb.write(writer);
            }

            ilocBox.write_mdat_after_iloc(writer);
        }

        /**
         * Format 1 and format 4 select different major brands. Any other value prints a message
         * and leaves ftyp unchanged. Brands are appended rather than replaced, so calling this
         * twice adds duplicates to the compatible list.
         */
        void set_brand(final int format) {
            switch (format) {
                case 1:
                    ftypBox.major_brand = HeifContext.heif_1_brand;
                    ftypBox.minor_version = 0;
                    ftypBox.add_compatible_brand(HeifContext.mif1_brand);
                    ftypBox.add_compatible_brand(HeifContext.heif_1_brand);
                    break;
                case 4:
                    ftypBox.major_brand = HeifContext.avif_1_brand;
                    ftypBox.minor_version = 0;
                    ftypBox.add_compatible_brand(HeifContext.mif1_brand);
                    ftypBox.add_compatible_brand(HeifContext.avif_1_brand);
                    break;
                default:
                    System.out.println("Unknown compression brand set");
                    break;
            }
        }

        /**
         * Linear search upward from 1 for an id that no infe uses. Example: with ids {1, 2, 4} the
         * loop rejects 1 and 2 and returns 3. The map keys equal the item_IDs they hold, so
         * scanning the values gives the same answer as containsKey.
         */
        int get_unused_item_id() {
            int id = 1;

            while (true) {
                boolean id_exists = false;

                for (final Integer key : infeBoxes.keySet()) {
                    final INFE infe = infeBoxes.get(key);
                    if (infe.item_ID == id) {
                        id_exists = true;
                        break;
                    }
                }

                if (!id_exists) {
                    break;
                }

                id++;
            }

            return id;
        }

        int add_new_image(final int item_type) {
            final INFE box = add_new_infe_box(item_type);
            return box.item_ID;
        }

        /**
         * The new entry goes both into the lookup map and under iinf; the second step is what
         * makes it part of the written file. Its box version is chosen later, at write time.
         */
        INFE add_new_infe_box(final int item_type) {
            final int id = get_unused_item_id();

            final INFE infe = new INFE();
            infe.item_ID = id;
            infe.hidden_item = false;
            infe.item_type = item_type;

            infeBoxes.put(id, infe);

            iinfBox.appendChild(infe);

            return infe;
        }

        /**
         * appendChild returns a zero-based position, while ipma property indices start at 1
         * (get_properties_for_item_ID skips index 0), hence the +1. Example: the first property
         * under ipco sits at position 0 and is referenced as 1. Size is marked non-essential.
         */
        void add_ispe_property(final int id, final int width, final int height) {
            final ISPE ispe = new ISPE();
            ispe.set_size(width, height);

            final int index = ipcoBox.appendChild(ispe);

            Prop assoc = new Prop();
            assoc.essential = false;
            assoc.index = index + 1;

            ipmaBox.add_property_for_item_ID(id, assoc);
        }

        /**
         * Must be called before set_hvcC_configuration and append_hvcC_nal_data, because both
         * locate this box through the ipma association added here. hvcC is marked essential.
         */
        void add_hvcC_property(final int id) {
            HVCC hvcC = new HVCC();

            int index = ipcoBox.appendChild(hvcC);

            Prop assoc = new Prop();
            assoc.essential = true;
            assoc.index = index + 1;

            ipmaBox.add_property_for_item_ID(id, assoc);

        }

        /**
         * The crop window is sw x sh inside the coded dw x dh image, and its offset is measured
         * from the image centre. Example: sw=100 and dw=104 give 99/2 - 103/2 = 49 - 51 = -2.
         * CLAP.getLeft(104) then computes -2 + 51 - 49 = 0, so the crop starts at the left edge
         * and drops the four padding columns on the right. The denominators stay 1.
         */
        void add_clap(final int id, final int sw, final int sh, final int dw, final int dh) {
            CLAP clap = new CLAP();

            clap.widthN = sw;
            clap.widthD = 1;
            clap.heightN = sh;
            clap.heightD = 1;
            clap.horOffsetN = (sw - 1) / 2 - (dw - 1) / 2;
            clap.verOffsetN = (sh - 1) / 2 - (dh - 1) / 2;

            int index = ipcoBox.appendChild(clap);

            Prop assoc = new Prop();
            assoc.essential = true;
            assoc.index = index + 1;

            ipmaBox.add_property_for_item_ID(id, assoc);
        }

        /**
         * Each call adds a separate one-unit array to hvcC; units are later emitted in the order
         * appended.
         */
        void append_hvcC_nal_data(final int id, final byte[] nal_data) {
            final HVCC hvcC = (HVCC) ipcoBox.get_property_for_item_ID(id, ipmaBox, Box.HVCC);

            hvcC.append_nal_data(nal_data);
        }

        /**
         * Uses construction method 0, so these bytes go into mdat when the file is written and are
         * addressed by file offset.
         */
        void append_iloc_data(final int id, final byte[] nal_packets) {
            ilocBox.appendData(id, nal_packets, 0);
        }

        void set_hvcC_configuration(final int id, final ConfigHVCC config) {
            final HVCC hvcC = (HVCC) ipcoBox.get_property_for_item_ID(id, ipmaBox, Box.HVCC);
            hvcC.set_configuration(config);
        }

        /**
         * Prefixes the unit with its length as a 4-byte big-endian value. Example: a 300-byte unit
         * gets 00 00 01 2C in front. This matches the 32-bit lengths decodeHEVC reads and hvcC's
         * default length size of 4.
         */
        void append_iloc_data_with_4byte_size(final int id, final byte[] data) {
            int size = data.length;

            final byte[] nal = new byte[size + 4];

            nal[0] = (byte) ((size >> 24) & 0xFF);
            nal[1] = (byte) ((size >> 16) & 0xFF);
            nal[2] = (byte) ((size >> 8) & 0xFF);
            nal[3] = (byte) ((size) & 0xFF);

            System.arraycopy(data, 0, nal, 4, size);

            append_iloc_data(id, nal);
        }

        void set_primary_item_id(final int id) {
            pitmBox.item_ID = id;
        }

        /**
         * Creates the iref box and attaches it under meta only when no iref is held; otherwise the
         * existing box receives the new reference.
         */
        void add_iref_reference(final int type, final int from, final List<Integer> to) {
            if (irefBox == null) {
                irefBox = new IREF();
                metaBox.appendChild(irefBox);
            }

            irefBox.add_reference(type, from, to);
        }
    }

    /**
     * The interpreted view of a file: one HeifImage per item keyed by item id, the list of
     * top-level images, the primary record and the thumbnail id, together with the decode and
     * encode operations built on top of the HeifFile.
     */
    private static class HeifContext {

        // brands written to the 'ftyp' box
        static final int heif_1_brand = 0x68656963;
        static final int mif1_brand = 0x6D696631;
        static final int avif_1_brand = 0x61766966;

        /**
         * Starts from an empty box tree, ready for encode_image. read later swaps in a freshly
         * parsed HeifFile, leaving this one unused.
         */
        HeifContext() {

            heif_file = new HeifFile();
            heif_file.new_empty_file();

            all_images.clear();
            top_level_images.clear();
            primary_image = new HeifImage();
        }

        /**
         * Parsing has to finish before interpretation, because interpret_heif_file relies on the
         * infe map, iref and ipma built by HeifFile.read.
         */
        void read(final DataReader reader) throws IOException {

            heif_file = new HeifFile();
            heif_file.read(reader);

            interpret_heif_file();
        }

        void write(final ByteWriter writer) {
            heif_file.write(writer);
        }

        void remove_top_level_image(final HeifImage image) {
            top_level_images.remove(image);
        }

        boolean item_type_is_image(final int item_type) {
            // Every item type is accepted, so Exif and MIME items also get HeifImage records in
            // all_images; decodeImagePlanar later returns null for their types.
            return true;
        }

        /**
         * Runs in passes over the parsed boxes. The first creates the records and picks the
         * primary. The second walks iref to find the thumbnail and to move thumbnails and
         * auxiliary images out of the top-level list. The third applies ispe, irot and colr
         * properties. The fourth attaches Exif blocks to the images they describe.
         */
        private void interpret_heif_file() throws IOException {
            all_images.clear();
            top_level_images.clear();
            primary_image = new HeifImage();

            final int[] image_IDs = heif_file.get_item_IDs();

            boolean primary_is_grid = false;
            for (final int id : image_IDs) {
                final INFE infe_box = heif_file.get_infe(id);
                if (infe_box == null) {
                    continue;
                }

                // --- check whether the item is an (encoded) image

                if (item_type_is_image(infe_box.item_type)) {
                    final HeifImage image = new HeifImage();

                    all_images.put(id, image);

                    // Hidden items stay in all_images but are not listed as top-level images. Only
                    // the record matching the pitm id gets its id and is_primary set in this loop.
                    if (!infe_box.hidden_item) {
                        // --- create info for top-level image

                        if (id == heif_file.get_primary_image_ID()) {
                            image.is_primary = true;
                            image.id = id;

                            primary_image = image;
                            // Remembered so the colour pass can give a grid primary the colour
                            // profile of one of its tiles.
                            primary_is_grid = (infe_box.item_type == Box.GRID);
                        }

                        top_level_images.add(image);
                    }
                }
            }

            final IREF iref_box = heif_file.irefBox;
            if (iref_box != null) {
                for (final Integer key : all_images.keySet()) {
                    final HeifImage image = all_images.get(key);

                    final List<Reference> references = iref_box.get_references_from(image.id);

                    // This scan does not depend on the current image, so it is repeated for each
                    // image. The last thmb reference whose targets include the primary id sets
                    // m_thumbnail_ID; the break leaves only the target loop.
                    for (final Reference ref : iref_box.m_references) {
                        if (ref.header.short_type == Box.THMB) {
                            for (final Integer integer : ref.to_item_ID) {
                                if (integer == primary_image.id) {
                                    m_thumbnail_ID = ref.from_item_ID;
                                    break;
                                }
                            }
                        }
                    }

                    // --- remove thumbnails and aux images from top-level images list

                    for (final Reference ref : references) {
                        int type = ref.header.short_type;
                        switch (type) {
                            // A thumbnail is linked to the first target of its reference and
                            // removed from the top-level list. The target is looked up in
                            // all_images and is expected to be present.
                            case Box.THMB: {
                                final List<Integer> refs = ref.to_item_ID;
                                image.set_is_thumbnail_of(refs.get(0));

                                final HeifImage master_iter = all_images.get(refs.get(0));

                                master_iter.add_thumbnail(image);

                                remove_top_level_image(image);
                            }
                            break;

                            // An auxl image becomes the alpha channel of its first target only
                            // when its auxC type is one of the two alpha URNs. Either way it is
                            // removed from the top-level list. If several auxC properties are
                            // present, the last one is the one checked.
                            case Box.AUXL: {
                                final List<Prop> properties = heif_file.get_properties(image.id);

                                AUXC auxC_property = null;

                                for (final Prop property : properties) {
                                    if (property.property.hdr.short_type == Box.AUXC) {
                                        auxC_property = (AUXC) property.property;
                                    }
                                }

                                final List<Integer> refs = ref.to_item_ID;

                                if (auxC_property != null &&
                                        (auxC_property.aux_type.equals("urn:mpeg:avc:2015:auxid:1") ||
                                        auxC_property.aux_type.equals("urn:mpeg:hevc:2015:auxid:1"))) {

                                    image.set_is_alpha_channel_of(refs.get(0));

                                    final HeifImage master_iter = all_images.get(refs.get(0));

                                    master_iter.set_alpha_channel(image);
                                }

                                remove_top_level_image(image);
                            }
                            break;
                        }
                    }
                }
            }

            // For each image, ispe sets both the displayed and the stored size. An irot of 90 or
            // 270 that comes after ispe in association order swaps the displayed pair. Example:
            // ispe 4032x3024 with irot 90 leaves width 3024 and height 4032. An irot that comes
            // before ispe has no effect here.
            for (final Integer key : all_images.keySet()) {
                final HeifImage image = all_images.get(key);

                final List<Prop> properties = heif_file.get_properties(key);

                boolean ispe_read = false;

                boolean primary_colr_set = false;

                for (final Prop prop : properties) {
                    if (prop.property.hdr.short_type == Box.ISPE) {
                        final ISPE ispe = (ISPE) prop.property;

                        int width = ispe.image_width;
                        int height = ispe.image_height;

                        image.set_resolution(width, height);

                        image.set_ispe_resolution(width, height);

                        ispe_read = true;
                    }

                    if (ispe_read) {
                        if (prop.property.hdr.short_type == Box.IROT) {
                            final IROT irot = (IROT) prop.property;

                            if (irot.rotation == 90 || irot.rotation == 270) {
                                image.set_resolution(image.height, image.width);
                            }
                        }
                    }

                    // Each image keeps the profile of the last colr among its properties.
                    if (prop.property.hdr.short_type == Box.COLR) {
                        final COLR colr = (COLR) prop.property;

                        final ColorProfile profile = colr.get_color_profile();
                        image.set_color_profile(profile);

                        final boolean is_grid_item =
                                !image.is_primary &&
                                        !image.is_alpha_channel &&
                                        !image.is_depth_channel;

                        // primary_colr_set is reset for each image, so it only stops a second copy
                        // from the same image. With a grid primary, the last qualifying image
                        // visited in map order sets the primary's profile.
                        if (primary_is_grid && !primary_colr_set && is_grid_item) {
                            primary_image.set_color_profile(profile);
                            primary_colr_set = true;
                        }
                    }

                }
            }

            // Exif items are read eagerly here through iloc, so an Exif item without an iloc entry
            // makes the whole read fail. The block is attached to the first target of the item's
            // cdsc reference, if that target is a known image.
            for (final int id : image_IDs) {
                final int item_type = heif_file.get_item_type(id);
                final String content_type = heif_file.get_content_type(id);

                if (item_type == Box.EXIF) {
                    final MetaData meta = new MetaData();
                    meta.item_id = id;
                    meta.item_type = item_type;
                    meta.content_type = content_type;
                    meta.data = heif_file.get_compressed_image_data(id);

                    if (iref_box != null) {
                        final List<Reference> references = iref_box.get_references_from(id);

                        for (final Reference ref : references) {
                            if (ref.header.short_type == Box.CDSC) {
                                final List<Integer> refs = ref.to_item_ID;

                                if (refs.size() > 0) {
                                    final int exif_image_id = refs.get(0);

                                    final HeifImage imgOwner = all_images.get(exif_image_id);
                                    if (imgOwner != null) {
                                        imgOwner.meta = meta;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        List<HeifImage> get_top_level_images() {
            return top_level_images;
        }

        boolean is_image(final int id) {
            return all_images.containsKey(id);
        }

        /**
         * Returns null for unknown ids and for item types without a case. Grid, iden and iovl
         * items decode the items they reference through this same method, so those inputs get
         * their own transforms before the derived item's transforms are applied on top.
         */
        BufferedImage decodeImagePlanar(final int id) throws IOException {
            if (!heif_file.image_exists(id)) {
                return null;
            }

            final int item_type = heif_file.get_item_type(id);

            BufferedImage image = null;

            switch (item_type) {
                case Box.HVC1: {
                    final byte[] data = heif_file.get_compressed_image_data(id);

                    image = decodeHEVC(data);
                }
                break;

                case Box.GRID: {
                    final byte[] data = heif_file.get_compressed_image_data(id);

                    image = decodeGridImage(id, data);
                }
                break;

                case Box.IDEN: {
                    image = decodeDerivedImage(id);
                }
                break;

                case Box.IOVL: {
                    final byte[] data = heif_file.get_compressed_image_data(id);

                    image = decodeOverlay(id, data);
                }
                break;
                case Box.AV1C:
                    // AV1 content is not decoded; the message goes to stderr and null is returned.
                    System.err.println("AVI decoding is not supported in Heic Images");
                    break;
            }

            if (image != null) {
                final IPCO ipco_box = heif_file.ipcoBox;
                final IPMA ipma_box = heif_file.ipmaBox;

                final List<Prop> props = ipco_box.get_properties_for_item_ID(id, ipma_box);

                // Transforms run in the item's ipma association order. doRotation and doClap
                // return new images, while doMirror changes the pixel bytes of the current image
                // in place.
                for (final Prop prop : props) {
                    if (prop.property.hdr.short_type == Box.IROT) {
                        final IROT irot = (IROT) prop.property;
                        image = doRotation(image, irot.rotation);
                    }

                    if (prop.property.hdr.short_type == Box.IMIR) {
                        final IMIR imir = (IMIR) prop.property;
                        doMirror(image, imir.mirror);
                    }

                    if (prop.property.hdr.short_type == Box.CLAP) {
                        final CLAP clap = (CLAP) prop.property;
                        image = doClap(image, clap);
                    }
                }
            }

            return image;

        }

        /**
         * The overlay record is parsed with the number of dimg references, since one offset pair
         * is stored per referenced image. Each referenced image is decoded and copied onto the
         * canvas at its offset, in reference order, so later images cover earlier ones. The canvas
         * starts zero-filled.
         */
        private BufferedImage decodeOverlay(final int id, final byte[] data) throws IOException {
            final IREF iref_box = heif_file.irefBox;
            final List<Integer> image_references = iref_box.get_references(id, Box.DIMG);

            final Overlay overlay = new Overlay();
            overlay.parse(image_references.size(), data);

            final int w = overlay.width;
            final int h = overlay.height;
            final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);

            // TODO : set background color

            final int[] bkg_color = overlay.bgColor;

            for (int i = 0; i < image_references.size(); i++) {
                final BufferedImage overlay_img = decodeImagePlanar(image_references.get(i));

                final int dx = overlay.offsets[i].x;
                final int dy = overlay.offsets[i].y;

                placeTile(image, overlay_img, dx, dy);
            }

            return image;
        }

        /**
         * The input is a sequence of 4-byte big-endian lengths, each followed by one NAL unit.
         * Types 32, 33 and 34 go to the VPS, SPS and PPS readers, and IRAP units are passed on as
         * slices. After the loop, the SPS chroma_format_idc selects the conversion; for 0 no case
         * applies and the result is null. A length larger than the remaining data throws
         * IOException.
         */
        private static BufferedImage decodeHEVC(final byte[] data) throws IOException {
            BufferedImage image = null;

            final DataReader reader = new DataByteBig(data);

            final Ctx ctx = new Ctx();
            ctx.img = new HImg();
            while (reader.getPosition() < reader.getLength()) {
                final int len = checkedLength(reader, reader.getU32());

                final Nal nal = Nal.readNal(reader, len);
                switch (nal.nal_unit_type) {
                    case 32:
                        ctx.readVps(nal.rbsp);
                        break;
                    case 33:
                        ctx.readSps(nal.rbsp);
                        break;
                    case 34:
                        ctx.readPps(nal.rbsp);
                        break;
                }

                if (nal.isIRAP()) {
                    ctx.readSlice(nal);
                }
            }
            switch (ctx.sps.chroma_format_idc) {
                case 1:
                    image = YuvDisplay.fromYUV420(ctx.img);
                    break;
                case 2:
                    image = YuvDisplay.fromYUV422(ctx.img);
                    break;
                case 3:
                    image = YuvDisplay.fromYUV444(ctx.img);
                    break;

                case 0:
                    break;
            }

            return image;
        }

        /**
         * Decodes the first dimg target as is; the caller then applies this item's own transforms
         * to the result. An item with no dimg reference makes refs.get(0) throw
         * IndexOutOfBoundsException.
         */
        private BufferedImage decodeDerivedImage(final int id) throws IOException {
            final IREF iref_box = heif_file.irefBox;
            final List<Integer> refs = iref_box.get_references(id, Box.DIMG);

            final int reference_image_id = refs.get(0);

            return decodeImagePlanar(reference_image_id);
        }

        /**
         * The grid record supplies the row and column counts and the output size. Tiles are the
         * dimg references taken in row-major order. The x position advances by each tile's
         * recorded width, and y advances by the height of the last tile in the row. Example:
         * output width 4032 with 512-wide tiles in 8 columns gives x0 = 0, 512, ..., 3584; the
         * last tile is clipped to 448 columns by placeTile.
         */
        private BufferedImage decodeGridImage(final int ID, final byte[] grid_data) throws IOException {
            // --- read grid configuration

            final ImageGrid grid = new ImageGrid();
            grid.parse(grid_data);

            // --- get tile images

            final IREF iref_box = heif_file.irefBox;
            final List<Integer> image_references = iref_box.get_references(ID, Box.DIMG);

            // --- check image resolution of tiles

            final IPMA ipma = heif_file.ipmaBox;
            final IPCO ipco = heif_file.ipcoBox;

            final PIXI pixi = (PIXI) ipco.get_property_for_item_ID(ID, ipma, Box.PIXI);

            // create output image

            final int w = grid.outputWidth;
            final int h = grid.outputHeight;

            final BufferedImage bImg = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);

            int y0 = 0;
            int reference_idx = 0;

            for (int y = 0; y < grid.rows; y++) {
                int x0 = 0;
                int src_width;
                int src_height;
                int tile_height = 0;

                for (int x = 0; x < grid.cols; x++) {
                    final int tileID = image_references.get(reference_idx);

                    // Tile sizes come from the HeifImage records filled by the ispe pass of
                    // interpret_heif_file, not from the decoded tile.
                    final HeifImage tileImg = all_images.get(tileID);

                    src_width = tileImg.width;
                    src_height = tileImg.height;

                    decodeTile(tileID, bImg, x0, y0);

                    x0 += src_width;
                    tile_height = src_height;
                    reference_idx++;
                }

                y0 += tile_height;
            }

            return bImg;

        }

        private void decodeTile(final int tileID, final BufferedImage img, final int x, final int y) throws IOException {
            final BufferedImage tileImg = decodeImagePlanar(tileID);
            placeTile(img, tileImg, x, y);
        }

        /**
         * Copies a tile into the canvas row by row as raw bytes, so both images need the same
         * interleaved byte layout with rows packed tightly. Copying is clipped at the right and
         * bottom edges. Example: a 100-pixel canvas with 3 components and a 64-wide tile at x=64
         * gives w=36, so 108 bytes are copied per row, starting at byte 192 of each destination
         * row.
         */
        private static void placeTile(final BufferedImage img, final BufferedImage tileImg, final int x, final int y) {
            // get tile image content

            final byte[] dByte = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
            final byte[] tByte = ((DataBufferByte) tileImg.getRaster().getDataBuffer()).getData();

            final int tw = tileImg.getWidth();
            final int th = tileImg.getHeight();

            final int nComp = img.getColorModel().getNumComponents();
            final int mainStripLen = img.getWidth() * nComp;

            final int w = Math.min(tw, img.getWidth() - x);
            final int h = Math.min(th, img.getHeight() - y);
            final int subStripLen = w * nComp;
            final int twStripLen = tw * nComp;

            final int xc = x * nComp;

            for (int i = 0; i < h; i++) {
                final int tOffset = i * twStripLen;
                // Destination row i+y starts at (i+y)*width*nComp; adding x*nComp moves to the
                // tile's left column.
                final int dOffset = (i + y) * mainStripLen + xc;
                System.arraycopy(tByte, tOffset, dByte, dOffset, subStripLen);
            }
        }

        /**
         * On an empty file, get_unused_item_id returns 1 and PITM defaults to item 1, so the new
         * item becomes the primary without an explicit set_primary_item_id call.
         */
        void encode_image(final BufferedImage bImage) {
            heif_file.set_brand(1);

            // coded image
            final int image_id = heif_file.add_new_image(Box.HVC1);
            final HeifImage out_image = new HeifImage(image_id, this);
            top_level_images.add(out_image);

            out_image.encode_image_as_hevc(bImage);
        }

        /**
         * Replaced by read; set by the constructor for encoding.
         */
        HeifFile heif_file;

        HeifImage primary_image;
        /**
         * -1 means no thmb reference points at the primary.
         */
        int m_thumbnail_ID = -1;

        List<HeifImage> top_level_images = new ArrayList<>();

        /**
         * Keyed by item id and filled by interpret_heif_file for every infe entry.
         */
        Map<Integer, HeifImage> all_images = new HashMap<>();

    }

    /**
     * Rotation 90 sends source (i, j) to (j, width-1-i), so the top row becomes the left column
     * read from bottom to top. Rotation 270 sends (i, j) to (height-1-j, i), turning the top row
     * into the right column. Both produce a height x width image. Any other value, including 0,
     * returns the same image object.
     */
    private static BufferedImage doRotation(final BufferedImage image, final int rotation) {

        final int width = image.getWidth();
        final int height = image.getHeight();

        switch (rotation) {

            case 90: {
                final BufferedImage res = new BufferedImage(height, width, image.getType());

                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        res.setRGB(j, width - 1 - i, image.getRGB(i, j));
                    }
                }
                return res;
            }
            case 270: {
                final BufferedImage res = new BufferedImage(height, width, image.getType());

                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        res.setRGB(height - 1 - j, i, image.getRGB(i, j));
                    }
                }
                return res;
            }
            default:
                return image;
        }
    }

    /**
     * Changes the raster bytes in place, assuming tightly packed rows. mirror 0 swaps whole rows
     * top with bottom. Any other value swaps pixels left with right inside each row. With an odd
     * count the middle row or column stays put: for h=5 the rows swapped are 0 with 4 and 1 with
     * 3.
     */
    private static void doMirror(final BufferedImage image, final int mirror) {
        final byte[] v = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        final int nc = image.getColorModel().getNumComponents();
        final int h = image.getHeight();
        final int w = image.getWidth();
        if (mirror == 0) {
            final int ii = h / 2;
            final int ww = w * nc;
            final byte[] aa = new byte[ww];
            final byte[] bb = new byte[ww];
            for (int i = 0; i < ii; i++) {
                final int aOffset = i * ww;
                final int bOffset = (h - i - 1) * ww;
                // Both rows are copied out before either is written back, so the second copy does
                // not read bytes the first one has already overwritten.
                System.arraycopy(v, aOffset, aa, 0, ww);
                System.arraycopy(v, bOffset, bb, 0, ww);
                System.arraycopy(aa, 0, v, bOffset, ww);
                System.arraycopy(bb, 0, v, aOffset, ww);
            }
        } else {
            final int jj = w / 2;
            final byte[] t = new byte[nc];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < jj; ++j) {
                    final int aOffset = (i * w + j) * nc;
                    final int bOffset = (i * w + w - j - 1) * nc;
                    for (int k = 0; k < nc; ++k) {
                        t[k] = v[aOffset + k];
                        v[aOffset + k] = v[bOffset + k];
                        v[bOffset + k] = t[k];
                    }
                }
            }
        }
    }

    /**
     * Cuts a clap-sized window starting at getLeft/getTop. Window pixels that fall outside the
     * source keep the zero value of the new image. Example: with iw=104, clap width 100 and
     * horizontal offset -2, cx is 0 and columns 0 to 99 are copied.
     */
    static BufferedImage doClap(final BufferedImage img, final CLAP clap) {

        final int iw = img.getWidth();
        final int ih = img.getHeight();

        final int cw = clap.getWidth();
        final int ch = clap.getHeight();

        final int cx = clap.getLeft(iw);
        final int cy = clap.getTop(ih);

        final BufferedImage res = new BufferedImage(cw, ch, img.getType());

        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                final int startX = cx + x;
                final int startY = cy + y;
                if ((startX >= 0) & (startY >= 0) & (startX < iw) & (startY < ih)) {
                    res.setRGB(x, y, img.getRGB(startX, startY));
                }
            }
        }

        return res;
    }

    /**
     * One record per item. interpret_heif_file fills it from the parsed boxes; when encoding it
     * also drives the HEVC encoding of the source image.
     */
    static class HeifImage {

        HeifImage() {
        }

        /**
         * The context link lets encode_image_as_hevc add boxes to the context's HeifFile.
         */
        HeifImage(final int id, final HeifContext ctx) {
            this.id = id;
            heif_context = ctx;
        }

        HeifContext heif_context;

        int id;

        boolean is_primary;

        /**
         * Displayed size: the ispe size, swapped when an irot of 90 or 270 follows it. When
         * encoding, it holds the padded size.
         */
        int width, height;

        /**
         * Stored size exactly as read from ispe, never swapped.
         */
        int ispe_width, ispe_height;

        void set_resolution(final int w, final int h) {
            width = w;
            height = h;
        }

        void set_ispe_resolution(final int w, final int h) {
            ispe_width = w;
            ispe_height = h;
        }

        int thumbnail_ref_id;
        boolean is_thumbnail;

        int alpha_channel_ref_id;
        boolean is_alpha_channel;

        int depth_channel_ref_id;
        boolean is_depth_channel;

        HeifImage alpha_channel;
        List<HeifImage> thumbnails = new ArrayList<>();

        MetaData meta;

        private ColorProfile m_color_profile;

        private void set_is_thumbnail_of(final int master_id) {
            is_thumbnail = true;
            thumbnail_ref_id = id;
        }

        private void add_thumbnail(final HeifImage t) {
            thumbnails.add(t);
        }

        private void set_is_alpha_channel_of(final int master_id) {
            is_alpha_channel = true;
            alpha_channel_ref_id = master_id;
        }

        private void set_alpha_channel(final HeifImage c) {
            alpha_channel = c;
        }

        private void set_color_profile(final ColorProfile profile) {
            m_color_profile = profile;
        }

        /**
         * Encodes the image as HEVC; the size is padded to a multiple of 8 and
         * cropped back with a 'clap' property.
         */
        private void encode_image_as_hevc(final BufferedImage bImg) {
            // Example of the padding: 1001x750 gives aw = 1008/8*8 = 1008 and ah = 757/8*8 = 752.
            // A padded copy is made with the source drawn at the top-left and the padding left
            // zero. When no padding is needed, the original image is passed on unchanged, whatever
            // its type.
            final int sw = bImg.getWidth();
            final int sh = bImg.getHeight();

            final int aw = (sw + 7) / 8 * 8;
            final int ah = (sh + 7) / 8 * 8;

            BufferedImage toWrite = bImg;

            if (aw != sw || ah != sh) {
                toWrite = new BufferedImage(aw, ah, BufferedImage.TYPE_3BYTE_BGR);
                ((Graphics2D) toWrite.getGraphics()).drawImage(bImg, 0, 0, null);
            }

            width = aw;
            height = ah;

            // Added before the NAL loop, because set_hvcC_configuration and append_hvcC_nal_data
            // locate this box through its ipma association.
            heif_context.heif_file.add_hvcC_property(id);

            // The first byte of each returned unit is read as the NAL header: its value shifted
            // right by one gives the unit type, so a first byte of 0x42 means type 33. A negative
            // byte matches no parameter-set case and ends up in iloc.
            final List<byte[]> datas = EContext.encodeImage(toWrite);

            for (final byte[] data : datas) {

                final int NAL_SPS = 33;
                // Every SPS replaces the stored configuration and appends another ispe, so a
                // single SPS gives hvcC, ispe and then clap at ipco positions 1, 2 and 3. ispe
                // takes the size decoded from the SPS.
                if ((data[0] >> 1) == NAL_SPS) {
                    final ConfigHVCC config = new ConfigHVCC();
                    final int[] res = parse_sps_for_hvcC_configuration(data, config);
                    heif_context.heif_file.set_hvcC_configuration(id, config);
                    heif_context.heif_file.add_ispe_property(id, res[0], res[1]);

                    if (sw != aw || sh != ah) {
                        heif_context.heif_file.add_clap(id, sw, sh, aw, ah);
                    }
                }

                // Parameter sets are stored in hvcC and all other units go into iloc with 4-byte
                // lengths; get_compressed_image_data joins the two again when the item is read.
                switch (data[0] >> 1) {
                    case 32:// NAL_VPS
                    case 33:// NAL_SPS
                    case 34:// NAL_PPS
                        heif_context.heif_file.append_hvcC_nal_data(id, data);
                        break;
                    default:
                        heif_context.heif_file.append_iloc_data_with_4byte_size(id, data);
                        break;
                }
            }
        }
    }

    /**
     * Removes the emulation prevention bytes (00 00 03) from a NAL unit.
     */
    private static byte[] remove_start_code_emulation(final byte[] sps) {
        final ByteWriter out_data = new ByteWriter();

        final int size = sps.length;
        for (int i = 0; i < size; i++) {
            if (i + 2 < size && sps[i] == 0 && sps[i + 1] == 0 && sps[i + 2] == 3) {
                out_data.putByte((byte) 0);
                out_data.putByte((byte) 0);
                i += 2; // skip the 0x03 byte
            } else {
                out_data.putByte(sps[i]);
            }
        }

        return out_data.toArray();
    }

    /**
     * Reads the SPS fields up to the bit depths, fills config with the profile, chroma and depth
     * values and fixed defaults, and returns {width, height}. With a conformance window, each edge
     * offset is doubled before it is subtracted. Example: width 1008 with a right offset of 4
     * gives 1008 - 8 = 1000.
     */
    private static int[] parse_sps_for_hvcC_configuration(final byte[] data, final ConfigHVCC config) {
        final byte[] sps = remove_start_code_emulation(data);

        final Bitstream reader = new Bitstream(sps);

        // The two-byte NAL unit header comes before the SPS payload.
        reader.readBits(16); // skip NAL unit header
        reader.readBits(4); // sps_video_parameter_set_id

        final int nMaxSubLayersMinus1 = reader.readBits(3);

        config.temporal_id_nested = reader.readBit();

        // profile_tier_level( 1, sps_max_sub_layers_minus1 )

        // general_profile_space, general_tier_flag, general_profile_idc

        config.general_profile_space = reader.readBits(2);
        config.general_tier_flag = reader.readBits(1);
        config.general_profile_idc = reader.readBits(5);

        // general_profile_compatibility_flag[i]

        config.general_profile_compatibility_flags = reader.readBits(32);

        // general_constraint_indicator_flags

        reader.readBits(16);
        reader.readBits(16);
        reader.readBits(16);

        config.general_level_idc = reader.readBits(8);

        // for each sub layer: skip sub layer profile/level info

        final byte[] layer_profile_present = new byte[nMaxSubLayersMinus1];
        final byte[] layer_level_present = new byte[nMaxSubLayersMinus1];

        for (int i = 0; i < nMaxSubLayersMinus1; i++) {
            layer_profile_present[i] = reader.readBit();
            layer_level_present[i] = reader.readBit();
        }

        for (int i = 0; i < nMaxSubLayersMinus1; i++) {
            if (layer_profile_present[i] != 0) {
                reader.readBits(8);
                reader.readBits(32);
                reader.readBits(16);
            }

            if (layer_level_present[i] != 0) {
                reader.readBits(8);
            }
        }

        reader.ue(); // seq_parameter_set_id

        int value = reader.ue();
        config.chroma_format = value;
        if (config.chroma_format == 3) {
            reader.readBit(); // separate_colour_plane_flag
        }

        // Sizes in luma samples, before the conformance window is taken off.
        int width = reader.ue();
        int height = reader.ue();

        final byte conformance_window = reader.readBit();
        if (conformance_window != 0) {
            final int left = reader.ue();
            final int right = reader.ue();
            final int top = reader.ue();
            final int bottom = reader.ue();

            width -= 2 * (left + right);
            height -= 2 * (top + bottom);
        }

        value = reader.ue();
        // The SPS stores bit depth minus 8.
        config.bit_depth_luma = value + 8;
        value = reader.ue();
        config.bit_depth_chroma = value + 8;

        // just some default settings
        config.configuration_version = 1;
        config.min_spatial_segmentation_idc = 0;
        config.parallelism_type = 0;
        config.avg_frame_rate = 0;
        config.constant_frame_rate = 0;
        config.num_temporal_layers = 1;

        return new int[]{width, height};
    }

    private static class ImageGrid {
        int rows;
        int cols;
        int outputWidth;
        int outputHeight;

        /**
         * Byte 0 is not used; bit 0 of byte 1 selects 32-bit size fields, and bytes 2 and 3 hold
         * rows-1 and columns-1. Example: 00 00 01 02 0F C0 0B D0 gives 2 rows, 3 columns and a
         * 4032x3024 output.
         */
        void parse(final byte[] data) {
            final int flags = data[1] & 0xFF;

            final int field_size = ((flags & 1) != 0) ? 32 : 16;

            rows = (data[2] & 0xFF) + 1;
            cols = (data[3] & 0xFF) + 1;

            if (field_size == 32) {
                outputWidth = ((data[4] & 0xFF) << 24) | ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | ((data[7] & 0xFF));
                outputHeight = ((data[8] & 0xFF) << 24) | ((data[9] & 0xFF) << 16) | ((data[10] & 0xFF) << 8) | ((data[11] & 0xFF));
            } else {
                outputWidth = ((data[4] & 0xFF) << 8) | ((data[5] & 0xFF));
                outputHeight = ((data[6] & 0xFF) << 8) | ((data[7] & 0xFF));
            }
        }
    }

    /**
     * Header of a box: size, type, an optional UUID and, for full boxes, version and flags.
     */
    private static class BoxHeader {

        /**
         * Byte position of the box's first header byte in the reader.
         */
        int offset = 0;
        /**
         * Size of the whole box including the header, as later checked against reader positions.
         */
        long box_size = 0;
        /**
         * Header bytes consumed so far: 8, plus 8 for a largesize, 16 for a uuid and 4 once
         * parse_full_box_header has run.
         */
        int header_size = 0;

        int short_type = 0;
        String name = "";

        /**
         * Only meaningful when short_type is the uuid code.
         */
        private final int[] m_uuid_type = new int[16];

        /**
         * For ordinary boxes the four bytes of short_type are split out high byte first.
         */
        int[] get_type() {
            if (short_type == Box.UUID) {
                return m_uuid_type;
            } else {
                final int[] t = new int[4];
                t[0] = short_type >> 24 & 0xFF;
                t[1] = short_type >> 16 & 0xFF;
                t[2] = short_type >> 8 & 0xFF;
                t[3] = short_type & 0xFF;
                return t;
            }
        }

        boolean is_full_box = false;

        byte version = 0;
        int flags = 0;

        /**
         * For uuid boxes the sixteen byte values are appended as decimal numbers with no
         * separators; other types give four characters taken high byte first.
         */
        String get_type_string() {
            final StringBuilder tmp = new StringBuilder();

            if (short_type == Box.UUID) {
                for (int i = 0; i < 16; i++) {
                    tmp.append(m_uuid_type[i]);
                }
            } else {
                tmp.append((char) (short_type >> 24));
                tmp.append((char) (short_type >> 16 & 0xff));
                tmp.append((char) (short_type >> 8 & 0xff));
                tmp.append((char) (short_type & 0xff));
            }

            return tmp.toString();
        }

        /* Parse the current Box header
         */
        void parse(final DataReader range) throws IOException {
            offset = range.getPosition();
            box_size = range.getU32();
            short_type = range.getU32();

            name = get_type_string();

            header_size = 8;

            if (box_size == 1) {
                final long high = range.getU32();
                final long low = range.getU32();
                box_size = ((high << 32) | low);

                header_size += 8;
            } else if (box_size == 0) {
                box_size = (long) range.getLength() - offset;
            }

            if (short_type == Box.UUID) {
                for (int i = 0; i < 16; i++) {
                    m_uuid_type[i] = range.getU8();
                }

                header_size += 16;
            }
        }

        /**
         * Version is the top byte and flags the low 24 bits. The four bytes are added to
         * header_size so that content-size calculations leave them out.
         */
        void parse_full_box_header(final DataReader range) throws IOException {
            final int data = range.getU32();

            version = (byte) (data >> 24);
            flags = data & 0x00FFFFFF;

            is_full_box = true;

            header_size += 4;
        }

        /**
         * Writes a zero-filled placeholder header and returns its start. prepend_header later
         * fills it in once the content length is known.
         */
        int reserve_box_header_space(final ByteWriter writer) {
            final int start_pos = writer.bp;

            final int hSize = (is_full_box ? 12 : 8);
            writer.write(new byte[hSize]);

            return start_pos;
        }

        /**
         * Measures the content written after the placeholder and fills the real header in at
         * boxStart. Example: a full box with 20 content bytes reserves 12, leaves bp at start+32,
         * computes box_size = 20 + 12 = 32, and moves bp back to start+32 when done. Only a 32-bit
         * size is written.
         */
        void prepend_header(final ByteWriter writer, final int boxStart) {

            final int reserved_header_size = (is_full_box ? 12 : 8);

            int hSize = 8;

            if (is_full_box) {
                hSize += 4;
            }

            if (short_type == Box.UUID) {
                hSize += 16;
            }

            // --- write header

            final int data_size = writer.bp - boxStart - reserved_header_size;

            box_size = data_size + hSize;

            // Moving bp back overwrites the placeholder bytes; the last line restores bp to the
            // end of the box.
            writer.bp = boxStart;

            writer.putU32((int) box_size);
            writer.putU32(short_type);

            if (short_type == Box.UUID) {
                for (int i = 0; i < 16; i++) {
                    writer.putByte((byte) m_uuid_type[i]);
                }
            }

            if (is_full_box) {
                writer.putU32((version << 24) | flags);
            }

            writer.bp = boxStart + (int) box_size;
        }
    }

    /**
     * Base for every box type. It keeps the parsed header and the children, and by default skips
     * unknown content on read and writes only its children.
     */
    private static class Box {

        // box types
        final static int UUID = 0x75756964;
        final static int URL = 0x75726C20;
        final static int FTYP = 0x66747970;
        final static int MOOV = 0x6D6F6F76;
        final static int MDAT = 0x6D646174;
        final static int META = 0x6D657461;
        final static int HDLR = 0x68646C72;
        final static int PITM = 0x7069746D;
        final static int ILOC = 0x696C6F63;
        final static int IINF = 0x69696E66;
        final static int INFE = 0x696E6665;
        final static int IREF = 0x69726566;
        final static int IPRP = 0x69707270;
        final static int IPCO = 0x6970636F;
        final static int IPMA = 0x69706D61;
        final static int ISPE = 0x69737065;
        final static int HVCC = 0x68766343;
        final static int IROT = 0x69726F74;
        final static int IDAT = 0x69646174;
        final static int IMIR = 0x696D6972;
        final static int COLR = 0x636F6C72;
        final static int PIXI = 0x70697869;
        final static int AUXC = 0x61757843;
        final static int DINF = 0x64696E66;
        final static int DREF = 0x64726566;
        final static int CLAP = 0x636C6170;
        final static int AV1C = 0x61763143;
        final static int GRPL = 0x6772706C;

        // item types
        final static int HVC1 = 0x68766331;
        final static int GRID = 0x67726964;
        final static int IDEN = 0x6964656E;
        final static int IOVL = 0x696F766C;
        final static int EXIF = 0x45786966;
        final static int MIME = 0x6D696D65;
        final static int URI = 0x75726920;

        // reference types
        final static int THMB = 0x74686D62;
        final static int AUXL = 0x6175786C;
        final static int DIMG = 0x64696D67;
        final static int CDSC = 0x63647363;

        // colour types
        final static int NCLX = 0x6E636C78;
        final static int PROF = 0x70726F66;
        final static int RICC = 0x72494343;

        /**
         * Kept in parse or append order, which is also the order they are written.
         */
        List<Box> m_children = new ArrayList<>();

        Box() {
        }

        Box(final BoxHeader hdr) {
            this.hdr = hdr;
        }

        BoxHeader hdr;

        /**
         * Default choice is version 0; subclasses override this to pick the smallest version their
         * values fit into.
         */
        void derive_box_version() {
            hdr.version = 0;
        }

        void derive_box_version_recursive() {
            derive_box_version();

            for (final Box box : m_children) {
                box.derive_box_version_recursive();
            }
        }

        /**
         * Returns the first matching child, or null when none matches.
         */
        Box get_child_box(final int sType) {
            for (final Box box : m_children) {
                if (box.hdr.short_type == sType) {
                    return box;
                }
            }

            return null;
        }

        List<Box> get_child_boxes(final int sType) {
            final List<Box> res = new ArrayList<>();

            for (final Box box : m_children) {
                if (box.hdr.short_type == sType) {
                    res.add(box);
                }
            }

            return res;
        }

        List<Box> getChildren() {
            return m_children;
        }

        /**
         * Returns the zero-based position; ipma references are 1-based, so callers add one.
         */
        int appendChild(final Box box) {
            m_children.add(box);
            return m_children.size() - 1;
        }

        /**
         * Skips the content. read then moves to the box end anyway, so this is only the fallback
         * for types that read nothing themselves.
         */
        void parse(final DataReader range) throws IOException {
            // Default parsing just skips to the end of this Box.
            final int content_size = (int) (hdr.box_size - hdr.header_size);
            range.skip(content_size);
        }

        /**
         * Reads child boxes until the position reaches this box's end. Box.read leaves the reader
         * at each child's declared end, so each pass moves forward by that child's size.
         */
        void readChildren(final DataReader range) throws IOException {
            while (range.getPosition() - hdr.offset < hdr.box_size) {
                Box box = new Box();
                box = box.read(range);

                m_children.add(box);
            }
        }

        /**
         * Versions are derived right before each write so that version-dependent field sizes in
         * the content match the written header.
         */
        void writeChildren(final ByteWriter writer) {
            for (final Box box : m_children) {
                box.derive_box_version();
                box.write(writer);
            }
        }

        /**
         * Reads bytes up to a zero terminator or the end of the box, turning each byte into one
         * char. The terminator is consumed but not added.
         */
        String readNameString(final DataReader reader) throws IOException {

            final StringBuilder sb = new StringBuilder();

            while (reader.getPosition() - hdr.offset < hdr.box_size) {

                final int c = reader.getU8();

                if (c == 0) {
                    break;
                }
                sb.append((char) (c));
            }

            return sb.toString();
        }


        /**
         * Factory for boxes: parses the header, picks the subclass for the type, lets it parse the
         * content, then forces the position to the declared end. Example: a box at offset 100 with
         * size 40 leaves the reader at 140 however many bytes its parse consumed. Unknown types
         * become a plain Box whose content is skipped.
         */
        Box read(final DataReader range) throws IOException {

            final BoxHeader hd = new BoxHeader();

            // --- read box header
            hd.parse(range);

            final Box box;
            switch (hd.short_type) {
                case Box.FTYP:
                    box = new FTYP(hd);
                    break;

                case Box.IDAT:
                    box = new IDAT(hd);
                    break;

                case Box.IREF:
                    box = new IREF(hd);
                    break;

                case Box.META:
                    box = new META(hd);
                    break;

                case Box.ILOC:
                    box = new ILOC(hd);
                    break;

                case Box.HVCC:
                    box = new HVCC(hd);
                    break;

                case Box.IMIR:
                    box = new IMIR(hd);
                    break;

                case Box.PITM:
                    box = new PITM(hd);
                    break;

                case Box.HDLR:
                    box = new HDLR(hd);
                    break;

                case Box.IINF:
                    box = new IINF(hd);
                    break;

                case Box.INFE:
                    box = new INFE(hd);
                    break;

                case Box.IPRP:
                    box = new IPRP(hd);
                    break;

                case Box.IPCO:
                    box = new IPCO(hd);
                    break;

                case Box.IPMA:
                    box = new IPMA(hd);
                    break;

                case Box.ISPE:
                    box = new ISPE(hd);
                    break;

                case Box.IROT:
                    box = new IROT(hd);
                    break;

                case Box.COLR:
                    box = new COLR(hd);
                    break;

                case Box.PIXI:
                    box = new PIXI(hd);
                    break;

                case Box.AUXC:
                    box = new AUXC(hd);
                    break;

                case Box.MOOV:
                    box = new MOOV(hd);
                    break;

                case Box.DINF:
                    box = new DINF(hd);
                    break;

                case Box.DREF:
                    box = new DREF(hd);
                    break;

                case Box.URL:
                    box = new URL(hd);
                    break;

                case Box.CLAP:
                    box = new CLAP(hd);
                    break;

                case Box.AV1C:
                    box = new AV1C(hd);
                    break;

                case Box.GRPL:
                    box = new GRPL(hd);
                    break;
                default:
                    box = new Box(hd);
                    break;
            }

            box.parse(range);

            range.moveTo((int) (hd.offset + hd.box_size));

            return box;
        }

        /**
         * Fallback layout: header plus children. Subclasses with fields of their own override
         * this.
         */
        void write(final ByteWriter writer) {

            final int box_start = hdr.reserve_box_header_space(writer);

            writeChildren(writer);

            hdr.prepend_header(writer, box_start);
        }
    }

    /**
     * The HEVCDecoderConfigurationRecord
     */
    private static class HVCC extends Box {

        /**
         * Replaced wholesale by set_configuration when encoding.
         */
        private ConfigHVCC m_configuration = new ConfigHVCC();

        /**
         * Parsed length-size field; get_headers writes 4-byte lengths regardless of this value.
         */
        int m_length_size = 4;

        List<NalArray> m_nal_array = new ArrayList<>();

        private HVCC(final BoxHeader hdr) {
            super(hdr);
        }

        private HVCC() {
            hdr = new BoxHeader();
            hdr.short_type = Box.HVCC;
        }

        /**
         * Reads the fixed fields and then the NAL arrays, masking off reserved bits. Example: a
         * bit-depth byte of 0xFA gives (0xFA & 7) + 8 = 10, and a final flags byte of 0x0F gives a
         * length size of (3 + 1) = 4. Units of size zero are skipped, so their arrays can end up
         * empty.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            ConfigHVCC c = m_configuration;

            c.configuration_version = range.getU8();
            int bb = range.getU8();
            c.general_profile_space = (bb >> 6) & 0x03;
            c.general_tier_flag = (bb >> 5) & 0x01;
            c.general_profile_idc = bb & 0x1F;
            c.general_profile_compatibility_flags = (int) range.getU32();
            for (int i = 0; i < 6; i++) {
                bb = range.getU8();
                for (int b = 0; b < 8; b++) {
                    // Constraint flags are unpacked high bit first into 48 entries of the array.
                    c.general_constraint_indicator_flags[i * 8 + b] = (bb >> (7 - b)) & 0x01;
                }
            }
            c.general_level_idc = range.getU8();
            c.min_spatial_segmentation_idc = range.getU16() & 0xFFF;
            c.parallelism_type = range.getU8() & 3;
            c.chroma_format = (range.getU8() & 3);
            c.bit_depth_luma = (range.getU8() & 7) + 8;
            c.bit_depth_chroma = (range.getU8() & 7) + 8;
            c.avg_frame_rate = range.getU16();
            bb = range.getU8();
            c.constant_frame_rate = (bb >> 6) & 3;
            c.num_temporal_layers = (bb >> 3) & 7;
            c.temporal_id_nested = (bb >> 2) & 1;
            m_length_size = ((bb & 3) + 1) & 0xFF;
            final int nArrays = range.getU8();
            for (int i = 0; i < nArrays; i++) {
                // array_completeness , reserved , NAL_unit_type
                bb = range.getU8();
                final NalArray array = new NalArray();
                array.m_array_completeness = (bb >> 6) & 1;
                array.m_nal_unit_type = bb & 0x3F;
                final int nUnits = range.getU16();
                for (int u = 0; u < nUnits; u++) {
                    final int size = range.getU16();
                    // zero sized units are skipped
                    if (size != 0) {
                        final byte[] nalUnit = new byte[size];
                        range.read(nalUnit);
                        array.m_nal_units.add(nalUnit);
                    }
                }

                m_nal_array.add(array);
            }
        }

        /**
         * Mirrors parse: the reserved high bits are written as ones by OR-ing in 0xF000, 0xFC and
         * 0xF8, and the length size is stored minus one in the low two bits.
         */
        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            final ConfigHVCC c = m_configuration;
            writer.putU8(c.configuration_version);
            writer.putU8(((c.general_profile_space & 3) << 6) | ((c.general_tier_flag & 1) << 5) |
                    (c.general_profile_idc & 0x1F));
            writer.putU32(c.general_profile_compatibility_flags);
            for (int i = 0; i < 6; i++) {
                int bb = 0;
                for (int b = 0; b < 8; b++) {
                    if (c.general_constraint_indicator_flags[i * 8 + b] != 0) {
                        bb |= (1);
                    }

                    bb = (bb << 1) & 0xFF;
                }
                writer.putU8(bb);
            }
            writer.putU8(c.general_level_idc);
            writer.putU16((c.min_spatial_segmentation_idc & 0xFFF) | 0xF000);
            writer.putU8((c.parallelism_type) | 0xFC);
            writer.putU8((c.chroma_format) | 0xFC);
            writer.putU8((c.bit_depth_luma - 8) | 0xF8);
            writer.putU8((c.bit_depth_chroma - 8) | 0xF8);
            writer.putU16(c.avg_frame_rate);
            writer.putU8(((c.constant_frame_rate & 3) << 6) | ((c.num_temporal_layers & 7) << 3) |
                    ((c.temporal_id_nested & 1) << 2) | (m_length_size - 1 & 3));
            final int nArrays = m_nal_array.size();
            writer.putU8(nArrays);
            for (final NalArray array : m_nal_array) {
                // put the array completeness
                // put NAL unit type
                writer.putU8(((array.m_array_completeness & 1) << 6) | (array.m_nal_unit_type & 0x3F));
                final int nUnits = array.m_nal_units.size();
                writer.putU16(nUnits);
                for (final byte[] nal_unit : array.m_nal_units) {
                    writer.putU16(nal_unit.length);
                    writer.write(nal_unit);
                }
            }

            hdr.prepend_header(writer, box_start);
        }

        void set_configuration(final ConfigHVCC config) {
            m_configuration = config;
        }

        ConfigHVCC get_configuration() {
            return m_configuration;
        }

        /**
         * Each unit gets an array of its own with completeness 0; the unit type is taken from the
         * header byte shifted right by one.
         */
        void append_nal_data(final byte[] nal) {
            final NalArray array = new NalArray();
            array.m_array_completeness = 0;
            array.m_nal_unit_type = nal[0] >> 1;
            array.m_nal_units.add(nal);

            m_nal_array.add(array);
        }

        /**
         * Emits the parameter-set units in array order, each with a 4-byte length, the format
         * decodeHEVC expects.
         */
        void get_headers(final ByteWriter dest) {
            for (final NalArray array : m_nal_array) {
                for (final byte[] unit : array.m_nal_units) {
                    dest.putU32(unit.length);
                    dest.write(unit);
                }
            }
        }
    }

    /**
     * Holds the AV1 configuration; no decoding path uses it, and decodeImagePlanar only prints a
     * message for AV1.
     */
    private static class AV1C extends Box {
        ConfigAV1C m_configuration = new ConfigAV1C();

        AV1C(final BoxHeader hdr) {
            super(hdr);
        }

        private AV1C() {
            hdr = new BoxHeader();
            hdr.short_type = Box.AV1C;
        }

        /**
         * Four bytes of bit fields. The top bit of the first byte is masked off, and the
         * presentation delay is kept only when its present bit is set.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            final ConfigAV1C c = m_configuration;

            int bb = range.getU8();
            c.version = bb & 127;


            bb = range.getU8();
            c.seq_profile = bb >> 5 & 7;
            c.seq_level_idx_0 = bb & 31;

            bb = range.getU8();
            c.seq_tier_0 = bb >> 7 & 1;
            c.high_bitdepth = bb >> 6 & 1;
            c.twelve_bit = bb >> 5 & 1;
            c.monochrome = bb >> 4 & 1;
            c.chroma_subsampling_x = bb >> 3 & 1;
            c.chroma_subsampling_y = bb >> 2 & 1;
            c.chroma_sample_position = bb & 3;

            bb = range.getU8();
            c.initial_presentation_delay_present = (bb >> 4) & 1;

            if (c.initial_presentation_delay_present != 0) {
                c.initial_presentation_delay_minus_one = (bb) & 0xF;
            }
        }

        /**
         * Sets the top bit of the first byte and writes a zero fourth byte, so no presentation
         * delay and no config units are written.
         */
        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            final ConfigAV1C c = m_configuration;
            writer.putU8(c.version | 0x80);
            writer.putU8(((c.seq_profile & 7) << 5) | (c.seq_level_idx_0 & 31));
            writer.putU8((c.seq_tier_0 != 0 ? ((1 << 7) & 0xFF) : 0) |
                    (c.high_bitdepth != 0 ? ((1 << 6) & 0xFF) : 0) |
                    (c.twelve_bit != 0 ? ((1 << 5) & 0xFF) : 0) |
                    (c.monochrome != 0 ? ((1 << 4) & 0xFF) : 0) |
                    (c.chroma_subsampling_x != 0 ? ((1 << 3) & 0xFF) : 0) |
                    (c.chroma_subsampling_y != 0 ? ((1 << 2) & 0xFF) : 0) |
                    (c.chroma_sample_position & 3));

            writer.putU8(0);
            hdr.prepend_header(writer, box_start);
        }
    }

    private static class NalArray {
        int m_array_completeness;
        int m_nal_unit_type;
        List<byte[]> m_nal_units = new ArrayList<>();
    }

    private static class ConfigHVCC {
        int configuration_version;
        int general_profile_space;
        int general_tier_flag;
        int general_profile_idc;
        int general_profile_compatibility_flags;
        /**
         * 56 entries, of which parse fills 48 from six bytes.
         */
        int[] general_constraint_indicator_flags = new int[56];
        int general_level_idc;
        int min_spatial_segmentation_idc;
        int parallelism_type;
        int chroma_format;
        int bit_depth_luma;
        int bit_depth_chroma;
        int avg_frame_rate;
        int constant_frame_rate;
        int num_temporal_layers;
        int temporal_id_nested;
        int[] array_completeness;
        int[] NAL_unit_type;
        int[] numNalus;
    }

    private static class ConfigAV1C {
        int version = 1;

        //sequence header OBU
        int seq_profile = 0;
        int seq_level_idx_0 = 0;
        int seq_tier_0 = 0;
        int high_bitdepth = 0;
        int twelve_bit = 0;
        int monochrome = 0;
        int chroma_subsampling_x = 0;
        int chroma_subsampling_y = 0;
        int chroma_sample_position = 0;
        int initial_presentation_delay_present = 0;
        int initial_presentation_delay_minus_one = 0;
    }

    /**
     * File type box ('ftyp').
     */
    private static class FTYP extends Box {

        int major_brand;
        int minor_version;
        int[] compatible_brands;

        private FTYP() {
            hdr = new BoxHeader();
            hdr.short_type = Box.FTYP;
        }

        private FTYP(final BoxHeader hdr) {
            super(hdr);
        }

        boolean has_compatible_brand(final int brand) {

            for (final int c : compatible_brands) {
                if (brand == c) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Grows the array by one element per call with a copy; duplicates are kept.
         */
        void add_compatible_brand(final int brand) {
            if (compatible_brands == null) {
                compatible_brands = new int[1];
                compatible_brands[0] = brand;

            } else {
                final int[] temp = new int[compatible_brands.length + 1];
                System.arraycopy(compatible_brands, 0, temp, 0, compatible_brands.length);

                temp[compatible_brands.length] = brand;
                compatible_brands = temp;
            }
        }

        /**
         * Example: box_size 24 with an 8-byte header leaves 24 - 8 - 8 = 8 bytes after the major
         * brand and version, so two compatible brands are read. checkedLength throws when the
         * declared size goes past the data.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            major_brand = (int) range.getU32();
            minor_version = (int) range.getU32();

            final int nn = checkedLength(range, hdr.box_size - hdr.header_size - 8) / 4;

            compatible_brands = new int[nn];

            for (int i = 0; i < nn; i++) {
                compatible_brands[i] = (int) range.getU32();
            }
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            writer.putU32(major_brand);
            writer.putU32(minor_version);

            for (final int b : compatible_brands) {
                writer.putU32(b);
            }

            hdr.prepend_header(writer, box_start);
        }


    }

    /**
     * Same character conversion as BoxHeader.get_type_string for a non-uuid code, high byte first.
     */
    static String getTypeString(final int v) {
        final StringBuilder sb = new StringBuilder();
        sb.append((char) (v >> 24));
        sb.append((char) ((v >> 16) & 0xff));
        sb.append((char) ((v >> 8) & 0xff));
        sb.append((char) (v & 0xff));
        return sb.toString();
    }

    /**
     * The meta box ('meta') is a full box containing the item boxes as children.
     */
    private static class META extends Box {

        private META(final BoxHeader hdr) {
            super(hdr);
        }

        private META() {
            hdr = new BoxHeader();
            hdr.short_type = Box.META;
            hdr.is_full_box = true;
        }

        @Override
        void parse(final DataReader range) throws IOException {

            // The four version and flags bytes come before the first child.
            hdr.parse_full_box_header(range);

            readChildren(range);
        }
    }

    private static class MOOV extends Box {

        int offset;

        private MOOV(final BoxHeader hdr) {
            super(hdr);
        }

        private MOOV() {
            hdr = new BoxHeader();
            hdr.short_type = Box.MDAT;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            readChildren(range);
        }
    }

    /* The handler declares the process by which the media-data is presented, and thus, the nature of the media.
    */
    private static class HDLR extends Box {

        int handler_type = 0x70696374;
        int pre_defined;
        String name = "";

        private HDLR() {
            hdr = new BoxHeader();
            hdr.short_type = Box.HDLR;
            hdr.is_full_box = true;
        }

        private HDLR(final BoxHeader hdr) {
            super(hdr);
        }

        /**
         * Reads pre_defined, the handler type and 12 reserved bytes, then the name up to a zero
         * byte. write emits the same layout with zeros in the reserved part.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            pre_defined = (int) range.getU32();
            handler_type = (int) range.getU32();
            range.skip(12);

            name = readNameString(range);
        }

        @Override
        void write(final ByteWriter writer) {
            final int boxStart = hdr.reserve_box_header_space(writer);

            writer.putU32(pre_defined);
            writer.putU32(handler_type);
            for (int i = 0; i < 3; i++) {
                writer.putU32(0);
            }
            writer.writeNullString(name);

            hdr.prepend_header(writer, boxStart);
        }
    }

    /**
     * Primary item box: establishes a primary item from amongst the items in the file.
     */
    private static class PITM extends Box {

        int item_ID = 1;

        private PITM() {
            hdr = new BoxHeader();
            hdr.short_type = Box.PITM;
            hdr.is_full_box = true;
        }

        private PITM(final BoxHeader hdr) {
            super(hdr);
        }

        /**
         * Version 0 stores the item id in 16 bits and version 1 in 32. Example: id 70000 is above
         * 0xFFFF, so version 1 is chosen.
         */
        @Override
        void derive_box_version() {
            if (item_ID <= 0xFFFF) {
                hdr.version = 0;
            } else {
                hdr.version = 1;
            }
        }

        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            if (hdr.version == 0) {
                item_ID = range.getU16();
            } else {
                item_ID = (int) range.getU32();
            }
        }

        @Override
        void write(final ByteWriter writer) {
            final int boxStart = hdr.reserve_box_header_space(writer);

            if (hdr.version == 0) {
                writer.putU16(item_ID);
            } else {
                writer.putU32(item_ID);
            }

            hdr.prepend_header(writer, boxStart);
        }
    }

    /**
     * The item location box provides a directory of resources in this or other files, by locating
     * their container, their offset within that container, and their length.
     */
    private static class ILOC extends Box {

        /**
         * Items in parse or append order; this is also the order used for the mdat payload and the
         * iloc entries.
         */
        List<Item> m_items = new ArrayList<>();
        /**
         * Writer position of the reserved iloc content, kept so that patch_iloc_header can come
         * back to it.
         */
        int m_iloc_box_start = 0;
        byte m_user_defined_min_version = 0;

        /**
         * Field widths in bytes; derive_box_version sets all four to 4 before writing.
         */
        int m_offset_size = 4, m_length_size = 4, m_base_offset_size = 4, m_index_size = 0;

        private ILOC() {
            hdr = new BoxHeader();
            hdr.short_type = Box.ILOC;
            hdr.is_full_box = true;
        }

        private ILOC(final BoxHeader hdr) {
            super(hdr);
        }

        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            // Each size takes 4 bits. Example: 0x4400 means 4-byte offsets, 4-byte lengths and no
            // base offset. The index size is used only from version 2 on.
            int values4 = range.getU16();
            final int offset_size = (values4 >> 12) & 0xF;
            final int length_size = (values4 >> 8) & 0xF;
            final int base_offset_size = (values4 >> 4) & 0xF;
            final int index_size = (hdr.version > 1) ? (values4 & 0xF) : 0;

            final int item_count = (hdr.version < 2) ? range.getU16() : (int) range.getU32();

            for (int i = 0; i < item_count; i++) {
                final Item item = new Item();

                if (hdr.version < 2) {
                    item.item_ID = range.getU16();
                } else {
                    item.item_ID = (int) range.getU32();
                }

                // From version 1 on, the low four bits of this field give the construction method.
                if (hdr.version >= 1) {
                    values4 = range.getU16();

                    item.construction_method = values4 & 0xf;

                }

                item.data_reference_index = range.getU16();
                item.base_offset = 0;

                // Sizes other than 4 and 8 leave the base offset at 0, which is how a size of 0
                // marks the field as absent; offset and length below follow the same rule.
                if (base_offset_size == 4) {
                    item.base_offset = range.getU32();
                } else if (base_offset_size == 8) {
                    item.base_offset = ((range.getU32() * 1L) << 32);
                    item.base_offset |= range.getU32();
                }

                final int extent_count = range.getU16();

                for (int e = 0; e < extent_count; e++) {
                    final Extent extent = new Extent();

                    if ((hdr.version > 1) && (index_size > 0)) {
                        if (index_size == 4) {
                            extent.index = range.getU32();
                        } else if (index_size == 8) {
                            extent.index = ((range.getU32() * 1L) << 32);
                            extent.index |= range.getU32();
                        }
                    }

                    extent.offset = 0;
                    if (offset_size == 4) {
                        extent.offset = range.getU32();
                    } else if (offset_size == 8) {
                        extent.offset = ((range.getU32() * 1L) << 32);
                        extent.offset |= range.getU32();
                    }

                    extent.length = 0;
                    if (length_size == 4) {
                        extent.length = range.getU32();
                    } else if (length_size == 8) {
                        extent.length = ((range.getU32() * 1L) << 32);
                        extent.length |= range.getU32();
                    }

                    item.extents.add(extent);
                }

                m_items.add(item);
            }
        }

        /**
         * Appends the extents in order. Method 0 reads at base_offset + offset in the file, method
         * 1 reads relative to the idat content, and any other method adds nothing. Example: base 0
         * with extents (1000, 200) and (5000, 100) gives 300 bytes.
         */
        void readData(final Item item, final DataReader istr, final IDAT idat, final ByteWriter dest) throws IOException {

            for (final Extent extent : item.extents) {
                if (item.construction_method == 0) {
                    istr.moveTo((int) (extent.offset + item.base_offset));

                    final byte[] temp = new byte[checkedLength(istr, extent.length)];
                    istr.read(temp);
                    dest.write(temp);

                } else if (item.construction_method == 1) {
                    idat.read_data(istr, extent.offset + item.base_offset, extent.length, dest);
                }
            }
        }

        /**
         * Finds the item with this id or creates one, then adds an extent that holds the bytes;
         * its offset and length are filled in by write_mdat_after_iloc.
         */
        void appendData(final int item_ID, final byte[] data, final int const_method) {
            int idx = 0;

            while (idx < m_items.size() && m_items.get(idx).item_ID != item_ID) {
                idx++;
            }

            if (idx == m_items.size()) {
                // add new item
                final Item item = new Item();
                item.item_ID = item_ID;
                item.construction_method = const_method;

                m_items.add(item);
            }

            if (m_items.get(idx).construction_method != const_method) {
            }

            // add new extent

            final Extent extent = new Extent();
            extent.data = data;

            m_items.get(idx).extents.add(extent);
        }

        /**
         * Version 2 when any id needs more than 16 bits, 1 when any item uses a construction
         * method other than 0, otherwise the user-defined minimum. All field widths are then fixed
         * at 4.
         */
        @Override
        void derive_box_version() {
            byte min_version = m_user_defined_min_version;

            m_offset_size = m_length_size = m_base_offset_size = m_index_size = 0;

            for (final Item item : m_items) {
                if (item.item_ID > 0xFFFF) {
                    min_version = (byte) Math.max((int)min_version, 2);
                }
                if (item.construction_method != 0) {
                    min_version = (byte) Math.max((int)min_version, 1);
                }
            }

            m_offset_size = 4;
            m_length_size = 4;
            m_base_offset_size = 4;
            m_index_size = 4;

            hdr.version = min_version;
        }

        /**
         * Reserves exactly the bytes patch_iloc_header writes later, so the header size is right
         * before the offsets exist. Example: version 0 with one item of one extent needs 2 + 2 +
         * (2 + 4 + 4) + (4 + 4) = 22 bytes.
         */
        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            m_iloc_box_start = writer.bp;

            // reserve the space; the content is written by patch_iloc_header once the offsets are known
            int nSkip = 0;
            nSkip += 2;

            nSkip += hdr.version < 2 ? 2 : 4;

            for (final Item item : m_items) {
                nSkip += hdr.version < 2 ? 2 : 4;
                nSkip += hdr.version >= 1 ? 2 : 0;

                // 4 stands for the 2-byte data reference index plus the 2-byte extent count.
                nSkip += 4 + m_base_offset_size;

                for (final Extent extent : item.extents) {
                    if (hdr.version >= 1) {
                        nSkip += m_index_size;
                    }

                    nSkip += m_offset_size + m_length_size;
                }
            }

            writer.write(new byte[nSkip]);

            hdr.prepend_header(writer, box_start);
        }

        /**
         * Writes the 'mdat' box with the data of all items and then fills in the
         * reserved 'iloc' content with the resulting offsets.
         *
         * @param writer - the writer
         */
        void write_mdat_after_iloc(final ByteWriter writer) {
            // Example: one item with 5000 bytes gives an mdat header announcing 5008 bytes.
            int sum_mdat_size = 0;
            for (final Item item : m_items) {
                if (item.construction_method == 0) {
                    for (final Extent extent : item.extents) {
                        sum_mdat_size += extent.data.length;
                    }
                }
            }
            writer.putU32(sum_mdat_size + 8);
            writer.putU32(Box.MDAT);

            for (final Item item : m_items) {
                // base_offset becomes the absolute writer position of the item's first byte, and
                // extent offsets are measured from it. This matches the file offsets only when the
                // writer began at the start of the file.
                item.base_offset = writer.bp;

                for (final Extent extent : item.extents) {
                    extent.offset = writer.bp - item.base_offset;
                    extent.length = extent.data.length;

                    writer.write(extent.data);
                }
            }

            patch_iloc_header(writer);
        }

        /**
         * Goes back to the reserved area, writes the same layout that write() counted, then
         * restores bp to the end of mdat. Example: sizes of 4 give the bytes 0x44 and 0x44 for the
         * two size pairs.
         */
        private void patch_iloc_header(final ByteWriter writer) {
            final int old_pos = writer.bp;
            writer.bp = m_iloc_box_start;

            writer.putU8((m_offset_size << 4) | m_length_size);
            writer.putU8((m_base_offset_size << 4) | m_index_size);

            if (hdr.version < 2) {
                writer.putU16(m_items.size());
            } else {
                writer .putU32(m_items.size());
            }

            for (final Item item : m_items) {
                if (hdr.version < 2) {
                    writer.putU16(item.item_ID);
                } else {
                    writer .putU32(item.item_ID);
                }

                if (hdr.version >= 1) {
                    writer.putU16(item.construction_method);
                }

                writer.putU16(item.data_reference_index);
                if (m_base_offset_size == 4) {
                    writer.putU32((int) item.base_offset);
                } else {
                    writer .putU64(item.base_offset);
                }

                writer.putU16(item.extents.size());

                for (final Extent extent : item.extents) {
                    if (hdr.version >= 1 && m_index_size > 0) {
                        if (m_index_size == 4) {
                            writer.putU32((int) extent.index);
                        } else {
                            writer .putU64(extent.index);
                        }
                    }

                    if (m_offset_size == 4) {
                        writer.putU32((int) extent.offset);
                    } else {
                        writer .putU64(extent.offset);
                    }

                    if (m_length_size == 4) {
                        writer.putU32((int) extent.length);
                    } else {
                        writer .putU64(extent.length);
                    }
                }
            }

            writer.bp = old_pos;
        }
    }

    /**
     * A contiguous part of the data of an item.
     */
    private static class Extent {

        /**
         * The index is written only for version 1 and above with a non-zero index size.
         */
        long index = 0;
        long offset = 0;
        long length = 0;

        /**
         * Bytes to be written, set only for extents created while encoding.
         */
        byte[] data;
    }

    /**
     * An item located by the 'iloc' box.
     */
    private static class Item {

        int item_ID = 0;

        int construction_method = 0; // file offset
        /**
         * Written back unchanged; parse reads it but readData does not use it.
         */
        int data_reference_index = 0;

        long base_offset = 0;
        List<Extent> extents = new ArrayList<>();
    }

    /**
     * Item information entry ('infe').
     */
    private static class INFE extends Box {

        int item_ID;
        int item_protection_index;
        String item_name;
        String content_type;
        String content_encoding;
        /**
         * Keeps this default for version 0 and 1 boxes, which carry no type field.
         */
        int item_type = Box.HVC1;
        String item_uri_type;
        boolean hidden_item;

        private INFE(final BoxHeader hdr) {
            super(hdr);
        }

        private INFE() {
            hdr = new BoxHeader();
            hdr.short_type = Box.INFE;
            hdr.is_full_box = true;
        }

        /**
         * Versions 0 and 1 give id, protection index and three strings. From version 2 on, flags
         * bit 0 marks a hidden item, the id is 16 bits in version 2 and 32 bits after that, and a
         * type follows, then the name plus type-specific strings.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            if (hdr.version <= 1) {
                item_ID = range.getU16();
                item_protection_index = range.getU16();

                item_name = readNameString(range);
                content_type = readNameString(range);
                content_encoding = readNameString(range);
            }

            if (hdr.version >= 2) {
                hidden_item = (hdr.flags & 1) != 0;

                if (hdr.version == 2) {
                    item_ID = range.getU16();
                } else {
                    item_ID = (int) range.getU32();
                }

                item_protection_index = range.getU16();

                item_type = (int) range.getU32();

                item_name = readNameString(range);

                if (item_type == Box.MIME) {
                    content_type = readNameString(range);
                    content_encoding = readNameString(range);
                } else if (item_type == Box.URI) {
                    item_uri_type = readNameString(range);
                }
            }
        }

        /**
         * Picks the smallest version that can hold the values. Example: a new hvc1 item with id 1
         * has a non-zero type, so version 2.
         */
        @Override
        void derive_box_version() {
            int min_version = 0;

            if (hidden_item) {
                min_version = Math.max(min_version, 2);
            }

            if (item_ID > 0xFFFF) {
                min_version = Math.max(min_version, 3);
            }

            if (item_type != 0) {
                min_version = Math.max(min_version, 2);
            }

            hdr.version = (byte) min_version;
        }

        /**
         * Keeps flags bit 0 in step with hidden_item, since prepend_header writes hdr.flags.
         */
        void set_hidden_item(final boolean hidden) {
            hidden_item = hidden;

            if (hidden_item) {
                hdr.flags = (hdr.flags | 1);
            } else {
                hdr.flags = (hdr.flags & ~1);
            }

        }

        /**
         * Mirrors parse for the chosen version; version 3 writes the id in 32 bits.
         */
        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            if (hdr.version <= 1) {
                writer.putU16(item_ID);
                writer.putU16(item_protection_index);
                writer.writeNullString(item_name);
                writer.writeNullString(content_type);
                writer.writeNullString(content_encoding);
            }

            if (hdr.version >= 2) {
                if (hdr.version == 2) {
                    writer.putU16(item_ID);
                } else if (hdr.version == 3) {
                    writer.putU32(item_ID);
                }

                writer.putU16(item_protection_index);
                writer.putU32(item_type);
                writer.writeNullString(item_name);

                if (item_type == Box.MIME) {
                    writer.writeNullString(content_type);
                    writer.writeNullString(content_encoding);
                } else if (item_type == Box.URI) {
                    writer.writeNullString(item_uri_type);
                }
            }

            hdr.prepend_header(writer, box_start);
        }
    }

    /**
     * Item information box ('iinf'): an entry count followed by the 'infe' boxes.
     */
    private static class IINF extends Box {

        private IINF(final BoxHeader hdr) {
            super(hdr);
        }

        private IINF() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IINF;
            hdr.is_full_box = true;
        }

        @Override
        void parse(final DataReader range) throws IOException {

            hdr.parse_full_box_header(range);

            // The entry count is 16 bits for version 0 and 32 bits otherwise; children are read
            // only when it is non-zero.
            final int nEntries_size = (hdr.version > 0) ? 4 : 2;
            final int item_count = (nEntries_size == 2) ? range.getU16() : (int) range.getU32();

            if (item_count != 0) {
                readChildren(range);
            }
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            final int entrySize = (hdr.version > 0) ? 4 : 2;

            if (entrySize == 4) {
                // The written count is the number of children, not a stored value.
                writer.putU32(m_children.size());
            } else {
                writer.putU16(m_children.size());
            }

            writeChildren(writer);

            hdr.prepend_header(writer, box_start);
        }

        @Override
        void derive_box_version() {
            // A 32-bit count is needed only above 65535 children.
            hdr.version = (byte) (m_children.size() > 0xFFFF ? 1 : 0);
        }
    }

    private static class IPRP extends Box {

        private IPRP(final BoxHeader hdr) {
            super(hdr);
        }

        private IPRP() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IPRP;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            readChildren(range);
        }
    }

    /**
     * The item properties box is a container for the properties applied to an image item.
     */
    static class IPCO extends Box {

        /**
         * Children are the properties; ipma index n refers to child n-1.
         */
        private IPCO(final BoxHeader hdr) {
            super(hdr);
        }

        private IPCO() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IPCO;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            readChildren(range);
        }

        /**
         * Returns the first property of the requested type among the item's associations, or null.
         * An association index past the end of the list stops the search.
         */
        Box get_property_for_item_ID(final int itemID, final IPMA ipma, final int boxType) {
            final List<Prop> propAssocs = ipma.get_properties_for_item_ID(itemID);

            if (propAssocs == null) {
                return null;
            }

            final List<Box> allProps = getChildren();

            for (final Prop assoc : propAssocs) {
                if (assoc.index > allProps.size()) {
                    return null;
                }

                final Box property = allProps.get(assoc.index - 1);

                if (property.hdr.short_type == boxType) {
                    return property;
                }
            }

            return null;
        }

        /**
         * Resolves the item's associations into properties in ipma order, skipping index 0. The
         * first index past the end of the list stops the walk and returns what has been collected:
         * with four properties, indices 1, 3 and 9 give two results.
         */
        List<Prop> get_properties_for_item_ID(final int itemID, final IPMA ipma) {
            final List<Prop> out = new ArrayList<>();

            final List<Prop> propAssocs = ipma.get_properties_for_item_ID(itemID);

            if (propAssocs == null) {
                return out;
            }

            final List<Box> allProps = getChildren();

            for (final Prop assoc : propAssocs) {
                if (assoc.index > allProps.size()) {
                    return out;
                }

                final Prop prop = new Prop();
                prop.essential = assoc.essential;

                if (assoc.index > 0) {
                    prop.property = allProps.get(assoc.index - 1);
                    out.add(prop);
                }
            }

            return out;
        }
    }

    /**
     * The spatial extents property for each output pixel, if used, is stored in an ImageSpatialExtentsProperty
     * (‘ispe’) item property.
     */
    static class ISPE extends Box {

        /**
         * Stored pixel size, before any rotation.
         */
        int image_width;
        int image_height;

        private ISPE(final BoxHeader hdr) {
            super(hdr);
        }

        private ISPE() {
            hdr = new BoxHeader();
            hdr.short_type = Box.ISPE;
            hdr.is_full_box = true;
        }

        void set_size(final int w, final int h) {
            image_width = w;
            image_height = h;
        }

        @Override
        void parse(final DataReader range) throws IOException {

            hdr.parse_full_box_header(range);

            image_width = (int) range.getU32();
            image_height = (int) range.getU32();
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            writer.putU32(image_width);
            writer.putU32(image_height);

            hdr.prepend_header(writer, box_start);
        }
    }

    /**
     * Item property association box ('ipma') linking items to their properties.
     */
    static class IPMA extends Box {

        /**
         * One entry per item, each with its property associations in order.
         */
        List<Entry> entries = new ArrayList<>();

        private IPMA(final BoxHeader hdr) {
            super(hdr);

        }

        private IPMA() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IPMA;
            hdr.is_full_box = true;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            // 32-bit entry count; the item id is 16 bits for version 0 and 32 bits otherwise.
            final int entry_cnt = (int) range.getU32();

            for (int i = 0; i < entry_cnt; i++) {
                final Entry entry = new Entry();
                entry.item_ID = (hdr.version < 1) ? range.getU16() : (int) range.getU32();

                final int assoc_cnt = range.getU8();
                for (int k = 0; k < assoc_cnt; k++) {
                    final Prop association = new Prop();

                    // Flags bit 0 selects 16-bit associations, with the essential bit on top of a
                    // 15-bit index. Otherwise each association is one byte: 0x83 means essential,
                    // index 3.
                    if ((hdr.flags & 1) != 0) {
                        // 15 bit property indices
                        final int index = range.getU16();
                        association.essential = (index & 0x8000) != 0;
                        association.index = index & 0x7FFF;
                    } else {
                        final int index = range.getU8();
                        association.essential = (index & 0x80) != 0;
                        association.index = index & 0x7F;
                    }

                    entry.associations.add(association);
                }

                entries.add(entry);
            }
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            final int entry_cnt = entries.size();
            writer.putU32(entry_cnt);

            for (final Entry entry : entries) {
                if (hdr.version < 1) {
                    writer.putU16(entry.item_ID);
                } else {
                    writer.putU32(entry.item_ID);
                }

                final int assoc_cnt = entry.associations.size();
                writer.putU8(assoc_cnt);

                for (final Prop association : entry.associations) {
                    if ((hdr.flags & 1) != 0) {
                        writer.putU16((association.essential ? 0x8000 : 0) | (association.index & 0x7FFF));
                    } else {
                        writer.putByte((byte) ((association.essential ? 0x80 : 0) | (association.index & 0x7F)));
                    }
                }
            }

            hdr.prepend_header(writer, box_start);
        }

        /**
         * Returns the entry's own list, so changes to it change this box.
         */
        List<Prop> get_properties_for_item_ID(final int itemID) {
            for (final Entry entry : entries) {
                if (entry.item_ID == itemID) {
                    return entry.associations;
                }

            }

            return null;
        }

        /**
         * Finds the entry for the item or appends a new one, then adds the association at the end.
         */
        void add_property_for_item_ID(final int itemID, final Prop assoc) {
            int idx = 0;

            while (idx < entries.size() && entries.get(idx).item_ID != itemID) {
                idx++;
            }

            if (idx == entries.size()) {
                // add new item
                final Entry entry = new Entry();
                entry.item_ID = itemID;
                entries.add(entry);
            }

            entries.get(idx).associations.add(assoc);
        }

        /**
         * Version 1 when any item id exceeds 16 bits; flags bit 0 when any index exceeds 127.
         * Example: index 130 forces the 16-bit association form.
         */
        @Override
        void derive_box_version() {
            int version = 0;
            boolean large_property_indices = false;

            for (final Entry entry : entries) {
                if (entry.item_ID > 0xFFFF) {
                    version = 1;
                }

                for (final Prop assoc : entry.associations) {
                    if (assoc.index > 0x7F) {
                        large_property_indices = true;
                    }
                }
            }

            hdr.version = (byte) version;
            hdr.flags = large_property_indices ? 1 : 0;
        }
    }

    /**
     * An association of an item with a property.
     */
    private static class Prop {

        boolean essential;
        /**
         * 1-based position under ipco; 0 refers to no property.
         */
        int index;

        /**
         * Filled only on the copies built by IPCO.get_properties_for_item_ID.
         */
        Box property;
    }

    private static class Entry {

        int item_ID;
        List<Prop> associations = new ArrayList<>();
    }

    /**
     * Colour information property ('colr').
     */
    private static class COLR extends Box {

        private ColorProfile m_color_profile;

        private COLR(final BoxHeader hdr) {
            super(hdr);

        }

        private COLR() {
            hdr = new BoxHeader();
            hdr.short_type = Box.COLR;
        }

        /**
         * The first four bytes give the colour type. nclx is followed by fixed fields, and prof or
         * rICC by the raw profile bytes. Any other type leaves the profile null.
         */
        @Override
        void parse(final DataReader range) throws IOException {

            final int colour_type = (int) range.getU32();

            if (colour_type == Box.NCLX) {
                m_color_profile = new ColorProfileNCLX();
                m_color_profile.parse(range);
            } else if (colour_type == Box.PROF || colour_type == Box.RICC) {
                // Everything after the 4-byte colour type up to the end of the box is profile
                // data.
                final int profile_size = checkedLength(range, hdr.box_size - hdr.header_size - 4);

                final byte[] rawData = new byte[profile_size];

                for (int i = 0; i < profile_size; i++) {
                    rawData[i] = (byte) range.getU8();
                }

                m_color_profile = new ColorProfileRaw(colour_type, rawData);
            }
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            writer.putU32(m_color_profile.getType());

            m_color_profile.write(writer);

            hdr.prepend_header(writer, box_start);
        }

        private ColorProfile get_color_profile() {
            return m_color_profile;
        }
    }

    private static class ColorProfileRaw extends ColorProfile {

        int m_type;
        byte[] m_data;

        private ColorProfileRaw(final int color_type, final byte[] rawData) {
            m_type = color_type;
            m_data = rawData;
        }

        @Override
        int getType() {
            return m_type;
        }

        byte[] getData() {
            return m_data;
        }

        @Override
        void write(ByteWriter writer) {
            writer.write(m_data);
        }

        @Override
        void parse(DataReader range) {
        }
    }

    private static class ColorProfileNCLX extends ColorProfile {

        @Override
        int getType() {
            return Box.NCLX;
        }

        /**
         * Three 16-bit code values, then one byte whose top bit carries the full-range flag.
         */
        @Override
        void write(final ByteWriter writer) {
            writer.putU16(m_colour_primaries);
            writer.putU16(m_transfer_characteristics);
            writer.putU16(m_matrix_coefficients);
            writer.putByte((byte) (m_full_range_flag ? 128 : 0));
        }

        @Override
        void parse(final DataReader range) throws IOException {
            m_colour_primaries = range.getU16();
            m_transfer_characteristics = range.getU16();
            m_matrix_coefficients = range.getU16();
            m_full_range_flag = (range.getU8() & 0x80) != 0;
        }

        int m_colour_primaries = 0;
        int m_transfer_characteristics = 0;
        int m_matrix_coefficients = 0;
        /**
         * Full range unless parse reads a cleared top bit.
         */
        boolean m_full_range_flag = true;
    }

    abstract static class ColorProfile {
        abstract int getType();

        abstract void write(final ByteWriter writer);

        abstract void parse(final DataReader range) throws IOException;
    }

    private static class PIXI extends Box {

        byte[] bits_per_channel;

        private PIXI(final BoxHeader hdr) {
            super(hdr);
        }

        private PIXI() {
            hdr = new BoxHeader();
            hdr.short_type = Box.PIXI;

            hdr.is_full_box = true;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            // One count byte followed by one bit-depth byte per channel.
            final int nc = range.getU8();
            bits_per_channel = new byte[nc];

            range.read(bits_per_channel);
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            writer.putByte((byte) bits_per_channel.length);

            for (int i = 0; i < bits_per_channel.length; i++) {
                writer.putByte(bits_per_channel[i]);
            }

            hdr.prepend_header(writer, box_start);
        }

        int get_num_channels() {
            return bits_per_channel.length;
        }

        int get_bits_per_channel(final int channel) {
            // Masked so that a depth byte is read as an unsigned value.
            return bits_per_channel[channel] & 0xFF;
        }

    }

    private static class AUXC extends Box {

        String aux_type = "";
        List<Integer> aux_subtypes = new ArrayList<>();

        private AUXC(final BoxHeader hdr) {
            super(hdr);
        }

        private AUXC() {
            hdr = new BoxHeader();
            hdr.short_type = Box.AUXC;

            hdr.is_full_box = true;
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            writer.writeNullString(aux_type);

            for (final Integer subtype : aux_subtypes) {
                writer.putByte((byte) subtype.intValue());
            }

            hdr.prepend_header(writer, box_start);
        }

        /**
         * After the zero-terminated type string, every remaining byte of the box is kept as a
         * subtype value.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            aux_type = readNameString(range);

            final int end = (int) (hdr.offset + hdr.box_size);

            while (range.getPosition() < end) {
                aux_subtypes.add(range.getU8());
            }

        }
    }

    /**
     * Image rotation property ('irot').
     */
    private static class IROT extends Box {

        int rotation = 0;

        private IROT(final BoxHeader hdr) {
            super(hdr);
        }

        private IROT() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IROT;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            // Only the low two bits count, as multiples of 90 degrees: 0x03 gives 270.
            int rotation = range.getU8();
            rotation &= 3;

            this.rotation = (rotation * 90);
        }
    }

    /**
     * Image mirroring property ('imir').
     */
    private static class IMIR extends Box {

        //1 == vertical mirror
        //0 = horizontal mirror
        int mirror = 0;

        private IMIR(final BoxHeader hdr) {
            super(hdr);
        }

        private IMIR() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IMIR;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            // The whole byte is stored; doMirror tells 0 apart from any other value.
            mirror = range.getU8();
        }

    }

    static class IREF extends Box {

        /**
         * References in file order; lookups return the first match.
         */
        private List<Reference> m_references = new ArrayList<>();

        private IREF(final BoxHeader hdr) {
            super(hdr);
        }

        private IREF() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IREF;

            hdr.is_full_box = true;
        }

        /**
         * Reads one reference after another until the box end. Each starts with a small box header
         * holding the reference type, followed by the source id, a count and the target ids; ids
         * are 16 bits in version 0 and 32 bits otherwise. The inner break stops reading targets
         * once the position reaches the box end.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            final int end = (int) (hdr.offset + hdr.box_size);

            while (range.getPosition() < end) {
                final Reference ref = new Reference();
                ref.header.parse(range);

                if (hdr.version == 0) {
                    ref.from_item_ID = range.getU16();

                    final int nRefs = range.getU16();

                    for (int i = 0; i < nRefs; i++) {
                        ref.to_item_ID.add(range.getU16());

                        if (!(range.getPosition() < end)) {
                            break;
                        }
                    }
                } else {
                    ref.from_item_ID = (int) range.getU32();

                    final int nRefs = range.getU16();

                    for (int i = 0; i < nRefs; i++) {
                        ref.to_item_ID.add((int) range.getU32());

                        if (!(range.getPosition() < end)) {
                            break;
                        }
                    }
                }

                m_references.add(ref);
            }
        }

        /**
         * Example: version 0 with two targets gives 8 + 2 + 2 * (1 + 2) = 16 bytes, namely the
         * header, the source id, the count and the two ids.
         */
        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            final int id_size = (hdr.version == 0) ? 2 : 4;

            for (final Reference ref : m_references) {
                final int box_size = 8 + 2 + (id_size) * (1 + ref.to_item_ID.size());
                writer.putU32(box_size);
                writer.putU32(ref.header.short_type);

                if (id_size == 2) {
                    writer.putU16(ref.from_item_ID);
                } else {
                    writer.putU32(ref.from_item_ID);
                }

                writer.putU16(ref.to_item_ID.size());

                for (final Integer integer : ref.to_item_ID) {
                    final int r = integer;

                    if (id_size == 2) {
                        writer.putU16(r);
                    } else {
                        writer.putU32(r);
                    }
                }
            }

            hdr.prepend_header(writer, box_start);
        }

        /**
         * Version 1 when any source or target id exceeds 16 bits.
         */
        @Override
        void derive_box_version() {
            byte version = 0;

            for (final Reference ref : m_references) {
                if (ref.from_item_ID > 0xFFFF) {
                    version = 1;
                    break;
                }

                for (final Integer integer : ref.to_item_ID) {
                    final int r = integer;

                    if (r > 0xFFFF) {
                        version = 1;
                        break;
                    }
                }
            }

            hdr.version = version;
        }

        /**
         * Collects references of every type that start from the item.
         */
        List<Reference> get_references_from(final int itemID) {
            final List<Reference> references = new ArrayList<>();

            for (final Reference ref : m_references) {
                if (ref.from_item_ID == itemID) {
                    references.add(ref);
                }
            }

            return references;
        }

        /**
         * Returns the target list of the first matching reference as is, or a new empty list.
         */
        List<Integer> get_references(final int itemID, final int ref_type) {
            for (final Reference ref : m_references) {
                if (ref.from_item_ID == itemID && ref.header.short_type == ref_type) {
                    return ref.to_item_ID;
                }
            }

            final List<Integer> temp = new ArrayList<>();
            return temp;
        }

        void add_reference(final int from_id, final int type, final List<Integer> to_ids) {
            final Reference ref = new Reference();
            ref.header.short_type = type;
            ref.from_item_ID = from_id;
            ref.to_item_ID = to_ids;

            m_references.add(ref);
        }
    }

    private static class Reference {

        /**
         * Only the type in this header is used when writing; the size is computed again in write.
         */
        BoxHeader header = new BoxHeader();

        int from_item_ID;
        List<Integer> to_item_ID = new ArrayList<>();
    }

    private static class IDAT extends Box {

        /**
         * Reader position of the first content byte, recorded while parsing.
         */
        int data_start_pos;

        private IDAT(final BoxHeader hdr) {
            super(hdr);
        }

        private IDAT() {
            hdr = new BoxHeader();
            hdr.short_type = Box.IDAT;
        }

        /**
         * Offsets are relative to the idat content. Example: content starting at 500 with offset
         * 20 and length 10 reads bytes 520 to 529.
         */
        private void read_data(final DataReader istr, final long start, final long length, final ByteWriter out) throws IOException {
            istr.moveTo((int) (data_start_pos + start));

            final byte[] temp = new byte[checkedLength(istr, length)];

            istr.read(temp);

            out.write(temp);
        }

        @Override
        void parse(final DataReader range) throws IOException {
            data_start_pos = range.getPosition();
        }
    }

    private static class DREF extends Box {

        private DREF(final BoxHeader hdr) {
            super(hdr);
        }

        private DREF() {
            hdr = new BoxHeader();
            hdr.short_type = Box.DREF;
        }

        /**
         * The entry count is read and ignored; the entries are read as child boxes up to the box
         * end.
         */
        @Override
        void parse(final DataReader range) throws IOException {
            //version(1), uint(24)
            // uint(32)
            hdr.parse_full_box_header(range);

            range.getU32();

            readChildren(range);
        }
    }

    private static class GRPL extends Box {
        GRPL(final BoxHeader hdr) {
            super(hdr);
        }
    }

    private static class DINF extends Box {
        DINF(final BoxHeader hdr) {
            super(hdr);
        }
    }

    private static class CLAP extends Box {

        /**
         * Each dimension and offset is stored as a numerator and denominator pair.
         */
        float widthN = 1;
        float widthD = 1;
        float heightN = 1;
        float heightD = 1;
        float horOffsetN = 0;
        float horOffsetD = 1;
        float verOffsetN = 0;
        float verOffsetD = 1;

        CLAP(final BoxHeader hdr) {
            super(hdr);
        }

        CLAP() {
            hdr = new BoxHeader();
            hdr.short_type = Box.CLAP;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            widthN = range.getU32();
            widthD = range.getU32();
            heightN = range.getU32();
            heightD = range.getU32();
            horOffsetN = range.getU32();
            horOffsetD = range.getU32();
            verOffsetN = range.getU32();
            verOffsetD = range.getU32();
        }

        @Override
        void write(final ByteWriter writer) {
            final int box_start = hdr.reserve_box_header_space(writer);

            writer.putU32((int) widthN);
            writer.putU32((int) widthD);
            writer.putU32((int) heightN);
            writer.putU32((int) heightD);
            writer.putU32((int) horOffsetN);
            writer.putU32((int) horOffsetD);
            writer.putU32((int) verOffsetN);
            writer.putU32((int) verOffsetD);

            hdr.prepend_header(writer, box_start);
        }

        /**
         * Adds the offset to the image centre, then steps back half the crop width, with integer
         * halving. Example: offset -2 and iw 104 give -2 + 51 = 49, and 49 - 99/2 = 0 for a
         * 100-wide crop.
         */
        int getLeft(final int iw) {
            final float x = horOffsetN / horOffsetD + (iw - 1) / 2;
            return (int) (x - (getWidth() - 1) / 2);
        }

        int getTop(final int ih) {
            final float y = verOffsetN / verOffsetD + (ih - 1) / 2;
            return (int) (y - (getHeight() - 1) / 2);
        }

        /**
         * Rounded to the nearest pixel: 1000/1 gives 1000.
         */
        int getWidth() {
            return Math.round(widthN / widthD);
        }

        int getHeight() {
            return Math.round(heightN / heightD);
        }
    }

    /**
     * Data entry URL box ('url '), stating the location of the media data.
     */
    private static class URL extends Box {

        /**
         * Stores the location of the media data.
         */
        private String m_location;

        URL(final BoxHeader hdr) {
            super(hdr);
        }

        URL() {
            hdr = new BoxHeader();
            hdr.short_type = Box.URL;
        }

        @Override
        void parse(final DataReader range) throws IOException {
            hdr.parse_full_box_header(range);

            m_location = readNameString(range);
        }
    }

    /**
     * Raw bytes of an Exif item, attached to the image it describes.
     */
    private static class MetaData {
        int item_id;
        int item_type;
        String content_type;

        byte[] data;
    }

    private static class Overlay {
        int flags;
        int[] bgColor = new int[4];
        int width, height;
        Point[] offsets;

        /**
         * Byte 1 holds the flags, and bit 0 selects 4-byte size and offset fields. Then come four
         * 16-bit background values, the canvas width and height, and one signed x, y pair per
         * image. With 2-byte fields the record takes 2 + 8 + 4 + 4n bytes.
         */
        void parse(final int num_images, final byte[] data) {
            flags = data[1];

            final int field_len = ((flags & 1) != 0) ? 4 : 2;

            // One-element array used as a cursor that readUINT and readINT move forward.
            int[] ptr = new int[]{2};

            for (int i = 0; i < 4; i++) {
                final int color = readUINT(data, ptr, 2);
                bgColor[i] = color;
            }

            width = readUINT(data, ptr, field_len);
            height = readUINT(data, ptr, field_len);

            offsets = new Point[num_images];
            for (int i = 0; i < num_images; i++) {
                offsets[i] = new Point();
                offsets[i].x = readINT(data, ptr, field_len);
                offsets[i].y = readINT(data, ptr, field_len);
            }
        }

        /**
         * Reads len bytes big-endian and treats the top bit as a sign. Example: FF FE with len 2
         * gives val 0xFFFE, high_bit 0x8000, magnitude 0x7FFE and the result -(0x8000 - 0x7FFE) =
         * -2.
         */
        static private int readINT(final byte[] data, final int[] ptr, int len) {
            final int high_bit = 0x80 << ((len - 1) * 8);

            int val = 0;
            while (len-- != 0) {
                val <<= 8;
                val |= data[ptr[0]] & 0xff;
                ptr[0]++;
            }

            final boolean negative = (val & high_bit) != 0;

            val &= ~high_bit;

            if (negative) {
                return -(high_bit - val);
            } else {
                return val;
            }
        }

        /**
         * Reads len bytes big-endian and moves the shared cursor forward by len.
         */
        static private int readUINT(final byte[] data, final int[] ptr, int len) {

            int val = 0;
            while (len-- != 0) {
                val <<= 8;
                val |= data[ptr[0]] & 0xff;
                ptr[0]++;
            }

            return val;
        }
    }

}
