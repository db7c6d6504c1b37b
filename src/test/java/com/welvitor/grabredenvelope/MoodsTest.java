/*
 * Drives the mood screens end to end under Robolectric, using the server that the TestSupport and
 * FriendsTest helpers call. The first test seeds thirteen moods for one user and has a friend
 * comment on one of them. It then opens MyBlog through MainActivity's third tab and checks paging,
 * a like, a comment, a reply and a delete, and finally checks a friend's view of a mood deleted in
 * the meantime. The second test fills WriteBlog with two photos, a place and an audience, then
 * checks through server calls who can see the result. Robolectric does not open the activities the
 * app starts, so each started intent is taken from the shadow, built by hand, and its result fed
 * back with receiveResult. Common.USER follows each signIn, so every call made on a user's behalf
 * must come after that user's signIn.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.FriendsTest.PASSWORD;
import static com.welvitor.grabredenvelope.FriendsTest.befriend;
import static com.welvitor.grabredenvelope.TestSupport.call;
import static com.welvitor.grabredenvelope.FriendsTest.count;
import static com.welvitor.grabredenvelope.FriendsTest.footer;
import static com.welvitor.grabredenvelope.TestSupport.post;
import static com.welvitor.grabredenvelope.FriendsTest.postMood;
import static com.welvitor.grabredenvelope.FriendsTest.row;
import static com.welvitor.grabredenvelope.FriendsTest.text;
import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.grabredenvelope.activity.GaoDePoiSearch;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.MyBlog;
import com.welvitor.grabredenvelope.activity.NotVIP;
import com.welvitor.grabredenvelope.activity.SelectFriend;
import com.welvitor.grabredenvelope.activity.SettingPhoto;
import com.welvitor.grabredenvelope.activity.WhoCanSee;
import com.welvitor.grabredenvelope.activity.WriteBlog;
import com.welvitor.grabredenvelope.common.Common;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My moods: the list, likes, comments and deleting, and writing a mood with photos, a place and an audience. */
@RunWith(RobolectricTestRunner.class)
public class MoodsTest {

	/**
	 * Thirteen moods span two pages: the first load shows twelve rows and the footer click adds
	 * the thirteenth (12 + 1 = 13). Row 0 is the newest mood, "动态13", which is why "动态12" moves to
	 * the top once it is deleted. The like, the comment and the reply all act on that row, and
	 * firstMood reads the same mood back from the server.
	 */
	@Test
	public void myMoodsPagedLikedCommentedAndDeleted() throws Exception {
		String a = TestSupport.newUser("bloga", PASSWORD);
		String b = TestSupport.newUser("blogb", PASSWORD);
		befriend(a, b);
		TestSupport.signIn(a, PASSWORD);
		int aId = Common.USER.getid();
		// Posted while a is signed in, so all thirteen moods belong to a.
		for (int i = 1; i <= 13; i++)
			postMood("动态" + i, 0, 0, 0, new JSONArray(), new JSONArray());
		TestSupport.signIn(b, PASSWORD);
		int bId = Common.USER.getid();
		// b reads page 1 of a's moods and takes the first mood, the same one that heads a's own
		// list.
		int moodId = call(R.string.get_a_friend_blog, aId, 1).getJSONArray("body").getJSONObject(0).getInt("id");
		// This comment is saved with replyUserId 0, unlike a's later reply, whose saved
		// replyUserId is b's id.
		post(R.string.post_add_comment, new JSONObject().put("moodId", moodId).put("replyUserId", 0).put("content", "赞"));

		TestSupport.signIn(a, PASSWORD);
		// The third tab holds the write-mood row, and its views appear only after the click, hence
		// the wait that follows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_lltTab)).getChildAt(2).performClick();
		until(() -> main.findViewById(R.id.fp3_rltWriteBlog) != null);
		click(main, R.id.fp3_rltWriteBlog);
		// Built from the intent MainActivity asked to start, because started activities are not
		// launched automatically.
		MyBlog blog = Robolectric.buildActivity(MyBlog.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) blog.findViewById(R.id.myBlog_lv);
		// The first page holds twelve of the thirteen moods, and the footer loads the rest.
		until(() -> count(list) == 12);
		footer(list).performClick();
		until(() -> count(list) == 13);

		// Clearing the toasts means toast() can only match the one that this click produces.
		ShadowToast.reset();
		row(list, 0).findViewById(R.id.itemBlogList_lltLike).performClick();
		until(() -> "点钻成功".equals(toast()));
		// The like was a's own, so the first saved like carries a's id.
		assertEquals(aId, firstMood().getJSONArray("likes").getJSONObject(0).getInt("userId"));

		ShadowToast.reset();
		// Clicking the row's comment area targets this mood, so the text sent next becomes a
		// comment on it.
		row(list, 0).findViewById(R.id.itemBlogList_lltComment).performClick();
		type(blog, R.id.myBlog_etContent, "谢谢大家");
		click(blog, R.id.myBlog_btnSend);
		until(() -> "评论成功".equals(toast()));
		// After sending, the test waits until the list holds twelve rows again before reading row
		// 0's nested comment list.
		until(() -> count(list) == 12);
		ShadowToast.reset();
		ListView comments = (ListView) row(list, 0).findViewById(R.id.itemBlogList_lvComment);
		// Comment row 0 is b's comment. Clicking it makes the next send a reply to b, which is why
		// the third saved comment carries replyUserId bId.
		row(comments, 0).findViewById(R.id.itemBlogCommentList_lltComment).performClick();
		type(blog, R.id.myBlog_etContent, "你也好");
		click(blog, R.id.myBlog_btnSend);
		until(() -> "评论成功".equals(toast()));
		until(() -> count(list) == 12);
		JSONArray saved = firstMood().getJSONArray("comments");
		// The three saved comments are b's comment, a's comment and a's reply to b.
		assertEquals(3, saved.length());
		assertEquals(bId, saved.getJSONObject(2).getInt("replyUserId"));

		// Deleting asks for confirmation through NotVIP. Its submit sets a result code that is
		// handed back to MyBlog, which then removes the mood.
		row(list, 0).findViewById(R.id.itemBlogList_tvDel).performClick();
		Intent confirm = shadowOf(blog).getNextStartedActivity();
		Activity notVip = Robolectric.buildActivity(NotVIP.class, confirm).setup().get();
		click(notVip, R.id.notVIP_btnSubmit);
		shadowOf(blog).receiveResult(confirm, shadowOf(notVip).getResultCode(), null);
		// Twelve rows remain after the delete, with "动态12" now first.
		until(() -> count(list) == 12 && "动态12".equals(text(row(list, 0), R.id.itemBlogList_tvContent)));

		TestSupport.signIn(b, PASSWORD);
		// Another user's moods open by passing that user's id in the "UserId" extra.
		Intent hers = new Intent(RuntimeEnvironment.getApplication(), MyBlog.class).putExtra("UserId", aId);
		MyBlog other = Robolectric.buildActivity(MyBlog.class, hers).setup().get();
		ListView otherList = (ListView) other.findViewById(R.id.myBlog_lv);
		until(() -> count(otherList) == 12);
		assertEquals("动态12", text(row(otherList, 0), R.id.itemBlogList_tvContent));

		// A mood deleted meanwhile: the server refuses the like and the comment, and the dialog closes.
		TestSupport.signIn(a, PASSWORD);
		// The mood is deleted directly on the server, so b's open list still shows it. The like
		// and comment that follow therefore target a mood that no longer exists.
		call(R.string.get_del_my_blog, firstMood().getInt("id"));
		TestSupport.signIn(b, PASSWORD);
		ShadowToast.reset();
		row(otherList, 0).findViewById(R.id.itemBlogList_lltLike).performClick();
		until(() -> "点钻失败".equals(toast()));
		// Even on a refusal, the dialog shown during the request must close.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		row(otherList, 0).findViewById(R.id.itemBlogList_lltComment).performClick();
		type(other, R.id.myBlog_etContent, "还在吗");
		click(other, R.id.myBlog_btnSend);
		until(() -> "评论失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * b is chosen as the only viewer and c, also a friend, is left out. The final calls check that
	 * b sees the mood in both the friend feed and the nearby feed, and that c sees nothing.
	 */
	@Test
	public void writeAMoodWithPhotosAPlaceAndAnAudience() throws Exception {
		String a = TestSupport.newUser("writea", PASSWORD);
		String b = TestSupport.newUser("writeb", PASSWORD);
		String c = TestSupport.newUser("writec", PASSWORD);
		befriend(a, b);
		befriend(a, c);
		TestSupport.signIn(a, PASSWORD);
		Gps.on();
		File picture = File.createTempFile("mood", ".png");
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.main_lltTab)).getChildAt(2).performClick();
		until(() -> main.findViewById(R.id.fp3_rltWriteBlog) != null);
		click(main, R.id.fp3_rltWriteBlog);
		MyBlog blog = Robolectric.buildActivity(MyBlog.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(blog, R.id.titleBarRightImg_ivRight);
		Intent writeIntent = shadowOf(blog).getNextStartedActivity();
		WriteBlog write = Robolectric.buildActivity(WriteBlog.class, writeIntent).setup().get();
		type(write, R.id.writeBlog_etContent, "西湖边散步");
		// For each photo slot, SettingPhoto's locate option is chosen and its result returned.
		// WriteBlog then starts a picker, which receives the gallery URI. The wait for the dialog
		// to close keeps the second slot from starting while the first photo is still loading.
		for (int slot : new int[] {R.id.writeBlog_ivImg1, R.id.writeBlog_ivImg2}) {
			click(write, slot);
			Intent settingIntent = shadowOf(write).getNextStartedActivity();
			Activity setting = Robolectric.buildActivity(SettingPhoto.class, settingIntent).setup().get();
			click(setting, R.id.settingPhoto_tvLocate);
			shadowOf(write).receiveResult(settingIntent, shadowOf(setting).getResultCode(), null);
			Intent pick = shadowOf(write).getNextStartedActivity();
			shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
		}

		click(write, R.id.writeBlog_rltSelectAddress);
		Intent placeIntent = shadowOf(write).getNextStartedActivity();
		// The located coordinates are copied into MainActivity's static fields before
		// GaoDePoiSearch is built. They are reused later as the position for the nearby-mood
		// query.
		Gps.fix(30.2589, 120.1515, () -> Gps.located != null);
		MainActivity.myLatitude = Gps.located.getLatitude();
		MainActivity.myLongitude = Gps.located.getLongitude();
		MainActivity.myCityCode = Gps.located.getCityCode();
		GaoDePoiSearch places = Robolectric.buildActivity(GaoDePoiSearch.class, placeIntent).setup().get();
		ListView found = (ListView) places.findViewById(R.id.gaoDePoiSearch_lv);
		until(() -> count(found) > 0);
		// The first place's name is kept so it can be compared with the address WriteBlog shows
		// once the search result is handed back.
		String place = text(row(found, 0), R.id.itemAddressList_tvName);
		row(found, 0).findViewById(R.id.itemAddressList_lltItem).performClick();
		shadowOf(write).receiveResult(placeIntent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals(place, ((TextView) write.findViewById(R.id.writeBlog_tvAddress)).getText().toString());

		click(write, R.id.writeBlog_rltWhoCanSee);
		Intent whoIntent = shadowOf(write).getNextStartedActivity();
		WhoCanSee who = Robolectric.buildActivity(WhoCanSee.class, whoIntent).setup().get();
		click(who, R.id.whoCanSee_rltWhite);
		Intent selectIntent = shadowOf(who).getNextStartedActivity();
		SelectFriend select = Robolectric.buildActivity(SelectFriend.class, selectIntent).setup().get();
		ListView friends = (ListView) select.findViewById(R.id.selectFriend_lv);
		// The friend list must load both friends, b and c, before b is picked by user name.
		until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++)
			if (b.equals(text(row(friends, i), R.id.itemSelectFriendList_tvUserName)))
				row(friends, i).findViewById(R.id.itemSelectFriendList_rltItem).performClick();
		click(select, R.id.titleBarTwoBtn_btnRight);
		shadowOf(who).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// A second SelectFriend is opened and confirmed at once to check that it starts with an
		// empty "UserIds" list. Its result is never fed back to WhoCanSee, so the choice of b
		// stands.
		click(who, R.id.whoCanSee_rltWhite);
		SelectFriend again = Robolectric.buildActivity(SelectFriend.class, shadowOf(who).getNextStartedActivity()).setup().get();
		click(again, R.id.titleBarTwoBtn_btnRight);
		assertEquals("opened again, nobody is chosen yet", 0, ((List<?>) shadowOf(again).getResultIntent().getSerializableExtra("UserIds")).size());
		click(who, R.id.titleBarTwoBtn_btnRight);
		shadowOf(write).receiveResult(whoIntent, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
		assertEquals("部分可见", ((TextView) write.findViewById(R.id.writeBlog_tvPermissionType)).getText().toString());

		// Publishing finishes WriteBlog. Handing its result to MyBlog makes the list reload with
		// the one new mood.
		click(write, R.id.titleBarTwoBtn_btnRight);
		until(() -> write.isFinishing());
		assertEquals("发布成功", toast());
		shadowOf(blog).receiveResult(writeIntent, shadowOf(write).getResultCode(), null);
		ListView mine = (ListView) blog.findViewById(R.id.myBlog_lv);
		until(() -> count(mine) == 1);
		assertEquals("西湖边散步", text(row(mine, 0), R.id.itemBlogList_tvContent));
		JSONObject mood = call(R.string.get_my_blog, 1).getJSONArray("body").getJSONObject(0);
		// Both slots' photos were saved with the mood.
		assertEquals(2, mood.getJSONArray("photos").length());

		TestSupport.signIn(b, PASSWORD);
		assertEquals("西湖边散步", call(R.string.get_friend_blog, 1).getJSONArray("body").getJSONObject(0).getString("content"));
		// The nearby query uses the same coordinates the mood was written at.
		assertTrue(call(R.string.get_near_blog, 1, MainActivity.myLatitude, MainActivity.myLongitude).toString().contains("西湖边散步"));
		TestSupport.signIn(c, PASSWORD);
		// c is a's friend but was not chosen, so c's friend feed is empty.
		assertEquals(0, call(R.string.get_friend_blog, 1).getJSONArray("body").length());
	}

	/**
	 * Returns the first mood on page 1 for whoever is signed in. The first test calls it only
	 * while a is signed in, so it is a's newest mood.
	 */
	private static JSONObject firstMood() throws Exception {
		return call(R.string.get_my_blog, 1).getJSONArray("body").getJSONObject(0);
	}

	/** The phone's gallery: every picture it is asked for is the one file. */
	public static class Gallery extends TestSupport.ReadOnlyProvider {
		/**
		 * Static, so a test sets it before any query reaches the provider. ProfileTest sets it as
		 * well.
		 */
		static String path;

		/**
		 * Ignores the URI, selection and order, and returns a single row holding path under the
		 * projection the caller asked for. The row has exactly one value, so the projection must
		 * name exactly one column, or MatrixCursor rejects the row.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		/**
		 * Every URI is reported as a PNG image.
		 */
		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}
}
