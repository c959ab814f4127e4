// Stand-in for the licence checking library's obfuscator; it holds nothing.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) { }
}
