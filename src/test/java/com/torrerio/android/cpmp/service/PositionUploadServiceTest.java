/*
 * Checks that PositionUploadService sends the signed-in user's position to the server. The test
 * starts the local Server on port 8686, registers "lee" there, stores that name under "uname" in
 * the "initUserData" preferences and sets App.x and App.y, then starts the service and polls the
 * server's nearby list until "lee" appears. The @After method stops the server after each test.
 */
package com.torrerio.android.cpmp.service;

import static org.junit.Assert.assertTrue;

import com.torrerio.android.commons.App;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PositionUploadServiceTest {
	static final String ROOT = "http://127.0.0.1:8686";

	@After
	public void stop() {
		Server.stop();
	}

	/**
	 * Pairs up alternating keys and values: params("lng", "116.4001", "lat", "39.9") gives two
	 * pairs. An odd count throws on kv[i + 1].
	 */
	static List<NameValuePair> params(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return list;
	}

	/** The signed-in user's position reaches the server, which then lists him among the people near it. */
	@Test
	public void uploadsThePositionForNearbyPeople() throws Exception {
		Server.reset();
		Server.start(8686);
		SmRedirect.post(ROOT + "/register_url", params("uname", "lee", "pswd", "1", "email", "lee@a.cn"));
		new SmSharedPrefer(RuntimeEnvironment.getApplication(), "initUserData").putVal("uname", "lee");
		App.x = 116.4;
		App.y = 39.9;
		ServiceController<PositionUploadService> service = Robolectric
				.buildService(PositionUploadService.class).create().startCommand(0, 1);
		String near = "";
		// The upload runs in the background, so this polls up to 50 times at 100 ms (about 5 s)
		// and stops early once the reply names "lee".
		for (int i = 0; i < 50 && !near.contains("\"lee\""); i++) {
			Thread.sleep(100);
			near = SmRedirect.post(ROOT + "/nearby_list_url", params("lng", "116.4001", "lat", "39.9"));
		}
		service.destroy();
		// The last reply is the failure message, so a failed run shows what the server returned.
		assertTrue(near, near.contains("\"uname\":\"lee\""));
	}
}
