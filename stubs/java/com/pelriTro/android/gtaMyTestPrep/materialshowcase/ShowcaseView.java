package com.pelriTro.android.gtaMyTestPrep.materialshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendored Material Showcase library (not served by a registry): a dimmed layer over
 * the screen that points out one view (its target) with a line of text; a touch dismisses it when
 * built so. The listener hears when it is dismissed, or hidden because its target is not on screen.
 */
public class ShowcaseView extends FrameLayout {

    public interface ShowcaseListener {
        void onShowcaseDismissed();

        void onShowcaseHidden();
    }

    View target;
    String contentText = "";
    long delay;
    boolean dismissOnTouch;
    ShowcaseSequence sequence;
    private ShowcaseListener listener;

    ShowcaseView(Context context) {
        super(context);
        // This stub only dims the whole screen and places the text below the target, with no
        // cut-out around the target as the Material Showcase library draws.
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setClickable(true);
    }

    public void setCommunicationManager(ShowcaseListener listener) {
        this.listener = listener;
    }

    void show(Activity activity) {
        postDelayedOn(activity, () -> {
            Rect bounds = new Rect();
            if (target == null || !target.getGlobalVisibleRect(bounds)) {
                if (listener != null)
                    listener.onShowcaseHidden();
                return;
            }
            TextView text = new TextView(getContext());
            text.setText(contentText);
            text.setTextColor(Color.WHITE);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            params.topMargin = bounds.bottom;
            addView(text, params);
            if (dismissOnTouch)
                setOnClickListener(v -> dismiss());
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    private void postDelayedOn(Activity activity, Runnable action) {
        activity.getWindow().getDecorView().postDelayed(action, delay);
    }

    void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null)
            listener.onShowcaseDismissed();
        if (sequence != null)
            sequence.showNext();
    }

    /** Builds a ShowcaseView. */
    public static class ShowcaseBuilder {
        private final ShowcaseView view;

        public ShowcaseBuilder(Activity activity) {
            view = new ShowcaseView(activity);
        }

        public ShowcaseBuilder setTarget(View target) {
            view.target = target;
            return this;
        }

        public ShowcaseBuilder setContentText(String text) {
            view.contentText = text;
            return this;
        }

        public ShowcaseBuilder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public ShowcaseBuilder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public ShowcaseView build() {
            return view;
        }
    }
}
