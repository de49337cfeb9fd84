// Stand-in for the Baidu location SDK (com.baidu.location): the device's location. It delivers, posted
// on the main looper, the fix read from stand-in-location.properties on the class path (keys lat, lon,
// city, cityCode, address), each key overridable by the Java system property of the same name.
// A missing lat or lon leaves it Double.MIN_VALUE (no fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private static final String SETTINGS = "stand-in-location.properties";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			deliver();
		}
	}

	/** Posts one fix to every listener; dropped if the client is stopped before it runs. */
	private void deliver() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation readFix() {
		Properties settings = new Properties();
		InputStream in = LocationClient.class.getResourceAsStream(SETTINGS);
		if (in != null) {
			try {
				settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BDLocation location = new BDLocation();
		String lat = setting(settings, "lat");
		String lon = setting(settings, "lon");
		if (lat != null) {
			location.latitude = Double.parseDouble(lat);
		}
		if (lon != null) {
			location.longitude = Double.parseDouble(lon);
		}
		location.city = setting(settings, "city");
		location.cityCode = setting(settings, "cityCode");
		location.addrStr = setting(settings, "address");
		return location;
	}

	private static String setting(Properties settings, String name) {
		return System.getProperty(name, settings.getProperty(name));
	}
}
