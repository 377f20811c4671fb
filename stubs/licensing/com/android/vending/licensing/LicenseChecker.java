// Stand-in for the licensing library's checker. The licence server is not rebuilt: every check is
// refused, answered with c() later on the main thread, as the real library answers asynchronously.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LicenseChecker {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike the library, the public key is neither decoded nor checked, so an invalid key is not
	 * rejected.
	 */
	public LicenseChecker(final Context context, final ServerManagedPolicy policy, final String publicKey) {
	}

	/**
	 * Starts a check; its answer is always "not licensed".
	 */
	public void a(final j callback) {
		this.mainHandler.post(callback::c);
	}
}
