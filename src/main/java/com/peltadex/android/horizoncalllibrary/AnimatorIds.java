/*
 * Gives five animator names fixed, gap-free int ids from 2131099648 to 2131099652 as inlined
 * compile-time constants.
 */
package com.peltadex.android.horizoncalllibrary;

public final class AnimatorIds {
  public static final int design_appbar_state_list_animator = 2131099648;

  public static final int slide_in_left = 2131099649;

  public static final int slide_in_right = 2131099650;

  public static final int slide_out_left = 2131099651;

  public static final int slide_out_right = 2131099652;
}
