/*
 * Sends requests through HttpResponse.postData to the server that Host provides, and checks which
 * RequestDataHandler callback receives the reply: onSuccess with a parsed JsonAppVersionModel, or
 * onFail with a ResultModel that carries an error code. One anonymous handler writes into the
 * success and failure fields. post clears both fields, sends the request, then pumps the main
 * looper until one of them is set. The offline test depends on order: it posts once while
 * connected and only then removes the active network.
 */
package com.obtetor.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.Host;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.login.model.JsonAppVersionModel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpResponse through CommonRequestParams against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseTest {

	private Object success;
	private ResultModel failure;

	/**
	 * This handler is the only route from the asynchronous reply to the assertions, so each test
	 * reads whichever of the two fields it filled.
	 */
	private final RequestDataHandler handler = new RequestDataHandler() {
		@Override
		public void onSuccess(Object object) {
			success = object;
		}

		@Override
		public void onFail(ResultModel errorModule) {
			failure = errorModule;
		}
	};

	@Before
	public void setUp() throws Exception {
		Host.server().reset();
	}

	/**
	 * Both fields are cleared first, so a reply left over from an earlier call cannot end the
	 * wait. The loop runs at most 500 rounds of 20 ms each, about 10 s, and then fails with "no
	 * reply".
	 */
	private void post(Class<?> cls, com.loopj.android.http.RequestParams params) throws InterruptedException {
		success = null;
		failure = null;
		new HttpResponse(RuntimeEnvironment.getApplication()).postData(cls, params, handler);
		for (int i = 0; i < 500 && success == null && failure == null; i++) {
			// only the main looper runs: the services the Application starts stay recorded
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Idling only moves the looper's clock. The real sleep gives background threads time
			// to deliver the reply.
			Thread.sleep(20);
		}
		assertTrue("no reply", success != null || failure != null);
	}

	@Test
	public void successReachesOnSuccessWithTheParsedModel() throws Exception {
		post(JsonAppVersionModel.class, CommonRequestParams.getAppVersionParams());
		JsonAppVersionModel model = (JsonAppVersionModel) success;
		assertEquals(MGlobalConstants.ResultConstans.ERROR_00, model.err_code);
		assertFalse(model.data.hot_keyword.isEmpty());
		assertNull(failure);
	}

	@Test
	public void errorCodeReachesOnFail() throws Exception {
		// The target class does not matter here. These coordinates are expected to return
		// ERROR_NO_DATA, which must reach onFail with a non-empty openlink and leave success null.
		post(JsonAppVersionModel.class, CommonRequestParams.getNearBusinessList("39.0", "80.0"));
		assertNull(success);
		assertEquals(MGlobalConstants.ResultConstans.ERROR_NO_DATA, failure.err_code);
		assertTrue(failure.openlink.length() > 0);
	}

	@Test
	public void withoutNetworkTheCachedCopyOrTheNoNetworkErrorComesBack() throws Exception {
		MGlobalStatic.SDCARD_ENABLE = true; // the copy that is read offline is kept on the card
		// This first request runs while connected, so the later offline post of the same params
		// has a stored copy to return.
		post(JsonAppVersionModel.class, CommonRequestParams.getAppVersionParams());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		post(JsonAppVersionModel.class, CommonRequestParams.getAppVersionParams());
		assertFalse(((JsonAppVersionModel) success).data.hot_keyword.isEmpty());

		// The session-id params were never posted while connected, so there is no copy, and the
		// no-network error with its localized message comes back.
		post(JsonAppVersionModel.class, CommonRequestParams.getSessIdParams());
		assertEquals(MGlobalConstants.ResultConstans.ERROR_NO_NET, failure.err_code);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_net), failure.err_msg);
	}
}
