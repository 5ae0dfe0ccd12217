/*
 * Accepts an encoded URL, decodes it with DecryptUtil (passing the view's context and 1), and
 * hands the result to VideoView_.setVideoPath. Each constructor passes on the application context
 * rather than the context it was given.
 */
package com.nornezo.comp.videoview;

import android.content.Context;
import android.util.AttributeSet;

import com.nornezo.decode.DecryptUtil;

/**
 * video view
 */
public class UrlVideoView extends VideoView_{

    public UrlVideoView(Context context) {
        super(context.getApplicationContext());

    }

    public UrlVideoView(Context context, AttributeSet attrs) {
        this(context.getApplicationContext(), attrs, 0);
    }

    public UrlVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
    }

    @Override
    public void setVideoPath(String path, UrlProperty property) throws IllegalArgumentException {
        // Any failure, whether in decoding or in the parent call, is thrown as an
        // IllegalArgumentException with the same message.
        try {
            String realPath = DecryptUtil.decrypt(getContext(), 1, path);
            super.setVideoPath(realPath, property);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalArgumentException("url can't decode");
        }
    }

}
