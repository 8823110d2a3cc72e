/*
 * Checks that a token kept by AccessTokenKeeper reads back as valid only while its expiry lies
 * ahead.
 */
package com.torrerio.android.cpmp.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenKeeperTest {

	/** The screens send the user to sign in again when the kept token is missing or expired. */
	@Test
	public void keptTokenIsValidUntilItsExpiry() {
		Context context = RuntimeEnvironment.getApplication();
		// Before anything is kept, the token read back is not valid.
		assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
		// An expiry of 3600 seconds from now gives a valid token.
		AccessTokenKeeper.keepAccessToken(context, new Oauth2AccessToken("t1", "3600"));
		assertTrue(AccessTokenKeeper.readAccessToken(context).isSessionValid());
		// Keeping t2, with an expiry of 0 seconds, makes the token read back invalid again.
		AccessTokenKeeper.keepAccessToken(context, new Oauth2AccessToken("t2", "0"));
		assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
	}
}
