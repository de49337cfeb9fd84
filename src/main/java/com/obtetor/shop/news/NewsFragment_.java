/*
 * Wraps NewsFragment with view binding. onCreate registers this instance on its own notifier.
 * onCreateView keeps the parent's view, or inflates news_fragment when the parent returns none.
 * onViewCreated fires the notifier, so onViewChanged finds pst_indicator, vp_contents and
 * bt_add_type in that view and then calls initViews.
 */
package com.obtetor.shop.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetor.shop.app_32.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hand-written in the form AndroidAnnotations 4.8 generates for @EFragment NewsFragment: inflates
 * R.layout.news_fragment, binds pst_indicator, vp_contents and bt_add_type once the view is
 * created, then runs initViews().
 */
public final class NewsFragment_
    extends NewsFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Registration has already happened inside init_, so the parent's onCreate runs with this
        // listener in place but before any view exists.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.news_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        pst_indicator = null;
        vp_contents = null;
        // Clearing the bound fields once the view is gone means code touching them between
        // onDestroyView and the next onViewChanged sees null rather than a detached view.
        bt_add_type = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, then binding, so initViews sees the fields set. It runs once for each
        // view created, including each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.pst_indicator = hasViews.internalFindViewById(R.id.pst_indicator);
        this.vp_contents = hasViews.internalFindViewById(R.id.vp_contents);
        this.bt_add_type = hasViews.internalFindViewById(R.id.bt_add_type);
        initViews();
    }
}
