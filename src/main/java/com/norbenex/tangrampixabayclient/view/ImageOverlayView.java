/*
 * Inflates its layout into itself and makes the share button offer the URL given at construction,
 * as plain text, through the system chooser.
 */
package com.norbenex.tangrampixabayclient.view;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.norbenex.tangrampixabayclient.R;

/**
 * Drawn over the image viewer: a button that shares the image's URL.
 */
public class ImageOverlayView extends FrameLayout {

    public ImageOverlayView(Context context, String url) {
        super(context);
        inflate(context, R.layout.view_image_overlay, this);
        // The URL is captured here, so an overlay belongs to one image and a viewer for another
        // image needs a new overlay.
        findViewById(R.id.share_button).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            context.startActivity(Intent.createChooser(intent, "Share"));
        });
    }
}
