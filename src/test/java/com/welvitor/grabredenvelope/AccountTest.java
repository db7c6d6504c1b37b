/*
 * Robolectric tests that walk through the account screens using the app's own activities and
 * requests: phone registration, user-name registration, login from HelloPage, a wrong password, a
 * saved login and password recovery by email. Each activity is built by hand from the Intent the
 * previous screen started, and each result is handed back with receiveResult. Every step therefore
 * checks both the screen a button opens and the result code a screen finishes with. TestSupport
 * supplies typing, clicking, waiting, unique names and the codes that were sent; setUp calls its
 * fresh before each test.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.loggedCode;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvitor.grabredenvelope.activity.Agreement;
import com.welvitor.grabredenvelope.activity.FindPassword;
import com.welvitor.grabredenvelope.activity.HelloPage;
import com.welvitor.grabredenvelope.activity.Login;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.Register1;
import com.welvitor.grabredenvelope.activity.Register2;
import com.welvitor.grabredenvelope.activity.RegisterPhone;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.util.ApiUtil;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering, logging in and recovering an account, from the start screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.fresh();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() drives create, start, resume and visible, so views can be typed into and clicked
		// right away.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in on the Login screen that HelloPage opens and checks that HelloPage then enters MainActivity. */
	private static void logInFromHello(String name, String password) {
		Activity hello = open(HelloPage.class, null);
		click(hello, R.id.helloPage_btnLogin);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be read only once.
		Intent toLogin = shadowOf(hello).getNextStartedActivity();
		Activity login = open(Login.class, toLogin);
		type(login, R.id.login_etUsername, name);
		type(login, R.id.login_etPassword, password);
		click(login, R.id.login_btnLogin);
		// Login shows success by finishing; the result code is read only after it has finished.
		until(login::isFinishing);
		assertEquals(211, shadowOf(login).getResultCode());
		// Hands Login's result back to HelloPage as the system would; HelloPage must then start
		// MainActivity.
		shadowOf(hello).receiveResult(toLogin, 211, null);
		assertEquals(MainActivity.class.getName(), shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
		// The name must also be stored, because UserUtil reads it from persisted user info.
		assertEquals(name, UserUtil.getUserName(hello));
	}

	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		String phone = TestSupport.uniquePhone();
		Activity hello = open(HelloPage.class, null);
		click(hello, R.id.helloPage_btnRegister);
		Intent toRegister = shadowOf(hello).getNextStartedActivity();
		Activity register = open(RegisterPhone.class, toRegister);

		type(register, R.id.registerPhone_etUsername, phone);
		click(register, R.id.registerPhone_btnCode);
		// The wait needs this exact toast, so the code has been sent before loggedCode reads it.
		until(() -> TestSupport.toast() != null && TestSupport.toast().equals("验证码发送成功"));
		click(register, R.id.registerPhone_tvAgreement);
		assertEquals(Agreement.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		click(register, R.id.registerPhone_ivAgree);
		type(register, R.id.registerPhone_etPassword, "secret1");
		type(register, R.id.registerPhone_etRePassword, "secret1");
		type(register, R.id.registerPhone_etCode, loggedCode(phone));
		type(register, R.id.registerPhone_etInviteCode, "100001");
		click(register, R.id.registerPhone_btnNext);
		until(register::isFinishing);
		// RegisterPhone finishes with 212 on success, and HelloPage answers that code by opening
		// Login.
		assertEquals(212, shadowOf(register).getResultCode());

		shadowOf(hello).receiveResult(toRegister, 212, null);
		assertEquals(Login.class.getName(), shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
		// fresh is called again so the login below runs from the same starting state that setUp
		// gives each test.
		TestSupport.fresh();
		logInFromHello(phone, "secret1");
	}

	@Test
	public void registerByUserName() throws Exception {
		String name = TestSupport.unique("reg");
		Activity login = open(Login.class, null);
		click(login, R.id.login_tvRegister);
		Activity register1 = open(Register1.class, shadowOf(login).getNextStartedActivity());
		type(register1, R.id.register1_etUsername, name);
		type(register1, R.id.register1_etPassword, "secret2");
		type(register1, R.id.register1_etRePassword, "secret2");
		click(register1, R.id.register1_btnNext);
		// peek leaves the intent queued, so the getNextStartedActivity that follows still finds
		// it.
		until(() -> shadowOf(register1).peekNextStartedActivity() != null);
		Intent toRegister2 = shadowOf(register1).getNextStartedActivity();
		// Register1 passes the chosen name to Register2 under the "UserName" extra.
		assertEquals(name, toRegister2.getStringExtra("UserName"));

		Activity register2 = open(Register2.class, toRegister2);
		type(register2, R.id.register2_etNickname, "小明");
		click(register2, R.id.register2_btnSubmit);
		until(register2::isFinishing);
		assertEquals(211, shadowOf(register2).getResultCode());
		// Register1 finishes once Register2's 211 is handed back to it.
		shadowOf(register1).receiveResult(toRegister2, 211, null);
		assertTrue(register1.isFinishing());

		// the same name cannot be taken twice
		Activity again = open(Register1.class, null);
		type(again, R.id.register1_etUsername, name);
		type(again, R.id.register1_etPassword, "secret2");
		type(again, R.id.register1_etRePassword, "secret2");
		click(again, R.id.register1_btnNext);
		// Registering the same name again keeps the user on Register1 with the server's
		// already-registered toast.
		until(() -> "该账号已被注册".equals(TestSupport.toast()));
		logInFromHello(name, "secret2");
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		String password = TestSupport.unique("pw");
		String name = TestSupport.newUser("login", password);
		Activity login = open(Login.class, null);
		type(login, R.id.login_etUsername, name);
		type(login, R.id.login_etPassword, "wrong99");
		click(login, R.id.login_btnLogin);
		until(() -> "用户名或密码错误".equals(TestSupport.toast()));
		// A failed login neither finishes Login nor stores the name, which stays at the ""
		// default.
		assertFalse(login.isFinishing());
		assertEquals("", UserUtil.getUserName(login));
		logInFromHello(name, password);
		// After a real login, TestSupport checks that the password appears in no request URL.
		TestSupport.assertNotInUrls(password);
	}

	@Test
	public void savedLoginLogsInAtStart() throws Exception {
		String password = TestSupport.unique("pw");
		String name = TestSupport.newUser("auto", password);
		TestSupport.signIn(name, password);
		// isLoginSuccess needs the in-memory cookie, and a positive id shows that the user record
		// was loaded.
		assertTrue(UserUtil.isLoginSuccess(RuntimeEnvironment.getApplication()));
		assertTrue(Common.USER.getid() > 0);
		TestSupport.assertNotInUrls(password);
	}

	@Test
	public void recoverPasswordByEmail() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String name = TestSupport.unique("mail");
		String email = name + "@mail.example";
		String body = new JSONObject().put("userName", name).put("password", "oldpass").put("email", email).toString();
		// Registers directly with a POST body that carries an email, the address the recovery
		// below sends its code to.
		new ReqBakColation().readContentFromPost(ApiUtil.formatUrl(context, R.string.post_register), body, context);

		Activity login = open(Login.class, null);
		click(login, R.id.login_tvForgetPassword);
		FindPassword find = open(FindPassword.class, shadowOf(login).getNextStartedActivity());
		// The captcha digits are read from FindPassword's private checkNum by reflection and
		// joined, so {3,0,7,1} gives "3071".
		Field shown = FindPassword.class.getDeclaredField("checkNum");
		shown.setAccessible(true);
		StringBuilder captcha = new StringBuilder();
		for (int digit : (int[]) shown.get(find))
			captcha.append(digit);
		type(find, R.id.findPassword_etEmail, email);
		type(find, R.id.findPassword_etCode, captcha.toString());
		click(find, R.id.findPassword_btnNext);
		// The second page becomes visible only after the email and captcha step succeeds.
		until(() -> find.findViewById(R.id.findPassword_lltPage2).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) find.findViewById(R.id.findPassword_tvSended)).getText().toString().contains(email));

		// The code sent to the email, together with the new password typed twice, completes the
		// reset.
		type(find, R.id.findPassword_etEmailCode, loggedCode(email));
		type(find, R.id.findPassword_etPassword, "newpass");
		type(find, R.id.findPassword_etRePassword, "newpass");
		click(find, R.id.findPassword_btnOK);
		until(find::isFinishing);
		assertEquals("密码修改成功", TestSupport.toast());
		TestSupport.fresh();
		// The account must accept the new password after the reset.
		logInFromHello(name, "newpass");
	}
}
