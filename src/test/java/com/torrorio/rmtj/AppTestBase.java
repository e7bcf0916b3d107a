package com.torrorio.rmtj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.rmtj.activity.Login;
import com.torrorio.rmtj.activity.home.Main;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stub server, started in-process as the app's start does, with
 * Consts.URL pointing at it; helpers drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Consts.URL = server.baseUrl();
		Consts.SESSIONID = "";
		Consts.userjson = "";
		Consts.user = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run (its clock moving on) until cond holds, for 15 s at most. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Lets queued work and answers of the server arrive for a while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in through the login screen and returns the screen it opened. */
	public static Intent login(String user, String pwd) {
		Login login = launch(Login.class, null);
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_bt_image).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in as the seed's first user and opens the main menu. */
	public static Main mainMenu() {
		Intent toMain = login("zhangsan", "123456");
		return launch(Main.class, toMain);
	}

	/** Opens a screen the way the main menu does, returning the intent it started. */
	public static Intent fromMenu(int entry) {
		Main main = mainMenu();
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the latest message dialog (layout case_doc_select_sign_alert). */
	public static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView abt = d == null ? null : (TextView) d.findViewById(R.id.abt);
		return abt == null ? null : abt.getText().toString();
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it. */
	public static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The list's "more" footer, when it is offered. */
	public static View moreFooter(XListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
		return footer.getVisibility() == View.VISIBLE ? footer : null;
	}

	/** Does step while no server answers, until failed holds; then the app reaches the server again. */
	public void offline(Runnable step, BooleanSupplier failed) {
		Consts.URL = "http://localhost:1/rmtj/";
		step.run();
		waitUntil(failed);
		Consts.URL = server.baseUrl();
	}

	/** Taps "more" while no server answers: the footer must offer more again. */
	public void moreOffline(XListView list) {
		View footer = moreFooter(list);
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		offline(footer::performClick, () -> "查看更多".equals(hint.getText().toString()));
	}

	/** Pulls to refresh while no server answers: the header must let go. */
	public void refreshOffline(XListView list) {
		TextView hint = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_hint_textview);
		offline(() -> pullDown(list), () -> "下拉刷新".equals(hint.getText().toString()));
	}

	/** Taps a data row (position 1 is the first row; 0 is the pull-to-refresh header). */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Hands the result the callee set back to the caller that started it. */
	public static void returnResult(Activity caller, Intent started, Activity callee) {
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	public static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
