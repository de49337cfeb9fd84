/*
 * Grid cell that shows a service icon and a name. bindData hands the image URL to the async loader
 * and sets the text at once.
 */
package com.obtetor.shop.localService.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.local_service_item_view)
public class LocalServiceItemView extends LinearLayout {

    @ViewById
    ImageView iv_img;

    @ViewById
    TextView tv_text;

    /**
     * Create cells through this factory. The plain constructors do not inflate the layout, so
     * iv_img and tv_text would stay null and bindData could not use them.
     */
    public static LocalServiceItemView getView(Context _context) {
        return LocalServiceItemView_.build(_context);
    }

    public LocalServiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalServiceItemView(Context context) {
        super(context);
    }

    public void bindData(String imgUrl, String text) {
        MAsyncImageLoaderUtil.getInstance().loadImageAsync(imgUrl, iv_img);
        tv_text.setText(text);
    }
}
