/*
 * Drives WeblogPlugin's send methods against a local WeblogServer and checks the logs that arrive
 * there, each read by its logtype and its value object. setUp calls GameTest's start before it
 * builds the server on the weblog.url property and takes the plugin's shared instance. tearDown
 * stops the server so that the next test can bind the same port again. The helper logs waits for
 * the expected count and then briefly for one more, and only picks a log by one field rather than
 * by position, so the assertions do not depend on arrival order.
 */
package org.cocos2dx.weblog;

import static org.junit.Assert.assertEquals;

import com.doubleugames.DoubleUCasino.GameTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeblogPluginTest extends GameTest {

	private static final String BASE = "{\"category\":\"Lobby\",\"action\":\"Enter\",\"userid\":\"u7\"}";

	private WeblogServer server;
	private WeblogPlugin weblog;

	@Before
	public void setUp() throws Exception {
		start();
		server = new WeblogServer(System.getProperty("weblog.url"));
		weblog = WeblogPlugin.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits for count logs, and a while longer for any extra one. */
	private List<JSONObject> logs(int count) throws Exception {
		server.awaitLogs(count, 10000);
		// The second wait normally runs the full 300 ms, because count + 1 logs should not arrive;
		// any extra log that does arrive is returned in the list and fails the size checks.
		return server.awaitLogs(count + 1, 300);
	}

	private JSONObject only(List<JSONObject> logs, String logtype, String key, String value) throws Exception {
		for (JSONObject log : logs) {
			// optString gives an empty string for a missing key, so a log without the key never
			// matches a non-empty value; getString throws if a log has no logtype.
			if (log.getString("logtype").equals(logtype) && log.getJSONObject("value").optString(key).equals(value)) {
				return log.getJSONObject("value");
			}
		}
		throw new AssertionError("no " + logtype + " with " + key + "=" + value + " in " + logs);
	}

	@Test
	public void actionAndSoundLogsAreSentAndBecomeTheBase() throws Exception {
		weblog.sendActionLog(BASE);
		weblog.sendSoundLog("{\"sound\":\"off\",\"userid\":\"u7\"}");
		weblog.sendBackkeyActionLog("100", "200");
		List<JSONObject> logs = logs(3);
		assertEquals(3, logs.size());
		assertEquals("Enter", only(logs, "actionlog", "category", "Lobby").getString("action"));
		assertEquals("u7", only(logs, "soundlog", "sound", "off").getString("userid"));
		// The back key log is expected to carry sound off from the earlier sound log and its own
		// category Activity, so the sound log feeds the base as well as the action log does.
		JSONObject backkey = only(logs, "actionlog", "action", "Back Key");
		assertEquals("off", backkey.getString("sound"));
		assertEquals("Activity", backkey.getString("category"));
	}

	@Test
	public void backkeyLogsNeedABaseAndOverrideItsFields() throws Exception {
		weblog.sendBackkeyActionLog("1", "2");
		weblog.sendBackkeyCancelActionLog("1", "2");
		weblog.sendPurchaseActionLog("order", "r", "s");
		weblog.sendCommonLog("{\"marker\":\"1\"}");
		// The count of 1 checks that, with no base set yet, only one of these four calls produces
		// a log.
		assertEquals(1, logs(1).size());

		weblog.sendActionLog(BASE);
		weblog.sendBackkeyActionLog("1500", "2500");
		weblog.sendBackkeyCancelActionLog("1600", "2600");
		// Four logs are expected: the earlier one, the base action log and the two back key logs
		// sent here.
		List<JSONObject> logs = logs(4);
		assertEquals(4, logs.size());
		// action_info is expected as the action name, a slash and the second argument, as in Show
		// Popup/2500; coin takes the first argument, and category_info is set to an empty string.
		JSONObject show = only(logs, "actionlog", "action_info", "Show Popup/2500");
		assertEquals("1500", show.getString("coin"));
		assertEquals("", show.getString("category_info"));
		assertEquals("u7", show.getString("userid"));
		assertEquals("1600", only(logs, "actionlog", "action_info", "Cancel/2600").getString("coin"));
	}

	@Test
	public void purchaseLogSummarizesReceiptAndSignature() throws Exception {
		weblog.sendActionLog(BASE);
		weblog.sendPurchaseActionLog("GPA.1", "abcdefghijklmnopqrst", "abc");
		weblog.sendPurchaseActionLog("GPA.2", "", null);
		// Three logs are expected: the base plus one per purchase.
		List<JSONObject> logs = logs(3);
		JSONObject full = only(logs, "actionlog", "category_info", "GPA.1");
		// The 20-character receipt is expected as its first 8 characters, a dot and its length,
		// giving abcdefgh./20, while the signature abc appears whole with its length 3.
		assertEquals("R(abcdefgh./20)/S(abc/3)", full.getString("action_info"));
		assertEquals("PURCHASE", full.getString("category"));
		assertEquals("ENTER(P)", full.getString("action"));
		// An empty receipt and a null signature each give null in place of their summary.
		assertEquals("R(null)/S(null)", only(logs, "actionlog", "category_info", "GPA.2").getString("action_info"));
	}

	@Test
	public void commonLogKeepsTheBase() throws Exception {
		weblog.sendActionLog(BASE);
		weblog.sendCommonLog("{\"kind\":\"common\"}");
		weblog.sendBackkeyActionLog("1", "2");
		List<JSONObject> logs = logs(3);
		assertEquals(3, logs.size());
		// only throws unless a commlog with kind common arrived, so this call is the assertion.
		only(logs, "commlog", "kind", "common");
		// The back key log sent after the common log still carries u7 from BASE, so the common log
		// did not replace the base.
		assertEquals("u7", only(logs, "actionlog", "action", "Back Key").getString("userid"));
	}

	@Test
	public void malformedJsonSendsNothing() throws Exception {
		weblog.sendActionLog("{not json");
		weblog.sendSoundLog("[1,");
		weblog.sendCommonLog("");
		weblog.sendBackkeyActionLog("1", "2");
		weblog.sendCommonLog("{\"marker\":\"1\"}");
		// One expected log from these five calls means the malformed inputs sent nothing and left
		// no base for the back key log.
		assertEquals(1, logs(1).size());
	}
}
