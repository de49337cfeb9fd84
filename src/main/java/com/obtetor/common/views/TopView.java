/*
 * Wraps a top bar found in the host activity's layout: a back button, right button, title,
 * dropdown arrow and red dot marker. Clicks on the back button, right button and title are
 * forwarded to a single AbstractButtonListener as left, right and middle clicks. Each click reads
 * select when it happens, so the listener can be set or replaced at any time, and clicks do
 * nothing while it is null. The constructor looks views up by ID, so it must run after the
 * activity's content view is set.
 */
package com.obtetor.common.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

public class TopView {
    public ImageView iv_down_btn;
    private Activity activity;
    public Button btn_back, btn_right;
    public TextView tv_title;
    private ImageView riv;

    public TopView(Activity act) {
        this.activity = act;
        btn_back = (Button) activity.findViewById(R.id.btn_top_bar_back);
        btn_right = (Button) activity.findViewById(R.id.btn_top_bar_right);
        tv_title = (TextView) activity.findViewById(R.id.tv_top_bar);
        iv_down_btn = (ImageView) activity.findViewById(R.id.iv_down_bar_centern);
        riv=	 (ImageView)activity.findViewById(R.id.round_red_icon);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (select != null) {
                    select.onLeftClicked();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (select != null) {
                    select.onRightClicked();
                }
            }
        });
        tv_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (select != null) {
                    select.onMiddleClicked();
                }
            }
        });
    }

    /**
     * Stays null until setOnTopViewButtonListener is called.
     */
    AbstractButtonListener select = null;

    public void setTitle(String text) {
        tv_title.setText(text);
        // This overload hides the dropdown arrow, while setTitle(int) leaves the arrow as it is.
        iv_down_btn.setVisibility(View.GONE);
    }

    public void setTitleDown(String text) {
        // Text must be non-null; longer than 6 chars keeps the first 6 plus "...", e.g. "Shanghai
        // Pudong" becomes "Shangh...", while a 6-char text is shown unchanged.
        if (text.length() > 6) {
            CharSequence name = text.subSequence(0, 6);
            text = name + "...";
        }
        tv_title.setText(text);
        iv_down_btn.setVisibility(View.VISIBLE);
    }

    public void setTitle(int text) {
        tv_title.setText(text);
    }

    public void setBackButtonText(String text) {
        btn_back.setText(text);
    }

    public void setBackButtonText(int text) {
        btn_back.setText(text);
    }

    public void setBackButtonRes(int res) {
        btn_back.setBackgroundResource(res);
    }

    public void setRightButtonRes(int res) {
        btn_right.setBackgroundResource(res);
    }

    public void setRightButtomText(String text, float size, int colors) {
        btn_right.setText(text);
        btn_right.setTextSize(size);
        // colors is a color resource ID, resolved through the activity's resources, not a packed
        // ARGB value.
        btn_right.setTextColor(activity.getResources().getColor(colors));
        btn_right.setFocusable(true);
        btn_right.setPadding(30, 0, 30, 0);
        // This overload also makes the button visible, unlike the single-argument overloads, which
        // only set text.
        btn_right.setVisibility(View.VISIBLE);
    }

    public void setRightButtomText(int text) {
        btn_right.setText(text);
    }

    public void setRightButtomText(String text) {
        btn_right.setText(text);
    }

    /**
     * GONE also frees the button's space in the bar.
     */
    public void setRightButtonEnabled(boolean isshow) {
        if (isshow) {
            btn_right.setVisibility(View.VISIBLE);
        } else {
            btn_right.setVisibility(View.GONE);
        }
    }

    public void setBackButtonEnabled(boolean isshow) {
        if (isshow) {
            btn_back.setVisibility(View.VISIBLE);
        } else {
            btn_back.setVisibility(View.GONE);
        }
    }

    /**
     * 显示圆点标记
     *
     * @param enabled
     */
    public void seeRound(boolean enabled) {
        if (enabled) {
            riv.setVisibility(View.VISIBLE);
        } else {
            riv.setVisibility(View.GONE);
        }
    }

    public boolean isSeeRound() {
        // Reports only VISIBLE as true; INVISIBLE and GONE both count as hidden.
        return riv.getVisibility() == View.VISIBLE;
    }

    public void setOnTopViewButtonListener(AbstractButtonListener select) {
        this.select = select;
    }

}
