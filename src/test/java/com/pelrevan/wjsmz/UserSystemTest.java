/*
 * Drives the UC user system through UserSystemManager and reads the results from the game's calls
 * and from the UCGameSDK and error logs. Login needs initSDK first, and later logins reuse the
 * float button made by the first sign-in. Purchase builds the SDK order number from a running
 * count and the product's order id. The SDK keeps its state across tests, so each test starts
 * where the one before it left off.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.UCGameSDK;

import com.veltevio.jni.usersystem.UserSystemManager;

import java.util.Collections;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

/** The UC user system keeps its state for the process, so these run in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserSystemTest extends GameTest {
    /**
     * The %d slot is the gold value that each purchase fills in.
     */
    private static final String PRODUCT = "{\"roleinfo\":{\"rolename\":\"hero\",\"serverid\":\"s1\"},"
            + "\"iteminfo\":{\"notifyurl\":\"http://127.0.0.1/notify\",\"orderid\":\"A7\",\"amount\":6,\"gold\":%d}}";

    @Test
    public void a_loginNeedsInitThenSignsInWithFloatButtonOnce() throws Exception {
        UserSystemManager.login();
        idle();
        assertTrue(logs("Flamingo US Error").contains("Call login failed! init failed!"));

        UserSystemManager.initSDK("{}");
        // cancelNextLogin makes the next login fail, which is reported as code 1 with an empty
        // object.
        UCGameSDK.defaultSDK().cancelNextLogin();
        UserSystemManager.login();
        assertEquals("login 1 {}", nextGameCall());
        UserSystemManager.login();
        String login = nextGameCall();
        // A successful login reports code 0 with us_type uc and the SDK's sid as tokenKey.
        assertEquals("login 0 {\"us_type\":\"uc\",\"tokenKey\":\"" + UCGameSDK.defaultSDK().getSid() + "\"}", login);
        assertFalse(UCGameSDK.defaultSDK().getSid().isEmpty());
        UserSystemManager.login();
        assertTrue(nextGameCall().startsWith("login 0 {\"us_type\":\"uc\""));
        // Three logins, yet the float button was created only once.
        assertEquals(1, Collections.frequency(logs("UCGameSDK"), "createFloatButton"));
        assertTrue(logs("UCGameSDK").contains("showFloatButton true"));
        assertTrue(game.isEmpty());
    }

    @Test
    public void b_logoutExitDestroysFloatButton() {
        UserSystemManager.logout();
        idle();
        AlertDialog exitChoice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the exit choice destroys the float button; the log keeps the
        // SDK's spelling destoryFloatButton.
        exitChoice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(logs("UCGameSDK").contains("destoryFloatButton"));
    }

    @Test
    public void c_purchaseAnswersFromTheSdkWithPrefixedOrder() throws Exception {
        UserSystemManager.purchase(String.format(PRODUCT, -1), 0);
        assertEquals("purchase 1 {\"result\":-1}", nextGameCall());
        // The order number is the purchase count joined to the order id: the first purchase sends
        // 1_A7 and the second sends 2_A7.
        assertTrue(logs("UCGameSDK").get(logs("UCGameSDK").size() - 1).contains("transactionNumCP=1_A7"));

        // With the SDK set to pay, the same request returns code 0 and result 1.
        UCGameSDK.defaultSDK().payNextOrder();
        UserSystemManager.purchase(String.format(PRODUCT, -2), 0);
        assertEquals("purchase 0 {\"result\":1}", nextGameCall());
        assertTrue(logs("UCGameSDK").get(logs("UCGameSDK").size() - 1).contains("transactionNumCP=2_A7"));

        UserSystemManager.purchase("{\"roleinfo\":{}}", 0);
        // A product without iteminfo returns code 1 with a JSON error message.
        assertEquals("purchase 1 Product JSON Error !", nextGameCall());
    }

    @Test
    public void d_userCenterAndRoleInfoDoNothingAndNoPayTypes() throws Exception {
        UserSystemManager.notifyLoginInfo("{\"roleid\":\"9\",\"rolename\":\"hero\",\"rolelevel\":3}");
        UserSystemManager.openUserCenter();
        idle();
        assertFalse(UserSystemManager.hasUserCenter());
        assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1, -1, -1 }, UserSystemManager.getSupportPayType());
        assertTrue(game.isEmpty());
    }

    @Test
    public void e_playVideoSubmitsExtendedDataOrAntiAddiction() throws Exception {
        UserSystemManager.playVideo("{\"action\":\"submitExData\",\"roleId\":\"9\",\"roleName\":\"hero\","
                + "\"roleLevel\":\"3\",\"zoneId\":2,\"zoneName\":\"east\"}");
        idle();
        // The submitExData fields are passed on unchanged as the loginGameRole extend data.
        assertTrue(logs("UCGameSDK").contains("submitExtendData loginGameRole {\"roleId\":\"9\",\"roleName\":\"hero\","
                + "\"roleLevel\":\"3\",\"zoneId\":2,\"zoneName\":\"east\"}"));

        UserSystemManager.playVideo("{\"action\":\"anti\",\"token\":\"t\",\"userid\":\"u\",\"depend\":1}");
        idle();
        // The anti action makes no call into the game.
        assertTrue(game.isEmpty());
    }
}
