/*
 * Entry activity that reads the "mId" extra from its intent and passes it to
 * NewsDescActivity.launch with the application context, printing the id before and after the call.
 */
package com.obtetor.shop.news.views;

import android.app.Activity;
import android.os.Bundle;

import com.obtetor.shop.news.NewsDescActivity;

public class NewsDescActivityIntent extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mId = getIntent().getStringExtra("mId");
		System.out.println("程序执行到了==onCreate==NewsDescActivityIntent输出mId"+mId);
		NewsDescActivity.launch(getApplicationContext(), mId);
		System.out.println("程序执行到了==onCreate==NewsDescActivityIntent输出mId"+mId);
		
}

}
