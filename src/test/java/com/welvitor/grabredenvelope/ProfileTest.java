/*
 * Tests the profile screens against the app's server. Where the UI is not enough, it reads back
 * through HttpURLConnection with the session cookie from Common.USER. Native graphics mode makes
 * Bitmap compress, decode and getPixels work on real pixels, which the avatar, album and QR checks
 * need. Each screen is reached by clicking, taking the started intent with open, and handing
 * results back with returnTo. edit combines these steps for one profile field. newPhoneUser
 * registers a user through the server's phone flow and returns the number that serves as the
 * account name.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.newUser;
import static com.welvitor.grabredenvelope.TestSupport.signIn;
import static com.welvitor.grabredenvelope.TestSupport.text;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvitor.grabredenvelope.activity.IsDelImg;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.ModifyBirthday;
import com.welvitor.grabredenvelope.activity.ModifyHobby;
import com.welvitor.grabredenvelope.activity.ModifyMaritalStatus;
import com.welvitor.grabredenvelope.activity.ModifyNickName;
import com.welvitor.grabredenvelope.activity.ModifyPhone;
import com.welvitor.grabredenvelope.activity.ModifyQQ;
import com.welvitor.grabredenvelope.activity.ModifySignature;
import com.welvitor.grabredenvelope.activity.ModifyWeixin;
import com.welvitor.grabredenvelope.activity.MyDetailedInfo;
import com.welvitor.grabredenvelope.activity.QrCodeExtension;
import com.welvitor.grabredenvelope.activity.SelectAddress;
import com.welvitor.grabredenvelope.activity.SettingPhoto;
import com.welvitor.grabredenvelope.activity.UserDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My profile: its screen and header, editing each field, the avatar, the album and the QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * get prefixes paths that start with "/" with this base, and post always does.
	 */
	static final String SERVER = "http://app-server.example/redenvelopeapp/rest";

	/** The image loader, which MainActivity starts once for the whole app. */
	@Before
	public void imageLoader() {
		// ImageLoader is a single shared instance that keeps its configuration between tests, so
		// it is configured only if no earlier test has done so.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	@Test
	public void myProfileAndItsHeader() throws Exception {
		String mobile = newPhoneUser();
		signIn(mobile, "123456");
		// Clearing INFO_BG lets the wait below tell when MyDetailedInfo has stored the background
		// path from the server.
		Common.INFO_BG = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_lltTab)).getChildAt(2).performClick();
		until(() -> main.findViewById(R.id.fp3_tvUserName) != null);
		assertEquals("账号：" + mobile, text(main, R.id.fp3_tvUserName));
		assertEquals("脉钻会员", text(main, R.id.fp3_tvNickName));

		click(main, R.id.fp3_btnUserInfo);
		MyDetailedInfo info = open(main, MyDetailedInfo.class);
		until(() -> text(info, R.id.myDetailedInfo_tvUserName).length() > 0 && !Common.INFO_BG.equals(""));
		assertEquals("账号：" + mobile, text(info, R.id.myDetailedInfo_tvUserName));
		assertEquals("邀请码：" + Common.USER.getinviteCode(), text(info, R.id.myDetailedInfo_tvNickName2));
		assertEquals(mobile, text(info, R.id.myDetailedInfo_tvPhone));
		assertEquals("保密", text(info, R.id.myDetailedInfo_tvMaritalStatus));
		// The stored path must match what the server returns, and the bytes it points to must
		// decode as a bitmap.
		assertEquals(new JSONObject(get("/user/eightimg/bg")).getString("body"), Common.INFO_BG);
		byte[] background = getBytes("http://app-server.example" + Common.INFO_BG);
		assertNotNull(BitmapFactory.decodeByteArray(background, 0, background.length));

		// The area posted here is the one that UserInfo's area text is expected to show.
		TestSupport.post(R.string.post_modify_userInfo, new JSONObject().put("provinceId", 1).put("cityId", 1).put("district", 3));
		UserInfo own = Robolectric.buildActivity(UserInfo.class, new Intent(main, UserInfo.class).putExtra("UserId", Common.USER.getid())).setup().get();
		until(() -> text(own, R.id.userInfo_tvArea).length() > 0);
		assertEquals("北京市 朝阳区", text(own, R.id.userInfo_tvArea));
		// On the user's own page, "more" opens UserDetailedInfo directly.
		click(own, R.id.userInfo_tvMore);
		assertEquals("账号：" + mobile, text(open(own, UserDetailedInfo.class), R.id.userDetailedInfo_tvUserName));
	}

	@Test
	public void editEachFieldThroughItsScreen() throws Exception {
		signIn(newUser("p", "123456"), "123456");
		// A fresh number, so the phone change does not collide with an existing account.
		String phone = TestSupport.uniquePhone();
		MyDetailedInfo info = profile();
		edit(info, R.id.myDetailedInfo_rltName, ModifyNickName.class, a -> {
			type(a, R.id.modifyNickName_etSignature, "小红");
			click(a, R.id.modifyNickName_lltFemale);
		});
		edit(info, R.id.myDetailedInfo_rltRemark, ModifySignature.class, a -> type(a, R.id.modifySignature_etSignature, "天天开心"));
		edit(info, R.id.myDetailedInfo_rltHobby, ModifyHobby.class, a -> type(a, R.id.modifyHobby_etSignature, "爬山"));
		edit(info, R.id.myDetailedInfo_rltQQ, ModifyQQ.class, a -> type(a, R.id.modifyEmail_etSignature, "12345678"));
		edit(info, R.id.myDetailedInfo_rltWeixin, ModifyWeixin.class, a -> type(a, R.id.modifyEmail_etSignature, "wx_hong"));
		edit(info, R.id.myDetailedInfo_rltBirthday, ModifyBirthday.class, a -> {
			type(a, R.id.modifyBirthday_etYear, "1990");
			type(a, R.id.modifyBirthday_etMonth, "05");
			type(a, R.id.modifyBirthday_etDay, "17");
		});
		edit(info, R.id.myDetailedInfo_rltMaritalStatus, ModifyMaritalStatus.class, a -> click(a, R.id.modifyMaritalStatus_lltLove));
		edit(info, R.id.myDetailedInfo_rltPhone, ModifyPhone.class, a -> type(a, R.id.modifyPhone_etPhone, phone));
		click(info, R.id.myDetailedInfo_rltArea);
		SelectAddress address = open(info, SelectAddress.class);
		((Spinner) address.findViewById(R.id.id_province)).setSelection(2);
		until(() -> "广州市".equals(((Spinner) address.findViewById(R.id.id_city)).getSelectedItem()));
		click(address, R.id.btn_confirm);
		// The success toast appears only after the area result is handed back, so toasts are
		// cleared before handing it back.
		ShadowToast.reset();
		returnTo(info, address);
		until(() -> "修改成功".equals(TestSupport.toast()));
		String area = text(info, R.id.myDetailedInfo_tvArea);
		assertTrue(area.startsWith("广东省 广州市 "));

		// A newly built profile reloads every field from the server, which shows that each edit
		// was saved and not just displayed.
		MyDetailedInfo again = profile();
		assertEquals("小红", text(again, R.id.myDetailedInfo_tvNickName1));
		assertEquals("天天开心", text(again, R.id.myDetailedInfo_tvRemark));
		assertEquals("爬山", text(again, R.id.myDetailedInfo_tvHobby));
		assertEquals("12345678", text(again, R.id.myDetailedInfo_tvQQ));
		assertEquals("wx_hong", text(again, R.id.myDetailedInfo_tvWeixin));
		assertEquals("1990-05-17", text(again, R.id.myDetailedInfo_tvBirthday));
		assertEquals("恋爱中", text(again, R.id.myDetailedInfo_tvMaritalStatus));
		assertEquals(phone, text(again, R.id.myDetailedInfo_tvPhone));
		assertEquals(area, text(again, R.id.myDetailedInfo_tvArea));
		// The female option picked on the nickname screen shows as the female sex icon.
		assertEquals(R.drawable.sex_female, shadowOf(((ImageView) again.findViewById(R.id.myDetailedInfo_ivSex)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * The avatar goes through SettingPhoto, a GET_CONTENT pick of a file URI, then a crop whose
	 * result carries a 90 by 90 red bitmap in the "data" extra. That bitmap is what gets uploaded.
	 */
	@Test
	public void changeTheAvatar() throws Exception {
		signIn(newUser("p", "123456"), "123456");
		MyDetailedInfo info = profile();
		click(info, R.id.myDetailedInfo_ivPhoto);
		SettingPhoto dialog = open(info, SettingPhoto.class);
		click(dialog, R.id.settingPhoto_tvLocate);
		returnTo(info, dialog);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile(Color.RED))));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> "修改成功".equals(TestSupport.toast()));

		String avatar = new JSONObject(get("/user/info")).getJSONObject("body").getString("avtor");
		assertEquals(avatar, Common.USER.getavtor());
		byte[] image = getBytes("http://app-server.example" + avatar);
		Bitmap shown = BitmapFactory.decodeByteArray(image, 0, image.length);
		// The centre pixel of the stored image must be strongly red and weakly green. The margins
		// allow for the image being re-encoded on the way.
		assertTrue(Color.red(shown.getPixel(45, 45)) > 200 && Color.green(shown.getPixel(45, 45)) < 60);
	}

	@Test
	public void addAndDeleteAnAlbumPhoto() throws Exception {
		signIn(newUser("p", "123456"), "123456");
		File photo = imageFile(Color.BLUE);
		Robolectric.setupContentProvider(MoodsTest.Gallery.class, MediaStore.AUTHORITY);
		MoodsTest.Gallery.path = photo.getPath();
		MyDetailedInfo info = profile();
		GridView grid = (GridView) info.findViewById(R.id.myDetailedInfo_gvPhoto);
		until(() -> grid.getAdapter() != null);
		cell(grid, 0).performClick();
		SettingPhoto dialog = open(info, SettingPhoto.class);
		assertEquals("设置图片", text(dialog, R.id.settingPhoto_tvTitle));
		click(dialog, R.id.settingPhoto_tvLocate);
		returnTo(info, dialog);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The grid grows from one cell to two once the photo is added, and the server's list then
		// contains an entry with an id.
		until(() -> grid.getAdapter().getCount() == 2);
		assertTrue(get("/user/eightimg/list").contains("\"id\""));

		// Cell 0 is now the added photo, so its dialog offers delete.
		cell(grid, 0).performClick();
		dialog = open(info, SettingPhoto.class);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.settingPhoto_tvDel).getVisibility());
		click(dialog, R.id.settingPhoto_tvDel);
		returnTo(info, dialog);
		IsDelImg confirm = open(info, IsDelImg.class);
		assertEquals("确定", text(confirm, R.id.seeMoreDialog_btnSubmit));
		click(confirm, R.id.seeMoreDialog_btnSubmit);
		until(confirm::isFinishing);
		assertEquals("删除成功", TestSupport.toast());
		returnTo(info, confirm);
		// One cell remains after deleting, while the server's list is empty.
		until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("[]", new JSONObject(get("/user/eightimg/list")).getJSONArray("body").toString());
	}

	@Test
	public void qrCodeShowsMyOwnData() throws Exception {
		String mobile = newPhoneUser();
		signIn(mobile, "123456");
		QrCodeExtension qr = Robolectric.buildActivity(QrCodeExtension.class).setup().get();
		assertEquals("账号：" + mobile, text(qr, R.id.qrCodeExtension_tvUserkName));
		assertEquals("脉钻会员", text(qr, R.id.qrCodeExtension_tvNickName));
		Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrCodeExtension_ivQRCode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(Common.USER.getinviteCode(), decoded);

		click(qr, R.id.qrCodeExtension_btnShare);
		Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Common.USER.getinviteCode()));
	}

	/** My profile screen, loaded from the server. */
	static MyDetailedInfo profile() {
		MyDetailedInfo info = Robolectric.buildActivity(MyDetailedInfo.class).setup().get();
		until(() -> text(info, R.id.myDetailedInfo_tvUserName).length() > 0);
		return info;
	}

	/** Opens a field's screen from my profile, fills it, saves, and hands its result back. */
	static <T extends Activity> void edit(MyDetailedInfo info, int row, Class<T> screen, Consumer<T> fill) {
		click(info, row);
		T edit = open(info, screen);
		fill.accept(edit);
		click(edit, R.id.titleBarTwoBtn_btnRight);
		until(edit::isFinishing);
		assertEquals("修改成功", TestSupport.toast());
		returnTo(info, edit);
	}

	static View cell(GridView grid, int position) {
		// Asks the adapter for a new view at the position instead of reading a laid-out child, so
		// it works without a layout pass.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.itemImg8List_ivPhoto);
	}

	/** The screen an activity started last, as the system opens it. */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Takes the started intent and checks that it targets the expected screen before building
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result to the screen that started it. */
	static void returnTo(Activity from, Activity child) {
		// The child must already be finishing. Its own intent is the one it was started with,
		// which lets receiveResult match it to that request.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static File imageFile(int color) throws Exception {
		// Writes a 90 by 90 solid-colour PNG at quality 100 to a new temporary file.
		Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A user registered by phone on the stand-in server (password 123456); returns the phone number. */
	static String newPhoneUser() throws Exception {
		String mobile = TestSupport.uniquePhone();
		get("/user/getmobilecode?mobile=" + mobile);
		post("/user/phoneregister", new JSONObject().put("mobile", mobile).put("code", TestSupport.loggedCode(mobile))
				.put("password", "123456").put("inviteCode", "100001").toString());
		return mobile;
	}

	/** A call to the stand-in server with the app's session. */
	static String get(String path) throws Exception {
		// Full URLs pass through unchanged. The response is decoded as UTF-8.
		return new String(getBytes(path.startsWith("/") ? SERVER + path : path), StandardCharsets.UTF_8);
	}

	static byte[] getBytes(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Sends the session cookie only when the signed-in user has one. HttpURLConnection's
		// getInputStream throws an IOException on an error status, which fails the test.
		if (Common.USER.getCookie() != null) {
			connection.setRequestProperty("Cookie", Common.USER.getCookie());
		}
		return connection.getInputStream().readAllBytes();
	}

	/**
	 * Sends only the UTF-8 body, without the cookie that getBytes adds, and returns the response
	 * decoded as UTF-8.
	 */
	static String post(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
