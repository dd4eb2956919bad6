/*
 * Shows one image, loaded from a URL through ImageUtils, in a title-less dialog that fills the
 * window, and closes when the image is tapped.
 */
package com.velrerio.xmatou.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.velrerio.utils.ImageUtils;
import com.velrerio.xmatou.R;

/**
 * 查看大图，点一下关闭
 */
public class ImgDialog extends Dialog {

    public ImgDialog(Context context, String url) {
        super(context);
        // Must come before setContentView, because Android refuses window features requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_img);
        // Set after the content is in place so the window fills the screen instead of wrapping the
        // image.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
        ImageUtils.loadImage(context, url, iv_img);
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
