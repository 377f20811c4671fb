// Stand-in for the licensing library's policy: it only has to be handed to the checker stand-in.
package com.android.vending.licensing;

import android.content.Context;

public final class ServerManagedPolicy {
	/**
	 * Keeps nothing, unlike the library's policy, which stores responses in preferences.
	 */
	public ServerManagedPolicy(final Context context, final AESObfuscator obfuscator) {
	}
}
