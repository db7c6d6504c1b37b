/*
 * Robolectric tests of the social screens, run against the app's real requests with several users
 * created per test. Setup goes through the API helpers here (befriend, postMood, and call and post
 * as the signed-in user). TestSupport.signIn switches which user those requests act as. The
 * screens are then driven as one of the users and checked both on screen and by fresh API reads.
 * Rows are inspected by building them straight from each list's adapter, with RefreshListView's
 * header and footer unwrapped. Contacts serves a fixed phone list for the contact-matching search.
 */
package com.welvitor.grabredenvelope;

import static com.welvitor.grabredenvelope.TestSupport.call;
import static com.welvitor.grabredenvelope.TestSupport.click;
import static com.welvitor.grabredenvelope.TestSupport.post;
import static com.welvitor.grabredenvelope.TestSupport.toast;
import static com.welvitor.grabredenvelope.TestSupport.type;
import static com.welvitor.grabredenvelope.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.grabredenvelope.activity.AddFriendDialog;
import com.welvitor.grabredenvelope.activity.FriendParentList;
import com.welvitor.grabredenvelope.activity.MainActivity;
import com.welvitor.grabredenvelope.activity.ScreenUsers;
import com.welvitor.grabredenvelope.activity.SearchFriend;
import com.welvitor.grabredenvelope.activity.SettingFriend;
import com.welvitor.grabredenvelope.activity.SettingRemark;
import com.welvitor.grabredenvelope.activity.UserDetailedInfo;
import com.welvitor.grabredenvelope.activity.UserInfo;
import com.welvitor.grabredenvelope.adapter.NearBlogListAdapter;
import com.welvitor.grabredenvelope.adapter.NearPeopleListAdapter;
import com.welvitor.grabredenvelope.common.Common;
import com.welvitor.grabredenvelope.common.ReqBakColation;
import com.welvitor.grabredenvelope.service.HttpImgLoad;
import com.welvitor.grabredenvelope.util.ApiUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends and their moods: the feed, friend lists, nearby, adding a friend, profiles and friend settings. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Every user these tests create shares this password, so befriend can sign either side in.
	 */
	static final String PASSWORD = "secret7";
	/**
	 * row only adds to this list and nothing here clears it, so rows stay referenced for as long
	 * as the class is loaded.
	 */
	private static final List<View> ROWS = new ArrayList<>();

	@Test
	public void friendsFeedPagesLikesCommentsAndReplies() throws Exception {
		String a = TestSupport.newUser("feeda", PASSWORD);
		String b = TestSupport.newUser("feedb", PASSWORD);
		befriend(a, b);
		TestSupport.signIn(a, PASSWORD);
		// Thirteen moods are posted, one more than the first page shows, so paging has something
		// to fetch.
		for (int i = 1; i <= 13; i++)
			postMood("心情" + i, 0, 0, 0, new JSONArray(), new JSONArray());
		// The first mood of a's own list. The "沙发" comment posted on it later shows as the first
		// comment on the top row of b's feed.
		int moodId = call(R.string.get_my_blog, 1).getJSONArray("body").getJSONObject(0).getInt("id");
		post(R.string.post_add_comment, new JSONObject().put("moodId", moodId).put("replyUserId", 0).put("content", "沙发"));
		// a's id is read while a is signed in, for checking the reply target below.
		int aId = Common.USER.getid();

		TestSupport.signIn(b, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = (ListView) main.findViewById(R.id.sec1FriendsBlogFragement_lv);
		// The first page holds 12 of the 13 moods.
		until(() -> count(feed) == 12);
		// Child 0 is the refresh header, whose content starts at zero height.
		assertEquals(0, feed.getChildAt(0).getHeight());
		// Tapping the footer fetches the next page, bringing the total to 13.
		footer(feed).performClick();
		until(() -> count(feed) == 13);
		// The newest mood heads the list.
		assertEquals("心情13", text(row(feed, 0), R.id.itemBlogList_tvContent));

		// The toast is reset so the wait below sees this click's toast, not an earlier one with
		// the same text.
		ShadowToast.reset();
		row(feed, 0).findViewById(R.id.itemBlogList_lltLike).performClick();
		until(() -> "点钻成功".equals(toast()));
		// The same like control toggles: the first tap adds b's like and the second removes it,
		// with the same toast both times.
		assertEquals(1, firstFriendMood().getJSONArray("likes").length());
		ShadowToast.reset();
		row(feed, 0).findViewById(R.id.itemBlogList_lltLike).performClick();
		until(() -> "点钻成功".equals(toast()));
		assertEquals(0, firstFriendMood().getJSONArray("likes").length());

		ShadowToast.reset();
		// Opens the comment input for the top mood; the text is then sent from the fragment's
		// shared input box.
		row(feed, 0).findViewById(R.id.itemBlogList_lltComment).performClick();
		type(main, R.id.sec1FriendsBlogFragement_etContent, "真好");
		click(main, R.id.sec1FriendsBlogFragement_btnSend);
		until(() -> "评论成功".equals(toast()));
		// The feed reloads after the comment, back to one page of 12, and the top mood now shows
		// a's comment and b's.
		until(() -> count(feed) == 12 && firstFriendComments(feed) == 2);

		ShadowToast.reset();
		ListView comments = (ListView) row(feed, 0).findViewById(R.id.itemBlogList_lvComment);
		// Tapping a's comment makes the next send a reply to a.
		row(comments, 0).findViewById(R.id.itemBlogCommentList_lltComment).performClick();
		type(main, R.id.sec1FriendsBlogFragement_etContent, "同意");
		click(main, R.id.sec1FriendsBlogFragement_btnSend);
		until(() -> "评论成功".equals(toast()));
		// The reply is the third comment: a's, then b's, then this one.
		JSONObject reply = firstFriendMood().getJSONArray("comments").getJSONObject(2);
		assertEquals(aId, reply.getInt("replyUserId"));
		assertEquals("同意", reply.getString("content"));

		// A mood its owner deleted meanwhile: the server refuses the like and the comment, and the dialog closes.
		until(() -> count(feed) == 12 && firstFriendComments(feed) == 3);
		TestSupport.signIn(a, PASSWORD);
		// a deletes the mood while b's screen still shows it.
		call(R.string.get_del_my_blog, moodId);
		TestSupport.signIn(b, PASSWORD);
		ShadowToast.reset();
		row(feed, 0).findViewById(R.id.itemBlogList_lltLike).performClick();
		until(() -> "点钻失败".equals(toast()));
		// The loading dialog must be closed after a refusal, just as after a success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		row(feed, 0).findViewById(R.id.itemBlogList_lltComment).performClick();
		type(main, R.id.sec1FriendsBlogFragement_etContent, "还在吗");
		click(main, R.id.sec1FriendsBlogFragement_btnSend);
		until(() -> "评论失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myFriendsDegreesSearchAndRelationChain() throws Exception {
		String a = TestSupport.newUser("chaina", PASSWORD);
		String b = TestSupport.newUser("chainb", PASSWORD);
		String c = TestSupport.newUser("chainc", PASSWORD);
		befriend(a, b);
		// A chain a–b–c: c is a friend of b but not of a.
		befriend(b, c);
		TestSupport.signIn(a, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.fp1_btnMyFriend);
		ListView friends = (ListView) main.findViewById(R.id.sec1MyFriendFragement_lv);
		// a's own friends list shows only b.
		until(() -> count(friends) == 1 && b.equals(text(row(friends, 0), R.id.itemMyFriendList_tvUserName)));

		click(main, R.id.fp1_ivChoice);
		Intent screen = shadowOf(main).getNextStartedActivity();
		Activity users = Robolectric.buildActivity(ScreenUsers.class, screen).setup().get();
		click(users, R.id.screenUsers_tv1);
		// Forwards ScreenUsers' result code and intent to MainActivity as the system would;
		// choosing the first option switches the list to c, reached through b.
		shadowOf(main).receiveResult(screen, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
		until(() -> count(friends) == 1 && c.equals(text(row(friends, 0), R.id.itemMyFriendList_tvUserName)));

		// A 7-character prefix of c's name followed by a space still finds c.
		type(main, R.id.sec1MyFriendFragement_etFind, c.substring(0, 7) + " ");
		click(main, R.id.sec1MyFriendFragement_btnFind);
		until(() -> !ShadowDialog.getLatestDialog().isShowing() && count(friends) == 1 && c.equals(text(row(friends, 0), R.id.itemMyFriendList_tvUserName)));
		// Tapping c's row opens FriendParentList.
		row(friends, 0).findViewById(R.id.itemMyFriendList_rltItem).performClick();
		Intent chainIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendParentList.class.getName(), chainIntent.getComponent().getClassName());
		Activity chain = Robolectric.buildActivity(FriendParentList.class, chainIntent).setup().get();
		ListView parents = (ListView) chain.findViewById(R.id.findParentList_lv);
		// The chain from a to c lists b first, then c.
		until(() -> count(parents) == 2);
		assertEquals(b, text(row(parents, 0), R.id.itemMyFriendList_tvUserName));
		assertEquals(c, text(row(parents, 1), R.id.itemMyFriendList_tvUserName));
	}

	@Test
	public void nearbyPeopleAndMoodsByDistance() throws Exception {
		// A random base point with latitude 45–50 and longitude 2–7.
		double lat = 45 + Math.random() * 5;
		double lng = 2 + Math.random() * 5;
		String near = TestSupport.newUser("nearb", PASSWORD);
		String far = TestSupport.newUser("nearc", PASSWORD);
		// far is set up before near, so the order near-then-far checked below comes from distance,
		// not from posting order. A degree of latitude is about 111 km, so an offset of 0.04 is
		// about 4.4 km and 0.004 about 440 m.
		for (String[] user : new String[][] {{far, "0.04"}, {near, "0.004"}}) {
			TestSupport.signIn(user[0], PASSWORD);
			double offset = Double.parseDouble(user[1]);
			call(R.string.get_submit_xy, lat + offset, lng);
			postMood(user[0] + "的心情", lat + offset, lng, 0, new JSONArray(), new JSONArray());
		}
		// The viewer is a new user with no posts or location of its own.
		TestSupport.signIn(TestSupport.newUser("neara", PASSWORD), PASSWORD);
		Gps.on();
		// A first screen asks for nearby data and is destroyed before any location fix arrives.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		click(left.get(), R.id.fp1_btnNearPeople);
		left.pause().stop().destroy();
		// Counts the dialogs shown so far; only the ones shown after this are checked.
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.fp1_btnNearPeople);
		Gps.fix(lat, lng, () -> count(list(main, NearPeopleListAdapter.class)) >= 2 && count(list(main, NearBlogListAdapter.class)) >= 2);
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
			assertNotSame("a screen left before its fix takes none", left.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
		ListView people = list(main, NearPeopleListAdapter.class);
		// near comes before far in both the people list and the mood list.
		assertEquals(near, text(row(people, 0), R.id.itemNearPeopleList_tvUserName));
		assertEquals(far, text(row(people, 1), R.id.itemNearPeopleList_tvUserName));
		ListView moods = list(main, NearBlogListAdapter.class);
		assertEquals(near + "的心情", text(row(moods, 0), R.id.itemBlogList_tvContent));
		assertEquals(far + "的心情", text(row(moods, 1), R.id.itemBlogList_tvContent));
	}

	@Test
	public void addAFriendFoundInContactsOrBySearch() throws Exception {
		String mobile = TestSupport.uniquePhone();
		TestSupport.fresh();
		// The code is requested first so loggedCode has one to return for the phone registration.
		call(R.string.get_code, mobile);
		post(R.string.post_phone_register, new JSONObject().put("mobile", mobile).put("code", TestSupport.loggedCode(mobile))
				.put("password", PASSWORD).put("inviteCode", "100001"));
		String a = TestSupport.newUser("adda", PASSWORD);
		// The contact stores the number with a +86 prefix, yet the search below must show the bare
		// registered mobile.
		Contacts.numbers = List.of("+86" + mobile);
		// Registers Contacts under the "com.android.contacts" authority, so contacts queries are
		// answered here.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		TestSupport.signIn(a, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.fp1_ivTitleRight);
		Activity search = Robolectric.buildActivity(SearchFriend.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView found = (ListView) search.findViewById(R.id.searchFriend_lv);
		// As it opens, SearchFriend lists the matching contact: the phone user.
		until(() -> count(found) == 1);
		assertEquals(mobile, text(row(found, 0), R.id.itemMyFriendList_tvUserName));

		type(search, R.id.searchFriend_etFind, mobile + " ");
		click(search, R.id.searchFriend_btnFind);
		until(() -> !ShadowDialog.getLatestDialog().isShowing() && count(found) == 1);
		// The found row shows an add button, which opens AddFriendDialog.
		assertEquals(View.VISIBLE, row(found, 0).findViewById(R.id.itemMyFriendList_btnAdd).getVisibility());
		row(found, 0).findViewById(R.id.itemMyFriendList_btnAdd).performClick();
		Intent addIntent = shadowOf(search).getNextStartedActivity();
		assertEquals(AddFriendDialog.class.getName(), addIntent.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddFriendDialog.class, addIntent).setup().get();
		type(add, R.id.addFriendDialog_etContent, "Hi C, it is A");
		click(add, R.id.addFriendDialog_btnSubmit);
		until(() -> add.isFinishing());
		assertEquals("申请成功", toast());

		TestSupport.signIn(mobile, PASSWORD);
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) other.findViewById(R.id.main_lltTab)).getChildAt(1).performClick();
		until(() -> other.findViewById(R.id.fp2_lv) != null && count((ListView) other.findViewById(R.id.fp2_lv)) == 1);
		View request = row((ListView) other.findViewById(R.id.fp2_lv), 0);
		assertEquals(a, text(request, R.id.itemMessageList_tvAddUserName));
		assertEquals("Hi C, it is A", text(request, R.id.itemMessageList_tvAddContent));
		// The phone user sees a's request with its message and an agree button.
		assertEquals(View.VISIBLE, request.findViewById(R.id.itemMessageList_btnAddAgree).getVisibility());
	}

	@Test
	public void aFriendsProfileAlbumAndDetails() throws Exception {
		String a = TestSupport.newUser("infoa", PASSWORD);
		String b = TestSupport.newUser("infob", PASSWORD);
		befriend(a, b);
		TestSupport.signIn(b, PASSWORD);
		File picture = File.createTempFile("album", ".png");
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		// A small temporary file is uploaded twice: once through uploadMy8File, and once through
		// uploadFile, whose "body" gives the path used as the mood's photo.
		HttpImgLoad.uploadMy8File(picture, ReqBakColation.BASE_URL + ApiUtil.formatUrl(RuntimeEnvironment.getApplication(), R.string.post_8_img),
				0, picture.getPath());
		String photo = new JSONObject(HttpImgLoad.uploadFile(picture, ReqBakColation.BASE_URL
				+ ApiUtil.formatUrl(RuntimeEnvironment.getApplication(), R.string.post_upload_photo), 2)).getString("body");
		postMood("有图", 0, 0, 0, new JSONArray(), new JSONArray().put(photo));
		// Sets area ids 1, 1 and 3 for province, city and district; the profile must show them as
		// "北京市 朝阳区".
		post(R.string.post_modify_userInfo, new JSONObject().put("provinceId", 1).put("cityId", 1).put("district", 3));

		TestSupport.signIn(a, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.fp1_btnMyFriend);
		ListView friends = (ListView) main.findViewById(R.id.sec1MyFriendFragement_lv);
		until(() -> count(friends) == 1);
		row(friends, 0).findViewById(R.id.itemMyFriendList_rltItem).performClick();
		Intent infoIntent = shadowOf(main).getNextStartedActivity();
		Activity info = Robolectric.buildActivity(UserInfo.class, infoIntent).setup().get();
		// Waits until the name is shown and the album grid has an adapter.
		until(() -> b.equals(((TextView) info.findViewById(R.id.userInfo_tvUserName)).getText().toString())
				&& ((GridView) info.findViewById(R.id.userInfo_gvPhoto)).getAdapter() != null);
		assertEquals("北京市 朝阳区", ((TextView) info.findViewById(R.id.userInfo_tvArea)).getText().toString());
		GridView grid = (GridView) info.findViewById(R.id.userInfo_gvPhoto);
		// The album holds one picture.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.userInfo_ivPhoto1).getVisibility());
		// Builds the grid's first cell and taps its image, which must open ImagePagerActivity.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemImg8List_ivPhoto).performClick();
		assertTrue(shadowOf(info).getNextStartedActivity().getComponent().getClassName().endsWith("ImagePagerActivity"));

		click(info, R.id.userInfo_tvMore);
		Intent detailIntent = shadowOf(info).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(UserDetailedInfo.class, detailIntent).setup().get();
		// UserDetailedInfo shows b's name in its nickname field.
		assertEquals(b, ((TextView) detail.findViewById(R.id.userDetailedInfo_tvNickName1)).getText().toString());
	}

	@Test
	public void remarkBlacklistAndDeleteFriends() throws Exception {
		String a = TestSupport.newUser("seta", PASSWORD);
		String b = TestSupport.newUser("setb", PASSWORD);
		String c = TestSupport.newUser("setc", PASSWORD);
		befriend(a, b);
		befriend(a, c);
		TestSupport.signIn(c, PASSWORD);
		// Each id is read while its own user is signed in.
		int cId = Common.USER.getid();
		TestSupport.signIn(b, PASSWORD);
		int bId = Common.USER.getid();
		TestSupport.signIn(a, PASSWORD);
		// MainActivity is started only so the static MainActivity.listMyFriend gets filled before
		// the profile screens open.
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> MainActivity.listMyFriend.size() == 2);

		Activity details = details(bId);
		click(details, R.id.userDetailedInfo_rltRemark);
		Intent remarkIntent = shadowOf(details).getNextStartedActivity();
		Activity remark = Robolectric.buildActivity(SettingRemark.class, remarkIntent).setup().get();
		// The remark keeps its inner space, and the server must store it exactly as typed.
		type(remark, R.id.settingRemarking_etRemark, "老同学 小B");
		click(remark, R.id.titleBarTwoBtn_btnRight);
		until(() -> remark.isFinishing());
		// SettingRemark finishes with 214 after saving.
		assertEquals(214, shadowOf(remark).getResultCode());
		assertEquals("老同学 小B", friend(bId).getString("markName"));
		// Opened without extras, SettingRemark closes at once.
		assertTrue(Robolectric.buildActivity(SettingRemark.class).setup().get().isFinishing());

		click(details, R.id.titleBarTwoBtn_btnRight);
		Activity black = Robolectric.buildActivity(SettingFriend.class, shadowOf(details).getNextStartedActivity()).setup().get();
		click(black, R.id.settingFriend_btnPullBlack);
		until(() -> black.isFinishing());
		assertEquals("设置黑名单成功", toast());
		// Blacklisting b removes b from a's friend list.
		assertEquals(null, friend(bId));

		Activity detailsC = details(cId);
		click(detailsC, R.id.titleBarTwoBtn_btnRight);
		Intent settingIntent = shadowOf(detailsC).getNextStartedActivity();
		Activity delete = Robolectric.buildActivity(SettingFriend.class, settingIntent).setup().get();
		click(delete, R.id.settingFriend_btnDelFriend);
		until(() -> delete.isFinishing());
		// Deleting c finishes SettingFriend with 213 and removes c from the list.
		assertEquals(213, shadowOf(delete).getResultCode());
		assertEquals(null, friend(cId));
		Activity removed = Robolectric.buildActivity(UserInfo.class, new Intent(RuntimeEnvironment.getApplication(), UserInfo.class).putExtra("UserId", cId)).setup().get();
		until(removed::isFinishing);
		// Opening the deleted friend's profile now finishes with the parse-failure toast.
		assertEquals("用户信息解析失败", toast());
		// a has no friends left.
		assertFalse(call(R.string.get_my_friend, 1, 0).getJSONArray("body").length() > 0);
	}

	/** UserInfo for a friend, then its "more" to the friend's UserDetailedInfo. */
	private static Activity details(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfo.class).putExtra("UserId", userId);
		Activity info = Robolectric.buildActivity(UserInfo.class, intent).setup().get();
		// A non-empty explain text is what the test waits for before tapping "more".
		until(() -> ((TextView) info.findViewById(R.id.userInfo_tvExplain)).getText().length() > 0);
		click(info, R.id.userInfo_tvMore);
		return Robolectric.buildActivity(UserDetailedInfo.class, shadowOf(info).getNextStartedActivity()).setup().get();
	}

	private static JSONObject friend(int userId) throws Exception {
		// Reads the first page of friends, called with 1 and 0; returns null when userId isn't
		// among them.
		JSONArray friends = call(R.string.get_my_friend, 1, 0).getJSONArray("body");
		for (int i = 0; i < friends.length(); i++)
			if (friends.getJSONObject(i).getInt("userId") == userId)
				return friends.getJSONObject(i);
		return null;
	}

	private static JSONObject firstFriendMood() throws Exception {
		return call(R.string.get_friend_blog, 1).getJSONArray("body").getJSONObject(0);
	}

	private static int firstFriendComments(ListView feed) {
		ListView comments = (ListView) row(feed, 0).findViewById(R.id.itemBlogList_lvComment);
		// A comment list with no adapter yet counts as 0.
		return comments.getAdapter() == null ? 0 : comments.getAdapter().getCount();
	}

	/** Makes two registered users friends as the app does: a request sent, then agreed to in the messages. */
	static void befriend(String a, String b) throws Exception {
		TestSupport.signIn(b, PASSWORD);
		// b's id is read first; then a sends the request while signed in as a.
		int bId = Common.USER.getid();
		TestSupport.signIn(a, PASSWORD);
		int aId = Common.USER.getid();
		call(R.string.get_add_friend, bId, "hi");
		TestSupport.signIn(b, PASSWORD);
		JSONArray messages = call(R.string.get_message, 1).getJSONArray("body");
		for (int i = 0; i < messages.length(); i++)
			if (messages.getJSONObject(i).getInt("userId") == aId && messages.getJSONObject(i).getInt("messageType") == 2)
				call(R.string.get_grap_result_list, messages.getJSONObject(i).getInt("id"), 2);
	}

	/** Posts a mood as the signed-in user, as WriteBlog does. */
	static void postMood(String content, double lat, double lng, int permissionType, JSONArray whiteList, JSONArray photos) throws Exception {
		// The permission object holds the given type, the white list and an empty black list, and
		// is nested under "perMission" in the request body.
		JSONObject permission = new JSONObject().put("permissionType", permissionType).put("whiteList", whiteList).put("blackList", new JSONArray());
		post(R.string.post_submit_blog, new JSONObject().put("content", content).put("perMission", permission).put("lng", lng).put("lat", lat)
				.put("poiName", "").put("photos", photos));
	}

	static int count(ListView list) {
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Unwraps the header/footer wrapper so only data rows count. A missing list, a missing
		// adapter or a list that isn't VISIBLE counts as 0.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter == null || list.getVisibility() != View.VISIBLE ? 0 : adapter.getCount();
	}

	/** A row as the list's adapter makes it; kept, as a list keeps its rows, while the image loader fills it. */
	static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		// With no convertView, the adapter inflates a fresh row that is not attached to the list.
		View row = adapter.getView(position, null, list);
		ROWS.add(row);
		return row;
	}

	/** The "load more" footer of a RefreshListView. */
	static View footer(ListView list) {
		// The wrapper's last position is the footer, since RefreshListView adds the footer after
		// the data rows.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list on the first tab whose rows the given adapter makes. */
	private static ListView list(Activity activity, Class<?> adapter) {
		List<View> found = new ArrayList<>();
		// Both nearby lists are found by the id sec1NearPeople_lv; the one wanted is told apart by
		// the class of its wrapped adapter.
		collect(activity.getWindow().getDecorView(), found);
		for (View view : found) {
			ListAdapter shown = ((ListView) view).getAdapter();
			if (shown instanceof HeaderViewListAdapter && adapter.isInstance(((HeaderViewListAdapter) shown).getWrappedAdapter()))
				return (ListView) view;
		}
		return null;
	}

	private static void collect(View view, List<View> found) {
		// A depth-first walk that collects every view carrying the nearby list's id.
		if (view.getId() == R.id.sec1NearPeople_lv)
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
	}

	/** The phone's contacts, one per number, as the contacts provider serves them. */
	public static class Contacts extends TestSupport.ReadOnlyProvider {
		/**
		 * A test sets this before registering the provider.
		 */
		static List<String> numbers = List.of();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> path = uri.getPathSegments();
			// A single path segment asks for the contacts themselves: one _id row per number,
			// counted from 0. Any longer path takes its second segment as the index, so
			// contacts/1/data returns the second number.
			if (path.size() == 1) {
				MatrixCursor ids = new MatrixCursor(new String[] {"_id"});
				for (int i = 0; i < numbers.size(); i++)
					ids.addRow(new Object[] {i});
				return ids;
			}
			MatrixCursor data = new MatrixCursor(new String[] {"mimetype", "data1", "data2"});
			// Returns a phone data row with the number in data1 and type 2, which ContactsContract
			// defines as mobile.
			data.addRow(new Object[] {"vnd.android.cursor.item/phone_v2", numbers.get(Integer.parseInt(path.get(1))), 2});
			return data;
		}
	}
}
