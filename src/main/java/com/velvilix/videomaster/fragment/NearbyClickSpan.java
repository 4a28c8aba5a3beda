/*
 * Clickable span over the "nearby" word in the empty-list hint: a tap switches `MainActivity` to
 * the nearby fragment, and the span is drawn as gray underlined text.
 */
package com.velvilix.videomaster.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velvilix.videomaster.MainActivity;
import com.velvilix.videomaster.R;

final class NearbyClickSpan extends ClickableSpan {

    final LocalVideoFragment2 fragment;

    NearbyClickSpan(LocalVideoFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        // The fragment is looked up by the simple class name of `NearbyFragment`.
        activity.showFragment(NearbyFragment.class.getSimpleName());
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setColor(fragment.getResources().getColor(R.color.vod_player_text_gray));
        ds.setUnderlineText(true);
    }

}
