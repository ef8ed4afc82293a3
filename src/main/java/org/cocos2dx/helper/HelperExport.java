/*
 * Declares three static native methods whose bodies are supplied by native code.
 */
package org.cocos2dx.helper;

public class HelperExport 
{
	static native long GetUserCoin();
	static native long GetUserNetworkCoin();
	static native void OnReceivedImage(byte[] imageBytes, int length);
}
