/*
 * Holds the profile, tier and level fields for either the general layer or one sub-layer. read and
 * write only touch the profile part when profile_present_flag is set, and the level byte only when
 * level_present_flag is set, so the caller must set both flags first. setDefaults fills in values
 * for a stream being written.
 */
package com.fenrevia.image.heic.common;

/**
 * Profile and level data of a layer
 *
 */
class ProfileData {

  byte profile_present_flag;
  int profile_space;
  byte tier_flag;
  int profile_idc;
  /**
   * One compatibility flag for each of the 32 possible profile indices.
   */
  private final byte[] profile_compatibility_flag = new byte[32];
  byte progressive_source_flag;
  byte interlaced_source_flag;
  byte non_packed_constraint_flag;
  byte frame_only_constraint_flag;
  byte level_present_flag;
  int level_idc;

  void setDefaults(final int profile, final int level_major, final int level_minor) {

    profile_present_flag = 1;
    profile_space = 0;
    tier_flag = 0;
    profile_idc = profile;
    for (int i = 0; i < 32; i++) {
      profile_compatibility_flag[i] = 0;
    }

    // Profile 1 also marks compatibility with profile 2, and profile 2 marks only itself. Any
    // other profile leaves all 32 flags cleared.
    switch (profile) {
      case 1:
        profile_compatibility_flag[1] = 1;
        profile_compatibility_flag[2] = 1;
        break;
      case 2:
        profile_compatibility_flag[2] = 1;
        break;
    }

    progressive_source_flag = 0;
    interlaced_source_flag = 0;
    non_packed_constraint_flag = 0;
    frame_only_constraint_flag = 0;

    level_present_flag = 1;
    // level_idc is 30 times the major level plus 3 times the minor, so level 4.1 gives 123.
    level_idc = (30 * level_major) + (3 * level_minor);
  }

  void read(final Bitstream reader) {
    if (profile_present_flag != 0) {
      profile_space = reader.readBits(2);
      tier_flag = reader.readBit();
      profile_idc = reader.readBits(5);

      for (int i = 0; i < 32; i++) {
        profile_compatibility_flag[i] = reader.readBit();
      }

      progressive_source_flag = reader.readBit();
      interlaced_source_flag = reader.readBit();
      non_packed_constraint_flag = reader.readBit();
      frame_only_constraint_flag = reader.readBit();

      // skip 44 reserved bits
      for (int i = 0; i < 44; i++) {
        reader.readBits(1);
      }
    }

    if (level_present_flag != 0) {
      // level_idc is a full byte, matching the 8-bit write below.
      level_idc = reader.readU8();
    }
  }

  void write(final ECabac out) {
    if (profile_present_flag != 0) {
      out.write_bits(profile_space, 2);
      out.write_bit(tier_flag);
      out.write_bits(profile_idc, 5);

      for (int j = 0; j < 32; j++) {
        out.write_bit(profile_compatibility_flag[j]);
      }

      out.write_bit(progressive_source_flag);
      out.write_bit(interlaced_source_flag);
      out.write_bit(non_packed_constraint_flag);
      out.write_bit(frame_only_constraint_flag);

      out.skip_bits(44);
    }

    if (level_present_flag != 0) {
      out.write_bits(level_idc, 8);
    }
  }

}
