/*
 * Wraps NewsListFragment with argument injection and view binding. onCreate copies mClassId from
 * the arguments before the parent's onCreate runs. onCreateView keeps the parent's view or
 * inflates news_list_fragment. onViewCreated binds lv_contents in that view and calls initViews.
 * Instances are made with their category id through builder(), for example
 * builder().mClassId(id).build().
 */
package com.obtetor.shop.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetor.shop.app_32.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hand-written in the form AndroidAnnotations 4.8 generates for @EFragment NewsListFragment: reads
 * the @FragmentArg mClassId from the arguments, inflates R.layout.news_list_fragment, binds
 * lv_contents once the view is created, then runs initViews().
 */
public final class NewsListFragment_
    extends NewsListFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String M_CLASS_ID_ARG = "mClassId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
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
            contentView_ = inflater.inflate(R.layout.news_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only the view references are dropped. mClassId survives, so a recreated view binds to
        // the same category.
        lv_contents = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read in onCreate before super.onCreate, so both the parent's onCreate and initViews see
        // mClassId. With no arguments or no key, it keeps its previous value.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsListFragment_.FragmentBuilder_ builder() {
        return new NewsListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.lv_contents = hasViews.internalFindViewById(R.id.lv_contents);
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(M_CLASS_ID_ARG)) {
                this.mClassId = args_.getString(M_CLASS_ID_ARG);
            }
        }
    }

    /**
     * Collects arguments in the builder's Bundle and hands them to the new fragment in build().
     * They travel with the fragment and are read again in onCreate when the fragment is recreated.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<NewsListFragment_.FragmentBuilder_, NewsListFragment>
    {

        @Override
        public NewsListFragment build() {
            // The instance is the NewsListFragment_ subclass, so the binding and argument
            // injection above take part even though the declared return type is NewsListFragment.
            NewsListFragment_ fragment_ = new NewsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewsListFragment_.FragmentBuilder_ mClassId(String mClassId) {
            args.putString(M_CLASS_ID_ARG, mClassId);
            // Returns the same builder so calls chain. A second call overwrites the earlier id
            // under the same key.
            return this;
        }
    }
}
