/*
 * Makes a view wobble by playing two short opposite rotations one after the other, each starting
 * the other when it ends, while mNeedShake is set. start sets the flags, plays the first rotation
 * and schedules stop two seconds later through the Handler. stop clears the flag, so the next
 * rotation to end does not restart the other, and it resets mCount.
 */
package com.obtetor.shop.address;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;

/**
 * 摇一摇动画
 */
public class ShakeApi
{
	private boolean           mNeedShake   = false;
	
	private boolean           mStartShake  = false;
	
	/**
	 * Chooses the angle for the next shake; since stop resets it, each start after a stop uses
	 * step 0.
	 */
	private int               mCount       = 0;
	
	private static final float DEGREE_0    = 1.8f;
	
	private static final float DEGREE_1    = -2.0f;
	
	private static final float DEGREE_2    = 2.0f;
	
	private static final float DEGREE_3    = -1.5f;
	
	private static final float DEGREE_4    = 1.5f;
	
	// 摇一摇动画时间，单位毫秒
	private static final int   ANIMATION_DURATION = 80;
	
	/**
	 * The pivot is half of these pixel sizes and is computed once, when the class loads.
	 */
	private static final int   ICON_WIDTH  = 480 - MResUtil.getDimen(R.dimen.dp_20);
	
	private static final int   ICON_HEIGHT  = MResUtil.getDimen(R.dimen.dp_60);
	
	float                      mDensity;
	
	public void stop()
	{
		mNeedShake = false;
		mCount = 0;
		mStartShake = false;
	}
	
	public void start(View v)
	{
		mStartShake = true;
		mNeedShake = true;
		shakeAnimation(v);
		// After 2000 ms the message calls stop; the rotation already running finishes and the
		// chain then ends.
		handler.sendEmptyMessageDelayed(0, 2000);
	}
	
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			stop();
		}
	};
	
	private void shakeAnimation(final View v)
	{
		float degree = 0;
		// For example, mCount 0 gives step 0 and 1.8 degrees; calling start twice without a stop
		// gives step 1 and -2.0 degrees.
		int step = (mCount++) % 5;
		if (step == 0)
		{
			degree = DEGREE_0;
		}
		else if (step == 1)
		{
			degree = DEGREE_1;
		}
		else if (step == 2)
		{
			degree = DEGREE_2;
		}
		else if (step == 3)
		{
			degree = DEGREE_3;
		}
		else
		{
			degree = DEGREE_4;
		}
		
		// mra swings from +degree to -degree and mrb swings back, each in 80 ms, so one full swing
		// takes 160 ms and two seconds hold about 12 of them.
		final RotateAnimation mra = new RotateAnimation(degree, -degree,
				ICON_WIDTH / 2, ICON_HEIGHT/2);
		final RotateAnimation mrb = new RotateAnimation(-degree, degree,
				ICON_WIDTH / 2, ICON_HEIGHT/2);
		mra.setDuration(ANIMATION_DURATION);
		mrb.setDuration(ANIMATION_DURATION);
		mra.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// reset lets this animation object be started again when the other rotation ends.
				if (mNeedShake)
				{
					mra.reset();
					v.startAnimation(mrb);
				}
			}
		});
		mrb.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{	
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (mNeedShake)
				{
					mrb.reset();
					v.startAnimation(mra);
				}
			}
		});
		v.startAnimation(mra);
	}
	
}
