/*
 * The library's viewer pages through every image in the list and draws them with Fresco; here the
 * images after the first are ignored.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Stand-in for the full-screen image viewer library, which no registry here serves: it holds only
 * the members the app calls. show() opens a full-screen dialog that loads the first image with
 * Picasso under the overlay view; a tap stands in for the swipe that dismisses it.
 */
public class ImageViewer {

    public interface OnDismissListener {
        void onDismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private boolean hideStatusBar;
        private boolean swipeToDismiss;
        private OnDismissListener onDismissListener;
        private View overlayView;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> hideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
            return this;
        }

        public Builder<T> allowSwipeToDismiss(boolean swipeToDismiss) {
            this.swipeToDismiss = swipeToDismiss;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder<T> setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public Dialog show() {
            Dialog dialog = new Dialog(context, hideStatusBar ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                    : android.R.style.Theme_Black_NoTitleBar);
            FrameLayout root = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            root.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (overlayView != null) {
                root.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (swipeToDismiss) {
                imageView.setOnClickListener(view -> dialog.dismiss());
            }
            if (onDismissListener != null) {
                dialog.setOnDismissListener(d -> onDismissListener.onDismiss());
            }
            dialog.setContentView(root);
            Picasso.with(context).load(String.valueOf(images.get(0))).into(imageView);
            dialog.show();
            return dialog;
        }
    }
}
