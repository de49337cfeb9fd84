/*
 * Row view for the article list. getView returns an instance built by NewsListItemView_, which
 * inflates news_list_item_view and assigns the three view fields. bindData then fills them from a
 * NewsItemModel, so it must be called only on a built instance.
 */
package com.obtetor.shop.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.news.model.NewsItemModel;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 资讯列表的item
 */
@EViewGroup(R.layout.news_list_item_view)
public class NewsListItemView extends LinearLayout {
    @ViewById
    ImageView iv_icon;
    @ViewById
    TextView tv_short_desc;
    @ViewById
    TextView tv_title;

    public static NewsListItemView getView(Context _context) {
        return NewsListItemView_.build(_context);
    }

    public NewsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsListItemView(Context context) {
        super(context);
    }

    public void bindData(NewsItemModel _model) {
        // The icon loads asynchronously, while the title and abstract are set at once.
        MAsyncImageLoaderUtil.getInstance().loadImageAsync(_model.article_image, iv_icon);
        tv_title.setText(_model.article_title);
        tv_short_desc.setText(_model.article_abstract);
    }
}
