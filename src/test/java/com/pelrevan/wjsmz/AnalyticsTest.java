/*
 * Drives the analytics path end to end. Each test sends an "analyze" command through
 * UserSystemManager.callSDKFunc and runs the main looper. It then checks the lines logged under
 * the MobclickAgent tag and the JSON reports in the game server's queue. The tests expect reports
 * only while BaseActivity.timeStart is within two minutes, except for "deamon" commands. Malformed
 * commands must produce neither a log line nor a report.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltevio.BaseActivity;
import com.veltevio.jni.usersystem.UserSystemManager;

import gameserver.GameServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsTest extends GameTest {

    private static void analyze(String data) {
        // The data is spliced in raw, so callers pass a JSON object literal; idle then runs
        // whatever the command posted to the main looper.
        UserSystemManager.callSDKFunc("{\"action\":\"analyze\",\"data\":" + data + "}");
        idle();
    }

    private static String nextReport(GameServer server) throws Exception {
        // Waits up to ten seconds and returns null when no report arrives, which makes the
        // caller's JSON parse fail the test.
        return server.reports.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void initSetsKeyDebugAndChannel() {
        analyze("{\"type\":\"init\",\"key\":\"K1\",\"debug\":\"1\",\"channel\":\"uc\"}");
        assertTrue(logs("MobclickAgent").contains("setAppkey K1"));
        assertTrue(logs("MobclickAgent").contains("setDebugMode true"));
        assertTrue(logs("MobclickAgent").contains("setChannel uc"));
    }

    @Test
    public void eventsGoToAnalyzerAndDaemonWithinTwoMinutes() throws Exception {
        GameServer server = server();
        // The server is shared across tests, so reports left over from earlier tests are cleared
        // first.
        server.reports.clear();
        analyze("{\"type\":\"evt_count\",\"id\":\"lvl\",\"params\":{\"stage\":\"3\"}}");
        // Params are logged in Java map form, so {"stage":"3"} appears as {stage=3}.
        assertTrue(logs("MobclickAgent").contains("onEvent lvl {stage=3}"));
        JSONObject report = new JSONObject(nextReport(server));
        assertEquals("report", report.getString("act"));
        assertEquals("lvl", report.getString("type"));
        assertEquals("3", report.getJSONObject("data").getString("stage"));

        analyze("{\"type\":\"evt_count\",\"id\":\"open\",\"params\":{}}");
        // With empty params, the expected log line is just "onEvent open", with no map.
        assertTrue(logs("MobclickAgent").contains("onEvent open"));
        assertEquals("open", new JSONObject(nextReport(server)).getString("type"));

        analyze("{\"type\":\"evt_value\",\"id\":\"pay\",\"value\":5,\"params\":{\"k\":\"v\"}}");
        assertTrue(logs("MobclickAgent").contains("onEventValue pay {k=v} 5"));
        assertEquals("pay", new JSONObject(nextReport(server)).getString("type"));

        analyze("{\"type\":\"error\",\"msg\":\"boom\"}");
        assertTrue(logs("MobclickAgent").contains("reportError boom"));
        report = new JSONObject(nextReport(server));
        assertEquals("error", report.getString("type"));
        assertEquals("boom", report.getJSONObject("data").getString("msg"));
    }

    @Test
    public void afterTwoMinutesOnlyDeamonCommandsReport() throws Exception {
        GameServer server = server();
        server.reports.clear();
        // Moving the start time back 121 seconds puts the game just past the two-minute window.
        BaseActivity.timeStart -= 121 * 1000;
        analyze("{\"type\":\"evt_count\",\"id\":\"late\",\"params\":{}}");
        assertTrue(logs("MobclickAgent").contains("onEvent late"));
        analyze("{\"type\":\"deamon\",\"id\":\"keep\",\"params\":{\"a\":\"b\"}}");
        assertEquals("keep", new JSONObject(nextReport(server)).getString("type"));
        // After the deamon report, a 500 ms poll must find nothing, which shows that the late
        // evt_count sent no report.
        assertNull(server.reports.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void malformedCommandsSendNothing() throws Exception {
        GameServer server = server();
        server.reports.clear();
        // Covers invalid JSON, a blank action, a missing action and an evt_count without params;
        // none of them may log or report.
        UserSystemManager.callSDKFunc("{not json");
        UserSystemManager.callSDKFunc("{\"action\":\"  \",\"data\":{\"type\":\"error\",\"msg\":\"x\"}}");
        UserSystemManager.callSDKFunc("{\"data\":{\"type\":\"error\",\"msg\":\"x\"}}");
        analyze("{\"type\":\"evt_count\",\"id\":\"noparams\"}");
        assertFalse(logs("MobclickAgent").toString().contains("reportError"));
        assertFalse(logs("MobclickAgent").toString().contains("noparams"));
        assertNull(server.reports.poll(500, TimeUnit.MILLISECONDS));
    }
}
