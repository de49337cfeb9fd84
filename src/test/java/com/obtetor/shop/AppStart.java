package com.obtetor.shop;

import android.app.Activity;
import android.widget.TabHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.obtetor.shop.location.LocationActivity;

/**
 * The start: runs the server stand-in, then the app under Robolectric from its manifest (the
 * Application, then the launcher), letting the looper and the replies run. It prints the texts of
 * each screen it reaches and saves a PNG of it under target/screens.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final Host host = new Host();
	private int screen;

	@Test
	public void start() {
		Host.server();
		host.launch(LocationActivity.class);
		show();
		host.runUntil(() -> host.top() instanceof HomeTabActivity, 30000);
		host.run(3000);
		show();
		TabHost tabs = ((HomeTabActivity) host.top()).findViewById(android.R.id.tabhost);
		for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
			tabs.setCurrentTab(tab);
			host.run(3000);
			show();
		}
	}

	private void show() {
		Activity top = host.top();
		String name = String.format("%02d-%s", ++screen, top.getClass().getSimpleName());
		System.out.println("===== screen " + name + " =====");
		System.out.print(host.screenTexts());
		host.savePng(new File("target/screens/" + name + ".png"));
	}
}
