/*
 * Drives countdown labels on a TextView with a CountDownTimer that ticks every second, and calls
 * the refresh listener when a countdown finishes. The state-based countTime keeps its timer in a
 * field and cancels it on the next call. The text-based overload keeps its timer local to the
 * call. Both overloads format the time left with getTimeCountRestString.
 */
package com.obtetor.common.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeLimitUtil {

    public interface IOnOrderButtonFreshLisner {
        public void onFresh();
    }

    IOnOrderButtonFreshLisner mIOnOrderListFreshLisner;
    CountDownTimer timer;

    public void setOnOrderButtonFreshLisner(
            IOnOrderButtonFreshLisner ionListFreshLisner) {
        mIOnOrderListFreshLisner = ionListFreshLisner;
    }

    private void notifyFresh() {
        if (mIOnOrderListFreshLisner != null) {
            mIOnOrderListFreshLisner.onFresh();
        }
    }

    public void countTime(final TextView tv, long limitTime, final int eventState, final String name) {
        if (timer != null) {
            timer.cancel();
        }
        // State 2 shows the ended text at once, with no timer and no refresh callback.
        if (eventState == 2) {
            tv.setText(name + " 活动已结束");
        } else {
            // abs makes -30 count down 30 seconds, the same as 30. Zero shows the ended text
            // without notifying.
            limitTime = Math.abs(limitTime);

            if (limitTime > 0) {
                // The timer is kept, so the next call on this instance stops it first.
                timer = new CountDownTimer(limitTime * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // States 0 and 3 count toward the start. At finish only state 0 shows the
                        // started text, so state 3 ends with the ended text.
                        if (eventState == 0 || eventState == 3) {
                            tv.setText(name + " 距离开始 " + getTimeCountRestString(millisUntilFinished));
                        } else {
                            tv.setText(name + " 距离结束 " + getTimeCountRestString(millisUntilFinished));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (eventState == 0) {
                            tv.setText(name + " 活动已经开始");
                        } else {
                            tv.setText(name + " 活动已经结束");
                        }
                        notifyFresh();
                    }
                };
                timer.start();
            } else {
                tv.setText(name + " 活动已经结束");
            }
        }
    }

    public void countTime(final TextView tv, long limitTime,
                          final String runText, final String endText) {
        if (limitTime > 0) {
            CountDownTimer timer = new CountDownTimer(limitTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tv.setText(runText + getTimeCountRestString(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    tv.setText(endText);
                    notifyFresh();
                }
            };
            timer.start();
        } else {
            tv.setText(endText);
        }
    }

    public static String getTimeCountRestString(long time) {
        String ret;
        // For example, 90061000 ms gives day 1, hour 1, min 1 and s 1. Because day * 24 + hour is
        // added before any string is joined, the result is "25：1：1": hours are not split into
        // days, and there is no zero padding.
        long day = time / (1000L * 60 * 60 * 24);
        long hour = time / (1000L * 60 * 60) - day * 24;
        long min = time / (1000L * 60) - day * 24 * 60 - hour * 60;
        long s = time / 1000L - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        ret = day * 24 + hour + "：" + min + "：" + s;
        return ret;
    }
}
