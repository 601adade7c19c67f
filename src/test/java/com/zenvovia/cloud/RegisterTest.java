/*
 * Registers an account through RegisterActivity against a CloudStandIn opened fresh for each test,
 * whose address setUp commits under "ServerInfo.Api" before the activity exists. The same form is
 * submitted twice: the first reply must produce the success toast and the second the name-taken
 * toast.
 */
package com.zenvovia.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.zenvovia.R;
import com.zenvovia.Wait;
import com.zenvovia.smallactivity.RegisterActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

/** Job 2: RegisterActivity registers an account through the register API of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Opened in setUp and closed in tearDown, so every test works against its own instance with no
     * accounts left over.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("ServerInfo", Context.MODE_PRIVATE)
                .edit().putString("ServerInfo.Api", cloud.apiAddress()).commit();
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    @Test
    public void registersAndRejectsTakenName() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.UserLoginName)).setText("alice");
        ((EditText) activity.findViewById(R.id.LoginPassword)).setText("secret");
        ((EditText) activity.findViewById(R.id.UserName)).setText("张三");
        ((EditText) activity.findViewById(R.id.UserPhone)).setText("13800000000");

        activity.findViewById(R.id.RegisterBtn).performClick();
        assertEquals("注册成功请使用账户,密码登录", awaitToast("注册成功请使用账户,密码登录"));

        // The same login name "alice" is submitted again, and it now exists, so registration must
        // be refused.
        activity.findViewById(R.id.RegisterBtn).performClick();
        assertEquals("用户名已存在", awaitToast("用户名已存在"));
    }

    /**
     * The reply arrives asynchronously, so the helper waits for a matching toast. It then returns
     * the latest toast text, which lets assertEquals show what was actually displayed.
     */
    private static String awaitToast(String expected) throws InterruptedException {
        Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }
}
