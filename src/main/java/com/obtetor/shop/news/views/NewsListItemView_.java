/*
 * Subclass that inflates news_list_item_view into the row and fills the parent's view fields. Each
 * constructor registers the instance as a listener on its own notifier. onFinishInflate inflates
 * once and then notifies, which runs onViewChanged to look up tv_title, iv_icon and tv_short_desc
 * by id.
 */
package com.obtetor.shop.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtetor.shop.app_32.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsListItemView_
  extends NewsListItemView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against inflating twice, since build calls onFinishInflate directly and the framework
   * may call it again.
   */
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NewsListItemView_(Context context) {
    super(context);
    init_();
  }

  public NewsListItemView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Builds the view outside XML inflation, so onFinishInflate is called by hand to inflate the
   * layout and bind the fields.
   */
  public static NewsListItemView build(Context context, AttributeSet attrs) {
    NewsListItemView_ instance = new NewsListItemView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!this.alreadyInflated_) {
      this.alreadyInflated_ = true;
      inflate(getContext(), R.layout.news_list_item_view, this);
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Makes this instance's notifier the current one for a moment so the registration lands on it,
    // then restores the previous notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static NewsListItemView build(Context context) {
    NewsListItemView_ instance = new NewsListItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override public <T extends View> T internalFindViewById(int id) { return (T) findViewById(id); }
  @Override
  public void onViewChanged(HasViews hasViews) {
    this.tv_title = hasViews.internalFindViewById(R.id.tv_title);
    this.iv_icon = hasViews.internalFindViewById(R.id.iv_icon);
    this.tv_short_desc = hasViews.internalFindViewById(R.id.tv_short_desc);
  }
}
