/*
 * A Robolectric test of the login round trip through UserUtils with the application Context. With
 * no user the id is 0, SetLoginData makes the id and nickname of a Users readable, and logout
 * brings back id 0 and an empty name.
 */
package com.zf.utils;

import android.content.Context;

import com.belsara.element.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    @Test
    public void loginIsKeptUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh application is expected to hold no login.
        assertEquals(0L, UserUtils.getLoginUserId(context));

        Users user = new Users();
        user.id = 57;
        user.nickname = "游客";
        user.avatar = "http://127.0.0.1:18080/a.png";
        UserUtils.SetLoginData(context, user);
        assertEquals(57L, UserUtils.getLoginUserId(context));
        assertEquals("游客", UserUtils.getLoginUserName(context));

        UserUtils.logout(context);
        assertEquals(0L, UserUtils.getLoginUserId(context));
        assertEquals("", UserUtils.getLoginUserName(context));
    }
}
