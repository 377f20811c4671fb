// Stand-in for the licensing library's response obfuscator: it only has to be handed to the policy
// stand-in, which keeps no responses.
package com.android.vending.licensing;

public final class AESObfuscator {
	/**
	 * The arguments are ignored; the library derives an encryption key from them.
	 */
	public AESObfuscator(final byte[] salt, final String packageName, final String deviceId) {
	}
}
