/*
 * Subclass that inflates the item layout into this view and binds iv_img and tv_text. Each
 * constructor registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once and then fires that notifier, which calls onViewChanged to look up both child
 * views.
 */
package com.obtetor.shop.localService.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalServiceItemView_
        extends LocalServiceItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents inflating the layout twice, since onFinishInflate can run from build and also from
     * an XML inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LocalServiceItemView_(Context context) {
        super(context);
        init_();
    }

    public LocalServiceItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LocalServiceItemView build(Context context, AttributeSet attrs) {
        LocalServiceItemView_ instance = new LocalServiceItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_= true;
            inflate(getContext(), R.layout.local_service_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
    private void init_() {
        // The notifier is swapped in only for the registration and the previous one is then
        // restored. This ties the listener to this instance's notifier without changing any other
        // setup in progress.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LocalServiceItemView build(Context context) {
        LocalServiceItemView_ instance = new LocalServiceItemView_(context);
        // build calls onFinishInflate itself because a view created in code does not get that
        // callback from an inflater.
        instance.onFinishInflate();
        return instance;
    }
    @Override public <T extends View> T internalFindViewById(int id) { return (T) findViewById(id); }
    @Override
    public void onViewChanged(HasViews hasViews) {
        iv_img = ((ImageView) hasViews.internalFindViewById(R.id.iv_img));
        tv_text = ((TextView) hasViews.internalFindViewById(R.id.tv_text));
    }

}
