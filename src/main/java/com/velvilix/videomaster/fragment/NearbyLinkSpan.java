/*
 * A clickable span on the "nearby" part of the empty-list hint. A tap asks MainActivity to show
 * NearbyFragment by its simple class name, and the span draws in gray with an underline.
 */
package com.velvilix.videomaster.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;

final class NearbyLinkSpan extends ClickableSpan {
  NearbyLinkSpan(LocalVideoFragment localvideofragment) {
    super();
    fragment = localvideofragment;
  }

  final LocalVideoFragment fragment;

  public final void onClick(View view) {
    ((MainActivity)fragment.getActivity()).showFragment(NearbyFragment.class.getSimpleName());
  }

  public final void updateDrawState(TextPaint textpaint) {
    textpaint.setColor(fragment.getResources().getColor(R.color.vod_player_text_gray));
  textpaint.setUnderlineText(true);
  }
}
