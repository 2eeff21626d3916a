/*
 * Three-choice pop-up that shows itself from its constructor, under the given anchor. Each choice
 * dismisses it and then calls one of the three Callback methods, so a caller only constructs it
 * and implements Callback.
 */
package com.brilavio.tvproject.le;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brilavio.tvproject.R;

/**
 * Pop-up shown under the tapped view as soon as it is made, offering video, audio or image; a
 * choice closes it and calls the matching Callback method.
 */
public class MediaTypeDialog extends PopupWindow implements View.OnClickListener {

    public interface Callback {
        void selectVideo();

        void selectAudio();

        void selectImage();
    }

    private final Callback callback;

    public MediaTypeDialog(View anchor, Callback callback) {
        // The last argument makes the window focusable, so it takes key events such as back while
        // it is shown.
        super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.dialog_media_type, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.callback = callback;
        getContentView().findViewById(R.id.tv_type_video).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_type_audio).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_type_image).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means a callback that opens another screen or pop-up does not find this
        // one still showing.
        dismiss();
        if (v.getId() == R.id.tv_type_video) {
            callback.selectVideo();
        } else if (v.getId() == R.id.tv_type_audio) {
            callback.selectAudio();
        } else {
            callback.selectImage();
        }
    }
}
