/*
 * Reads and writes profile, tier and level data: the general entry first, then a present-flag pair
 * for each of max_sub_layers-1 sub-layers, 2-bit reserved padding up to eight slots, and then each
 * sub-layer's own data. The flags must be read before the sub-layer data, because ProfileData.read
 * uses them to decide what follows. write expects sub_layer to have been filled by an earlier read
 * with the same max_sub_layers.
 */
package com.fenrevia.image.heic.common;

class ProfileTierLevel {

  final ProfileData general = new ProfileData();
  /**
   * Up to eight slots, of which read creates only the first max_sub_layers-1.
   */
  private final ProfileData[] sub_layer = new ProfileData[8];

  void read(final Bitstream reader, final int max_sub_layers) {

    // The general entry always has both profile and level data.
    general.profile_present_flag = 1;
    general.level_present_flag = 1;

    general.read(reader);

    for (int i = 0; i < (max_sub_layers - 1); i++) {
      sub_layer[i] = new ProfileData();

      sub_layer[i].profile_present_flag = reader.readBit();
      sub_layer[i].level_present_flag = reader.readBit();
    }

    // Pads the flag pairs out to eight slots. For example, max_sub_layers 3 consumes 6 reserved
    // pairs, or 12 bits; a single layer has no padding.
    if (max_sub_layers > 1) {
      for (int i = max_sub_layers - 1; i < 8; i++) {
        reader.readBits(2); // reserved
      }
    }

    for (int i = 0; i < (max_sub_layers - 1); i++) {
      sub_layer[i].read(reader);
    }
  }

  void write(final ECabac out, final int max_sub_layers) {
    general.write(out);

    for (int i = 0; i < (max_sub_layers - 1); i++) {
      out.write_bit(sub_layer[i].profile_present_flag);
      out.write_bit(sub_layer[i].level_present_flag);
    }

    if (max_sub_layers > 1) {
      for (int i = max_sub_layers - 1; i < 8; i++) {
        out.skip_bits(2); // reserved
      }
    }

    for (int i = 0; i < (max_sub_layers - 1); i++) {
      sub_layer[i].write(out);
    }
  }

}
