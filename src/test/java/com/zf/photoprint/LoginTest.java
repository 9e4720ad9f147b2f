/*
 * Drives login through the My tab of MainActivity against the replacement server. The tab's top
 * area opens LoginActivity, whose guest, QQ and WeChat buttons are pressed; the outcome is then
 * read back from UserUtils and from the tab's views. Each test starts from a fresh MainActivity
 * with tab 4 shown. The last test also stops the server to make a login fail, and passes canned
 * WeChat SDK responses straight to WXEntryActivity.
 */
package com.zf.photoprint;

import android.view.View;

import com.belsara.activity.LoginActivity;
import com.belsara.element.Users;
import com.belsara.fragment.main_my;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zf.photoprint.wxapi.WXEntryActivity;
import com.zf.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the My tab (guest, QQ, WeChat) and log out again. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
    /**
     * Shared by every test and set again before each one by openMyTab.
     */
    private MainActivity main;
    private View my;

    @Before
    public void openMyTab() {
        main = openMain();
        my = tab(main, 4, main_my.class);
    }

    /**
     * Asserts that the user starts logged out, with the login prompt visible, before tapping; next
     * fails unless a LoginActivity was started.
     */
    private LoginActivity openLogin() {
        assertEquals(View.VISIBLE, my.findViewById(R.id.txtlogin).getVisibility());
        my.findViewById(R.id.reltop).performClick();
        return next(main, LoginActivity.class);
    }

    @Test
    public void guestLoginShowsTheUserOnTheMyTabAndLogoutClearsIt() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.linnologin).performClick();
        // The login reply arrives over HTTP, so the main looper must run until it is handled
        // before the result can be read.
        settle();
        assertTrue(login.isFinishing());
        Users user = UserUtils.getLoginUser(main);
        assertTrue(user.id > 0);
        assertEquals("游客", user.nickname);
        assertEquals("游客", text(my, R.id.txtname));
        assertEquals(View.VISIBLE, my.findViewById(R.id.txtlogout).getVisibility());

        // Logging out works from the tab itself, without opening LoginActivity again.
        my.findViewById(R.id.txtlogout).performClick();
        settle();
        // A stored user id of 0 means no one is logged in.
        assertEquals(0, UserUtils.getLoginUserId(main));
        assertEquals(View.VISIBLE, my.findViewById(R.id.txtlogin).getVisibility());
        assertEquals("", text(my, R.id.txtname));
    }

    @Test
    public void firstQqLoginSendsTheQqProfileAndIsKept() {
        LoginActivity login = openLogin();
        // The QQ button completes in the test without a real QQ app, and the server keeps the new
        // account.
        login.findViewById(R.id.linlogin_qq).performClick();
        settle();
        assertTrue(login.isFinishing());
        Users user = UserUtils.getLoginUser(main);
        assertTrue(user.id > 0);
        assertTrue(user.nickname.startsWith("QQ用户"));
        // The My tab shows what the server now holds for the account.
        assertEquals(user.nickname, text(my, R.id.txtname));
    }

    @Test
    public void weChatNeedsItsAppAndAFailedLoginSaysSo() {
        LoginActivity login = openLogin();
        // Robolectric has no WeChat app installed, so the button only shows a toast and starts no
        // screen.
        login.findViewById(R.id.linlogin_wx).performClick();
        assertEquals("您还未安装微信客户端", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the server stopped, the guest login request fails.
        server.stop();
        login.findViewById(R.id.linnologin).performClick();
        settle();
        assertEquals("登录失败", toast());
        // The progress dialog shown for the request is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, UserUtils.getLoginUserId(main));
        // The login screen stays open after a failure and nothing is stored.
        assertFalse(login.isFinishing());

        // WeChat's answer screen closes after a refused login and after a failed share
        WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A cancelled authorisation is reported as a failed login.
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer.onResp(refused);
        assertEquals("登录失败", toast());
        assertTrue(answer.isFinishing());
        // A new activity is built because the previous one is already finishing.
        answer = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp unshared = new SendMessageToWX.Resp();
        unshared.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        answer.onResp(unshared);
        assertEquals("分享失败", toast());
        assertTrue(answer.isFinishing());
    }
}
