/*
 * Builds the drawables and styled text used in the SDK's dialogs. These are rounded solid
 * backgrounds, orange foreground spans over given character ranges, and clickable orange links
 * that report clicks to a MpgDialogActivity.LinkClickListener. All highlighting shares one color
 * constant.
 */
package com.meta.android.mpg.common.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.meta.android.mpg.common.api.internal.ui.activity.MpgDialogActivity;

/**
 * Backgrounds and text spans of the SDK's dialogs; highlights use the orange of the main button.
 */
public final class StyleUtils {

    /**
     * Parsed once when the class loads and shared by both the color spans and the link spans.
     */
    private static final int HIGHLIGHT = Color.parseColor("#FF9500");

    /**
     * The radius is applied in pixels to all four corners.
     */
    public static GradientDrawable createRoundBackground(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static SpannableString highlightText(String text, int start, int end) {
        // Wraps the single range as one {start, end} pair.
        return highlightSpans(text, new int[][]{{start, end}});
    }

    /**
     * Each span is a {start, end} pair of character offsets into the text.
     */
    public static SpannableString highlightSpans(String text, int[][] spans) {
        SpannableString spannable = new SpannableString(text);
        for (int[] span : spans) {
            // The end offset is exclusive: for text hello and the pair {0, 2}, only he is colored.
            // Text inserted later at either edge does not take the color. An offset outside the
            // text makes setSpan throw.
            spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT), span[0], span[1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Makes every occurrence of link inside text clickable; a click reaches the listener.
     */
    public static SpannableString linkText(String text, String link, final MpgDialogActivity.LinkClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // Occurrences are found left to right without overlap, each search starting after the
        // previous match: text abab with link ab gets spans at 0 and 2. An empty link stops the
        // loop at once, since indexOf would match it at every offset.
        for (int start = text.indexOf(link); start >= 0 && !link.isEmpty(); start = text.indexOf(link, start + link.length())) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // Replaces the default link look with orange text and no underline.
                    paint.setColor(HIGHLIGHT);
                    paint.setUnderlineText(false);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
