/*
 * Drives the account screens end to end through Robolectric and NewsServer: registering, the
 * checks on empty and wrong input, logging in, what the personal tab shows before and after login,
 * and refusing a phone number that is already taken. The full-flow test reuses the LoginActivity
 * it opened to reach registration. The order of steps therefore matters: register, then submit on
 * that same screen, then resume MainActivity, then read the tab.
 */
package com.ixrelin.newsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixrelin.newsapp.activity.LoginActivity;
import com.ixrelin.newsapp.activity.RegisterActivity;
import com.ixrelin.newsapp.activity.UserMsgActivity;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	/**
	 * Fills in the phone, a fixed password and the nickname, then clicks register; the outcome
	 * shows only as a toast or as the screen finishing, and callers wait for it.
	 */
	private static void register(RegisterActivity register, String phone, String nickname) {
		type(register, R.id.register_et_username, phone);
		type(register, R.id.register_et_password, "secret");
		type(register, R.id.register_et_nickname, nickname);
		register.findViewById(R.id.register_btn).performClick();
	}

	/**
	 * Unlike AppTestBase.login, this types into a LoginActivity the test already holds, so failed
	 * attempts can be checked on the same screen before it finishes.
	 */
	private static void submit(LoginActivity login, String phone, String pwd) {
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * The assertions that follow a login expect the personal tab to show the new state only after
	 * this pause and resume of MainActivity.
	 */
	private void resumeApp() {
		appController.pause().resume();
	}

	@Test
	public void registersLogsInSeesTheGreetingAndLogsOut() {
		MainActivity app = startApp();
		View tab = personalTab(app);
		click(tab, R.id.personal_tv_login);
		LoginActivity login = next(LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.login_btn_register);
		RegisterActivity register = next(RegisterActivity.class);
		// Clicking before any typing, with all three fields empty, must be refused.
		register.findViewById(R.id.register_btn).performClick();
		waitForToast("帐号、密码和昵称不能为空");
		register(register, "13900000009", "新读者");
		waitForToast("注册成功");
		// A successful registration closes RegisterActivity, leaving the LoginActivity that is
		// used below.
		assertTrue(register.isFinishing());

		submit(login, "", "secret");
		waitForToast("帐号或密码不能为空");
		submit(login, "13900000009", "wrong");
		waitForToast("帐号或密码错误");
		// A wrong password keeps the login screen open for another attempt.
		assertFalse(login.isFinishing());
		submit(login, "13900000009", "secret");
		waitFor("login", login::isFinishing);

		resumeApp();
		assertEquals("你好，新读者", ((TextView) tab.findViewById(R.id.personal_tv_username)).getText().toString());
		// Once logged in, the login link is hidden, and both editor rows stay hidden for this
		// newly registered account.
		assertFalse(tab.findViewById(R.id.personal_tv_login).isShown());
		assertFalse(tab.findViewById(R.id.personal_rltl_add).isShown());
		assertFalse(tab.findViewById(R.id.personal_rltL_all).isShown());

		click(tab, R.id.personal_rltL_message);
		UserMsgActivity msg = next(UserMsgActivity.class);
		assertEquals("帐号：13900000009", ((TextView) msg.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("昵称：新读者", ((TextView) msg.findViewById(R.id.tv_nickname)).getText().toString());
		click(msg.getWindow().getDecorView(), R.id.msg_btn_back);
		assertTrue(msg.isFinishing());

		// Logging out brings the login link back and hides the greeting without another resume.
		click(tab, R.id.loginout_btn);
		assertTrue(tab.findViewById(R.id.personal_tv_login).isShown());
		assertFalse(tab.findViewById(R.id.personal_tv_username).isShown());
		// 密码在请求体中，不在地址里
		assertEquals(0, countInUrl("pwd="));
	}

	@Test
	public void editorRowsShowOnlyForLevelOne() {
		MainActivity app = startApp();
		View tab = personalTab(app);
		// Logs in before the tab is refreshed; after the resume below, the test expects this
		// account to see both editor rows.
		login("13800000001", "123456");
		resumeApp();
		assertTrue(tab.findViewById(R.id.personal_rltl_add).isShown());
		assertTrue(tab.findViewById(R.id.personal_rltL_all).isShown());
		// Logging out hides the editor rows again.
		click(tab, R.id.loginout_btn);
		assertFalse(tab.findViewById(R.id.personal_rltl_add).isShown());
	}

	@Test
	public void aTakenAccountIsRefused() {
		// Builds RegisterActivity directly, without the tab or the login screen, because only the
		// server's refusal is checked here.
		RegisterActivity register = org.robolectric.Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(register, "13800000002", "重名");
		waitForToast("帐号已存在");
		// A refused registration leaves the screen open for another try.
		assertFalse(register.isFinishing());
	}
}
