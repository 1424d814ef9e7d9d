/*
 * Moves one parameter set between a bitstream and memory: readVps fills the fields from a
 * Bitstream, setDefaults sets a single-layer, single-sub-layer configuration, and write emits the
 * fields through ECabac in the order the reader consumes them. Counts are held as real counts, so
 * the coded minus-one forms are undone on read and redone on write. The sub-layer arrays start
 * with one element, so setDefaults can fill index 0 without a prior read.
 */
package com.fenrevia.image.heic.common;

/**
 * Video parameter set is used for keeping track of different layers,
 * their profile, level info and coded sequence to which they belong.
 */
class Vps {

	private int vps_video_parameter_set_id;

	private int vps_max_layers;
	private int vps_max_sub_layers;
	private byte vps_temporal_id_nesting_flag;

	private final ProfileTierLevel profileTierLevel = new ProfileTierLevel();

	/**
	 * These arrays are indexed by sub-layer; buffering is stored as the coded value plus one and
	 * latency as the coded value minus one, and write reverses both.
	 */
	private int[] vps_max_dec_pic_buffering = new int[1];
	private int[] vps_max_num_reorder_pics = new int[1];
	private int[] vps_max_latency_increase = new int[1];

	private int vps_max_layer_id;
	private int vps_num_layer_sets;
	private byte[][] layer_id_included_flag = new byte[1][1];

	private byte vps_sub_layer_ordering_info_present_flag;

	/**
	 * Decodes a VPS from the bitstream.
	 *
	 * @param reader the bitstream reader.
	 * @param img the picture data.
	 */
	void readVps(final Bitstream reader, final HImg img) {
		vps_video_parameter_set_id = reader.readBits(4);

		// Two bits are read and discarded; write puts the value 3 in the same two bits.
		reader.readBit();
		reader.readBit();
		vps_max_layers = reader.readBits(6) + 1;
		vps_max_sub_layers = reader.readBits(3) + 1;
		vps_temporal_id_nesting_flag = reader.readBit();

		// Skipping sixteen bits keeps the reader aligned with the 0xffff that write emits at this
		// point.
		reader.readBits(16);

		profileTierLevel.read(reader, vps_max_sub_layers);

		vps_sub_layer_ordering_info_present_flag = reader.readBit();
		int i;
		final int start;
		if (vps_sub_layer_ordering_info_present_flag != 0) {
			start = 0;
		} else {
			start = vps_max_sub_layers - 1;
		}

		// len equals vps_max_sub_layers + start: with 3 sub-layers and the flag clear, start is 2
		// and the arrays get 5 slots, only index 2 is read, and indexes 0 and 1 are then copied
		// from it.
		final int len = vps_max_sub_layers - 1 + start + 1;
		vps_max_dec_pic_buffering = new int[len];
		vps_max_num_reorder_pics = new int[len];
		vps_max_latency_increase = new int[len];
		for (i = start; i < vps_max_sub_layers; i++) {
			vps_max_dec_pic_buffering[i] = reader.ue() + 1;
			vps_max_num_reorder_pics[i] = reader.ue();
			vps_max_latency_increase[i] = reader.ue() - 1;
		}
		if (vps_sub_layer_ordering_info_present_flag == 0) {
			for (i = 0; i < start; i++) {
				vps_max_dec_pic_buffering[i] = vps_max_dec_pic_buffering[start];
				vps_max_num_reorder_pics[i] = vps_max_num_reorder_pics[start];
				vps_max_latency_increase[i] = vps_max_latency_increase[start];
			}
		}
		vps_max_layer_id = reader.readBits(6);

		final int vps_num_layer_sets_minus1 = reader.ue();
		// vps_num_layer_sets_minus1 shall be in the range of 0 to 1023, inclusive
		if (vps_num_layer_sets_minus1 < 0 || vps_num_layer_sets_minus1 > 1023) {
			throw new IllegalStateException("Invalid vps_num_layer_sets_minus1: " + vps_num_layer_sets_minus1);
		}
		vps_num_layer_sets = vps_num_layer_sets_minus1 + 1;
		layer_id_included_flag = new byte[vps_num_layer_sets][vps_max_layer_id + 1];
		// Row 0 is never read and stays all zero; with vps_max_layer_id 2 and two layer sets,
		// three flags fill row 1.
		for (i = 1; i < vps_num_layer_sets; i++)
			for (int j = 0; j <= vps_max_layer_id; j++)
				layer_id_included_flag[i][j] = reader.readBit();
	}

	/**
	 * Only index 0 of each sub-layer array is set, which covers the single sub-layer configured
	 * here; the ordering-info flag keeps whatever value it already had.
	 */
	void setDefaults(final int profile, final int level_major, final int level_minor) {
		vps_video_parameter_set_id = 0;
		vps_max_layers = 1;
		vps_max_sub_layers = 1;
		vps_temporal_id_nesting_flag = 1;

		profileTierLevel.general.setDefaults(profile, level_major, level_minor);
		vps_max_dec_pic_buffering[0] = 1;
		vps_max_num_reorder_pics[0] = 0;
		vps_max_latency_increase[0] = 0;
		vps_max_layer_id = 0;
		vps_num_layer_sets = 1;
	}

	void write(final HImg img, final ECabac out) {
		out.write_bits(vps_video_parameter_set_id, 4);
		out.write_bits(3, 2);
		out.write_bits(vps_max_layers - 1, 6);
		out.write_bits(vps_max_sub_layers - 1, 3);

		out.write_bit(vps_temporal_id_nesting_flag);
		out.write_bits(0xffff, 16); // reserved

		profileTierLevel.write(out, vps_max_sub_layers);

		out.write_bit(vps_sub_layer_ordering_info_present_flag);

		int i;
		// Uses the same start index as readVps, so the coded sub-layers match what the reader
		// parses.
		final int firstLayerRead = vps_sub_layer_ordering_info_present_flag != 0 ? 0 : vps_max_sub_layers - 1;
		for (i = firstLayerRead; i < vps_max_sub_layers; i++) {
			out.writeUE(vps_max_dec_pic_buffering[i] - 1);
			out.writeUE(vps_max_num_reorder_pics[i]);
			out.writeUE(vps_max_latency_increase[i] + 1);
		}

		out.write_bits(vps_max_layer_id, 6);
		out.writeUE(vps_num_layer_sets - 1);
		for (i = 1; i <= vps_num_layer_sets - 1; i++) {
			for (int j = 0; j <= vps_max_layer_id; j++) {
				out.write_bit(layer_id_included_flag[i][j]);
			}
		}

		// readVps stops before these two flags, so this class writes them but never parses them.
		out.write_bit(0); // vps_timing_info_present_flag
		out.write_bit(0); // vps_extension_flag
	}

}
