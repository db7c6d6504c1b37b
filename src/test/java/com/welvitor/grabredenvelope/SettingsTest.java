/*
 * Drives the settings screens end to end on Robolectric. Each test signs in a new user through the
 * auto-login path, builds activities directly or follows the intents they start, taps views, and
 * then polls with until for the toasts and text that the app's worker threads fill in. The state
 * shared between steps is the app's saved login and its static user, which signIn and fresh reset.
 * In settings() it also includes the cache file on the emulated card. Order inside each test
 * matters, because later screens read what earlier taps saved.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.ProfileTest.newPhoneUser;
import static com.welvitor.grabredenvelope.ProfileTest.open;
import static com.welvitor.grabredenvelope.ProfileTest.returnTo;
import static com.welvitor.grabredenvelope.TestSupport.text;
import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.newUser;
import static com.welvitor.grabredenvelope.TestSupport.signIn;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.welvitor.grabredenvelope.activity.AccountAndSecurity;
import com.welvitor.grabredenvelope.activity.BindEmail;
import com.welvitor.grabredenvelope.activity.FunctionAlert;
import com.welvitor.grabredenvelope.activity.HelloPage;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.MessageAlert;
import com.welvitor.grabredenvelope.activity.ModifyEmail;
import com.welvitor.grabredenvelope.activity.ModifyPassword;
import com.welvitor.grabredenvelope.activity.Setting;
import com.welvitor.grabredenvelope.util.UserUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings, the e-mail binding and the password change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The file written below holds 1572864 bytes, which is 1.5 × 1048576, so the screen must show
	 * 1.50M; after cleaning it must show 0.00M. The other settings rows are followed next. Logout
	 * comes last because it finishes the screen and clears the saved name.
	 */
	@Test
	public void settings() throws Exception {
		signIn(newUser("s", "123456"), "123456");
		File cache = new File("/mnt/sdcard/GrabRedEnvelope/");
		cache.mkdirs();
		Files.write(new File(cache, "img.cache").toPath(), new byte[1572864]);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		until(() -> text(setting, R.id.setting_tvSize).equals("1.50M"));
		click(setting, R.id.setting_rltClean);
		until(() -> "清空完成".equals(toast()) && text(setting, R.id.setting_tvSize).equals("0.00M"));
		cache.delete();
		// A second Setting built after the clean must start at 0.00M. Cleaning an already empty
		// cache must still end with the same toast.
		Setting empty = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("0.00M", text(empty, R.id.setting_tvSize));
		// The toast from the first clean is still the latest one, so without this reset the wait
		// below would pass at once.
		ShadowToast.reset();
		click(empty, R.id.setting_rltClean);
		until(() -> "清空完成".equals(toast()));

		// The first Setting is still used here; open takes the AccountAndSecurity intent it
		// started. With no e-mail bound, the level line holds the value asserted below, and
		// bindAnEmail sees it change.
		click(setting, R.id.setting_rltAccountSecurity);
		AccountAndSecurity account = open(setting, AccountAndSecurity.class);
		assertEquals("安全等级：低", text(account, R.id.accountAndSecurity_tvLevel));

		click(setting, R.id.setting_rltMessageAlert);
		MessageAlert alerts = open(setting, MessageAlert.class);
		// Tapping voice flips only its own switch image. Shock keeps its closed image, so the two
		// switches do not share state.
		click(alerts, R.id.messageAlert_ivVoice);
		assertEquals(R.drawable.button_open, image(alerts, R.id.messageAlert_ivVoice));
		assertEquals(R.drawable.button_close, image(alerts, R.id.messageAlert_ivShock));
		click(alerts, R.id.messageAlert_rltFunctionAlert);
		FunctionAlert functions = open(alerts, FunctionAlert.class);
		click(functions, R.id.functionAlert_ivClickLike);
		assertEquals(R.drawable.button_open, image(functions, R.id.functionAlert_ivClickLike));

		// Logout must finish the screen, empty the saved user name and start HelloPage.
		click(setting, R.id.setting_rltLogout);
		assertTrue(setting.isFinishing());
		assertEquals("", UserUtil.getUserName(setting));
		assertEquals(HelloPage.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The address is unique per run, so each run binds an address not used before.
	 * AccountAndSecurity is paused while BindEmail and ModifyEmail are on top, and its later
	 * resume is what must show the higher level.
	 */
	@Test
	public void bindAnEmail() throws Exception {
		signIn(newUser("s", "123456"), "123456");
		String email = TestSupport.unique("mail") + "@mail.example";
		ActivityController<AccountAndSecurity> controller = Robolectric.buildActivity(AccountAndSecurity.class).setup();
		AccountAndSecurity account = controller.get();
		click(account, R.id.accountAndSecurity_rltBindEmail);
		controller.pause();
		BindEmail bind = open(account, BindEmail.class);
		// Waits until the other text view is hidden; the not-bound line is asserted only in that
		// state.
		until(() -> bind.findViewById(R.id.bindEmail_tvTextEmail).getVisibility() == View.GONE);
		assertEquals("当前账号未绑定邮箱", text(bind, R.id.bindEmail_tvEmail));
		click(bind, R.id.bindEmail_btnModify);
		ModifyEmail modify = open(bind, ModifyEmail.class);
		type(modify, R.id.modifyEmail_etSignature, email);
		click(modify, R.id.titleBarTwoBtn_btnRight);
		// ModifyEmail finishes itself once the address is accepted. returnTo then brings BindEmail
		// back, and it must show the new address.
		until(modify::isFinishing);
		returnTo(bind, modify);
		assertEquals(email, text(bind, R.id.bindEmail_tvEmail));
		click(bind, R.id.titleBar_btnBack);
		// Resuming the paused screen is the step after which the level text must have changed.
		controller.resume();
		assertEquals("安全等级：高", text(account, R.id.accountAndSecurity_tvLevel));

		// A new BindEmail, built without any state from the first one, must still load the
		// address, so the address was stored rather than only kept on screen.
		BindEmail again = Robolectric.buildActivity(BindEmail.class).setup().get();
		until(() -> text(again, R.id.bindEmail_tvEmail).equals(email));
	}

	/**
	 * The password change needs the old password and an SMS code, and the code is read back from
	 * the server's log by the phone number. Afterwards no logged request line may hold the new
	 * password, and a cold start must log in with it.
	 */
	@Test
	public void changePasswordThenLogInWithIt() throws Exception {
		String mobile = newPhoneUser();
		signIn(mobile, "123456");
		ModifyPassword screen = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		type(screen, R.id.modifyPassword_etOldPassword, "123456");
		click(screen, R.id.modifyPassword_btnCode);
		// The code is only in the log once sending has succeeded, so loggedCode must not run
		// before this wait.
		until(() -> "发送验证码成功".equals(toast()));
		String password = TestSupport.unique("pw");
		type(screen, R.id.modifyPassword_etNewPassword, password);
		type(screen, R.id.modifyPassword_etNewRePassword, password);
		type(screen, R.id.modifyPassword_etCode, TestSupport.loggedCode(mobile));
		click(screen, R.id.modifyPassword_btnSubmit);
		until(screen::isFinishing);
		// The screen has already finished, so the success toast is the latest one and needs no
		// wait.
		assertEquals("修改密码成功", toast());
		TestSupport.assertNotInUrls(password);

		// The app starts again and logs in with what it saved.
		TestSupport.fresh();
		// fresh drops the in-memory user but leaves the saved credentials. HelloPage therefore
		// reaches MainActivity only through what the app saved after the change.
		Activity hello = Robolectric.buildActivity(HelloPage.class).setup().get();
		until(hello::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads, through Robolectric's drawable shadow, the resource id the ImageView's drawable was
	 * created from, so switch states can be compared with R.drawable ids.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
