package org.cocos2dx.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library behind HelperExport: the coins are set by whoever drives
 * it, and the received images are kept in order.
 */
@Implements(HelperExport.class)
public class ShadowHelperExport {

	public static long userCoin = 0;
	public static long userNetworkCoin = 0;
	public static final List<byte[]> receivedImages = Collections.synchronizedList(new ArrayList<byte[]>());

	@Implementation
	protected static long GetUserCoin() {
		return userCoin;
	}

	@Implementation
	protected static long GetUserNetworkCoin() {
		return userNetworkCoin;
	}

	@Implementation
	protected static void OnReceivedImage(byte[] imageBytes, int length) {
		receivedImages.add(imageBytes);
	}
}
