/*
 * Robolectric tests that drive the account screens through their views, with Support.server() run
 * before each test. Each test types into fields, clicks, and idles the main looper. It then checks
 * toasts, dialogs, the next started activity, and what ended up in shared preferences, the local
 * database or on the server. Background work is awaited with Support.until. Support.holdServer
 * returns a release Runnable; until it runs, a screen shows no answer, as the checks before each
 * release show. Tests needing a stored session get one through login().
 */
package com.renlavex.babyworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.babyworks.base.Front;
import com.renlavex.babyworks.base.Register;
import com.renlavex.babyworks.base.User;
import com.renlavex.babyworks.ui.infocenter.InfoUserActivity;
import com.renlavex.babyworks.ui.infocenter.InfocenterActivity;
import com.renlavex.babyworks.ui.login.LoginActivity;
import com.renlavex.babyworks.ui.login.MainActivity;
import com.renlavex.babyworks.ui.login.RegisterActivity;
import com.renlavex.babyworks.ui.login.WhatsNewsActivity;
import com.renlavex.babyworks.ui.waterfall.WaterfallActivity;
import com.renlavex.newapi.base.dao.TidDaoImpl;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accounts through the screens: start, log in, register, settings, log out, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final Context ctx = Support.ctx();

	@Before
	public void server() {
		Support.server();
	}

	/** A new account stored as a login through the screens stores it (User.saveToSp). */
	private User login() {
		User u = Support.login();
		// The user is stored in shared preferences through a freshly set-up MainActivity, where
		// the screens later read the session.
		u.saveToSp(Robolectric.setupActivity(MainActivity.class));
		return u;
	}

	private static <T extends Activity> T start(Class<T> cls) {
		// An empty Intent keeps getIntent() non-null for screens that read extras, and setup()
		// carries the activity through create, start and resume.
		return Robolectric.buildActivity(cls, new Intent()).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs what the click posted, such as dialogs and toasts, before
		// the test looks; work on other threads still needs Support.until.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// Each call consumes one started intent, so a second call gives the following one or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> cls, boolean isRegister, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails rather than
		// passing by chance.
		assertEquals(isRegister, i.getBooleanExtra("isRegister", !isRegister));
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startButtonStoresFlagAndMainScreenLeadsOn() {
		WhatsNewsActivity news = start(WhatsNewsActivity.class);
		click(news, R.id.btn_whats_new_start);
		assertFalse(ctx.getSharedPreferences("env", 0).getBoolean("needShowWhatsNewsV1", true));
		assertEquals(MainActivity.class.getName(), next(news).getComponent().getClassName());
		assertTrue(news.isFinishing());
		// After a login the same start button skips MainActivity and opens the works with
		// isRegister false.
		login();
		news = start(WhatsNewsActivity.class);
		click(news, R.id.btn_whats_new_start);
		assertOpens(WaterfallActivity.class, false, next(news));

		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_login);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		// Browsing without an account opens the works with isRegister true.
		click(main, R.id.ll_casually_stroll);
		assertOpens(WaterfallActivity.class, true, next(main));
	}

	/** pom.xml runs this again alone in a new JVM: there the login's worker thread first loads CommonType. */
	@Test
	public void loginOpensWorksAndStoresUserAndFavourites() throws Exception {
		User u = Support.login();
		Support.publish("1", "收藏的画");
		String tid = Front.getFront(ctx, 0, 0).get(0).getTid();
		assertTrue(com.renlavex.babyworks.base.Thread.markAsFavor(ctx, tid));
		// The favourite is marked on the server and the stored session is then cleared, so the
		// login below has to fetch the favourite back into TidDaoImpl.
		ctx.getSharedPreferences("USER", 0).edit().clear().commit();

		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.et_name, u.getEmail());
		type(a, R.id.et_password, "pw");
		// The check waits for the server off the main thread: nothing has answered yet.
		Runnable release = Support.holdServer();
		click(a, R.id.rl_login);
		// No toast yet shows the click returned without waiting for the held server.
		assertNull(ShadowToast.getTextOfLatestToast());
		release.run();
		Support.until(() -> "登录成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertOpens(WaterfallActivity.class, false, next(a));
		assertEquals(u.getUid(), User.fromSpGetData(ctx, "STR_UID"));
		assertEquals(u.getEmail(), User.fromSpGetData(ctx, "EMAIL"));
		// Favourites are stored after the success toast, so the test waits until the marked tid
		// appears.
		Support.until(() -> new TidDaoImpl(ctx).find().size() == 1);
		assertEquals(tid, new TidDaoImpl(ctx).find().get(0).getTid());
	}

	@Test
	public void loginRefusesWrongPasswordAndAnswersForgotPasswordAndPartnerApps() throws Exception {
		String email = Support.login().getEmail();
		ctx.getSharedPreferences("USER", 0).edit().clear().commit();
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.et_name, email);
		type(a, R.id.et_password, "wrong");
		click(a, R.id.rl_login);
		// A wrong password shows the failure toast, starts no screen and stores no login.
		Support.until(() -> "登录失败，用户名或者密码有误。".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(a));
		assertFalse(User.isLogin(ctx));

		Runnable release = Support.holdServer();
		click(a, R.id.btn_forget_pd);
		// Forgot-password also answers only after the server, so no dialog exists while the server
		// is held.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		release.run();
		Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("密码重置邮件已发送至 " + email, dialogMessage());
		type(a, R.id.et_name, "nobody@example.com");
		click(a, R.id.btn_forget_pd);
		Support.until(() -> "该邮箱未注册".equals(dialogMessage()));
		type(a, R.id.et_name, "");
		click(a, R.id.btn_forget_pd);
		// With an empty email the dialog appears right after the click, with no wait for the
		// server.
		assertEquals("请先输入邮件地址", dialogMessage());

		int[] ids = { R.id.iv_story, R.id.iv_babyplan, R.id.iv_food, R.id.iv_classroom, R.id.iv_diary };
		String[] pages = { "gushidiantai", "bbpapp", "shipu", "zaojiaoshi", "babyall" };
		// The two arrays pair each partner icon with its page name by index, and each icon opens
		// its page in a browser.
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			Intent page = next(a);
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("http://www.apps-portal.example/tongji/" + pages[i] + "_android.html", page.getDataString());
		}
	}

	@Test
	public void registerStopsOnEachFieldCheckAndTakenEmail() {
		String taken = Support.login().getEmail();
		ctx.getSharedPreferences("USER", 0).edit().clear().commit();
		RegisterActivity a = start(RegisterActivity.class);
		// Rows follow the screen's check order; each row fills the fields before the failing one,
		// so exactly one check fails. The last row passes every field check and fails only on the
		// registered email.
		String[][] cases = { { "", "a", "a", "用户名不能为空" }, { taken, "", "a", "密码不能为空" },
				{ taken, "a", "", "确认密码不能为空" }, { taken, "a", "b", "密码不一致,请重新输入密码" },
				{ taken, "a", "a", "该邮箱已被注册" } };
		for (String[] c : cases) {
			type(a, R.id.et_email, c[0]);
			type(a, R.id.et_pd1, c[1]);
			type(a, R.id.et_pd2, c[2]);
			click(a, R.id.ll_register);
			// The last row's answer comes from the server, so every row waits for its toast rather
			// than reading it at once.
			Support.until(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertNull(next(a));
		assertFalse(User.isLogin(ctx));
	}

	@Test
	public void registerNewEmailLogsInAndCancelCloses() throws Exception {
		String email = Support.email();
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.et_email, email);
		type(a, R.id.et_pd1, "pw");
		type(a, R.id.et_pd2, "pw");
		Runnable release = Support.holdServer();
		click(a, R.id.ll_register);
		// No toast while the server is held shows registration waits for the server before
		// answering.
		assertEquals(0, ShadowToast.shownToastCount());
		release.run();
		Support.until(() -> "登录成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(WaterfallActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(email, User.fromSpGetData(ctx, "EMAIL"));
		// The server also holds the new account: the same email and password are accepted back.
		assertEquals(email, User.getCheckUserInfo(ctx, email, "pw").get(0).getEmail());
		click(a, R.id.ll_cancel);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsShowLoginAndDisclaimerAndLogOutClearsAll() {
		User u = login();
		// A local favourites row makes sure a database exists, so the zero count after log out
		// proves the databases were deleted.
		new TidDaoImpl(ctx).insert(new com.renlavex.babyworks.base.Tid("7"));
		InfocenterActivity a = start(InfocenterActivity.class);
		assertEquals("新用户", text(a, R.id.tv_name));
		assertEquals(u.getEmail(), text(a, R.id.tv_email));
		click(a, R.id.rl_disclaimer);
		assertEquals(ctx.getString(R.string.disclaimer_content), dialogMessage());

		click(a, R.id.rl_canceled);
		// Only the dialog's positive button logs out; the looper is then idled so the click's work
		// runs before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertFalse(User.isLogin(ctx));
		assertEquals(0, ctx.databaseList().length);
		// The old session is gone: a call that needs it is refused.
		assertNull(com.renlavex.babyworks.base.Thread.getCollectionTid(ctx, 1, 5));
	}

	/** Waits for the area wheels, which a background thread fills from area.plist. */
	private static InfoUserActivity profile() {
		InfoUserActivity a = start(InfoUserActivity.class);
		click(a, R.id.btn_city);
		WheelView w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_wheel_province);
		// The province wheel has no adapter until the background load finishes.
		Support.until(() -> w.getViewAdapter() != null);
		return a;
	}

	@Test
	public void profileAreaWheelsAndSaveUpdateServerAndLogin() {
		User u = login();
		InfoUserActivity a = profile();
		android.view.View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView province = pop.findViewById(R.id.my_wheel_province);
		assertEquals("北京市", province.getViewAdapter().getItemText(0));
		((WheelView) pop.findViewById(R.id.my_wheel_city)).setCurrentItem(1);
		// Each wheel change rewrites the button text at once as province, city and district joined
		// by spaces.
		assertEquals("北京市 密云县", text(a, R.id.btn_city));
		province.setCurrentItem(2);
		assertEquals("广东省 广州市 越秀区", text(a, R.id.btn_city));
		((WheelView) pop.findViewById(R.id.my_wheel_district)).setCurrentItem(2);
		assertEquals("广东省 广州市 天河区", text(a, R.id.btn_city));
		click(a, R.id.btn_city);

		type(a, R.id.et_name, "");
		click(a, R.id.btn_save);
		// An empty nickname stops the save with a toast before anything finishes.
		assertEquals("用户昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_name, "小明");
		type(a, R.id.et_kongjian_name, "小明的家");
		type(a, R.id.et_mobile, "13800000000");
		click(a, R.id.btn_save);
		Support.until(a::isFinishing);
		assertEquals("更新用户信息成功", ShadowToast.getTextOfLatestToast());
		User s = User.getCheckUserInfo(ctx, u.getEmail(), "pw").get(0);
		// The server's record and the locally stored User must show the same four values after
		// saving.
		assertEquals("小明 小明的家 13800000000 440106",
				s.getUsername() + " " + s.getFamliyname() + " " + s.getMobile() + " " + s.getHome());
		User l = new User(ctx);
		assertEquals("小明 小明的家 13800000000 440106",
				l.getUsername() + " " + l.getFamliyname() + " " + l.getMobile() + " " + l.getHome());
	}

	@Test
	public void pickedAvatarIsUploadedAndBecomesUserIcon() {
		User u = login();
		InfoUserActivity a = profile();
		// The camera gets a file in the photo folder, which must exist. Android 11+ hands an old
		// app's camera file Uri to the media provider, which is not here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.getApplicationInfo().targetSdkVersion = 30;
		click(a, R.id.iv_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The target SDK is raised only around the camera choice and set back to 10 right after
		// it.
		a.getApplicationInfo().targetSdkVersion = 10;
		Uri photo = next(a).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output file must sit in a folder that already exists when the camera
		// starts.
		assertTrue(new java.io.File(photo.getPath()).getParentFile().isDirectory());
		click(a, R.id.iv_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = next(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A gallery result with a content Uri goes straight to the crop, which keeps that same
		// Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = next(a);
		assertEquals("content://media/7", crop.getDataString());
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The crop returns a small bitmap in "data", which the screen saves to a file and uploads
		// when the profile is saved.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		type(a, R.id.et_kongjian_name, "空间");
		click(a, R.id.btn_save);
		Support.until(a::isFinishing);
		String icon = User.getCheckUserInfo(ctx, u.getEmail(), "pw").get(0).getIcon();
		// The uploaded avatar is named after the user's uid on the server, and AVATAR_URL locally
		// points to a non-empty file.
		assertTrue(icon, icon.contains("attachment/avatar-" + u.getUid()));
		assertTrue(new java.io.File(User.fromSpGetData(ctx, "AVATAR_URL")).length() > 0);
	}

	@Test
	public void thirdPartyRegisterAnswersAccountOfPlatformId() {
		String first = Register.sinaThird_partyRegister(ctx, "sina", "9001", "微博用户");
		// The same platform id always gives the same uid and a different id gives a different one,
		// while an empty id returns an error text instead of JSON.
		assertTrue(first, first.matches("\\{\"uid\":\"[0-9]+\"\\}"));
		assertEquals(first, Register.sinaThird_partyRegister(ctx, "sina", "9001", "微博用户"));
		assertNotEquals(first, Register.sinaThird_partyRegister(ctx, "sina", "9002", "微博用户"));
		assertEquals("第三方账号信息不完整", Register.sinaThird_partyRegister(ctx, "sina", "", "微博用户"));
	}
}
