/*
 * Wraps NewsDescActivity with extra injection and view binding. Before the parent's onCreate runs,
 * mId is copied from the launch intent. After it, the content view is set, which fires the
 * notifier so onViewChanged binds the four views and calls initViews. Each setContentView variant
 * fires the notifier, and setIntent re-reads mId. IntentBuilder_ builds the launch intent with the
 * mId extra and starts it.
 */
package com.obtetor.shop.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.webkit.WebView;

import com.obtetor.shop.app_32.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Hand-written in the form AndroidAnnotations 4.8 generates for @EActivity NewsDescActivity:
 * reads the mId extra, sets R.layout.news_content_activity, binds the @ViewById fields, then runs
 * initViews(). The comment controls reach onClickComment through android:onClick in the layout.
 */
public final class NewsDescActivity_
    extends NewsDescActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String M_ID_EXTRA = "mId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mId is already filled when the parent's onCreate code
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored. The override below notifies
        // onViewChangedNotifier_ directly, so that order does not affect binding.
        setContentView(R.layout.news_content_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views exist only once a layout is set, so binding is triggered here rather than in
        // onCreate. A second setContentView call would bind again and run initViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsDescActivity_.IntentBuilder_ intent(Context context) {
        return new NewsDescActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.wv_contents = hasViews.internalFindViewById(R.id.wv_contents);
        this.bt_getcomment = hasViews.internalFindViewById(R.id.bt_getcomment);
        this.bt_comment_up = hasViews.internalFindViewById(R.id.bt_comment_up);
        this.et_comment_content = hasViews.internalFindViewById(R.id.et_comment_content);
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing bundle or key leaves mId at its previous value rather than clearing it.
            if (extras_.containsKey(M_ID_EXTRA)) {
                this.mId = extras_.getString(M_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads the extra, so a new mId takes effect; nothing here rebinds
        // the views or reruns initViews.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewsDescActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, NewsDescActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // From an activity, the result comes back to that activity's onActivityResult with
                // this requestCode.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // a context that is no activity (the push forwarder passes the application's)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public NewsDescActivity_.IntentBuilder_ mId(String mId) {
            // Stores the id under the same key that injectExtras_ reads on the launched screen.
            return super.extra(M_ID_EXTRA, mId);
        }
    }
}
