/*
 * Drives login, the main menu, exit, password change and feedback through Robolectric against the
 * stub server that AppTestBase starts for each test. Each test opens screens with the base class
 * helpers and waits on the main looper until a started activity, a toast or a finishing screen
 * shows the server's answer was handled. It then checks what the app kept: the session row in
 * sys_params, the remembered login fields, the menu badges and the intents the menu starts. Tests
 * that need the server to fail point Consts.URL elsewhere through offline and back again.
 */
package com.torrorio.rmtj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrorio.rmtj.AppTestBase;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.addcase.AddCase;
import com.torrorio.rmtj.activity.home.BadgeView;
import com.torrorio.rmtj.activity.home.Main;
import com.torrorio.rmtj.activity.home.Mmxg;
import com.torrorio.rmtj.activity.llcase.CaseUserDxajList;
import com.torrorio.rmtj.activity.llcase.CaseUserXxList;
import com.torrorio.rmtj.activity.llcase.UserBackActivity;
import com.torrorio.rmtj.activity.mdjfyfpc.Addcase;
import com.torrorio.rmtj.activity.mdjfyfpc.JfpcList;
import com.torrorio.rmtj.activity.usercase.CaseUserDwList;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.util.DatabaseHelper;
import com.torrorio.rmtj.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** Login, the main menu, password change and feedback. */
public class LoginMenuTest extends AppTestBase {

	/**
	 * Login finishes itself after starting Main, so isFinishing marks that the server's answer has
	 * been handled.
	 */
	@Test
	public void loginKeepsSessionAndRemembersUser() {
		Login login = launch(Login.class, null);
		type(login, R.id.login_user, "zhangsan");
		type(login, R.id.login_pwd, "123456");
		((CheckBox) login.findViewById(R.id.login_remember)).setChecked(true);
		click(login, R.id.login_bt_image);
		waitUntil(() -> login.isFinishing());

		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("张三", Consts.user.get("user_name"));
		// The session id must also be stored in the local sys_params table under the key
		// sessionId, equal to Consts.SESSIONID.
		Cursor c = new DatabaseHelper(login).getReadableDatabase()
				.rawQuery("select value from sys_params where key = ?", new String[] { "sessionId" });
		assertTrue(c.moveToFirst());
		assertEquals(Consts.SESSIONID, c.getString(0));
		c.close();

		// A fresh Login screen reads back the remembered user, password and ticked box.
		Login again = launch(Login.class, null);
		assertEquals("zhangsan", text(again, R.id.login_user));
		assertEquals("123456", text(again, R.id.login_pwd));
		assertTrue(((CheckBox) again.findViewById(R.id.login_remember)).isChecked());

		// logging in without the box clears what was kept
		((CheckBox) again.findViewById(R.id.login_remember)).setChecked(false);
		click(again, R.id.login_bt_image);
		waitUntil(() -> again.isFinishing());
		// After a login with the box unticked, the next Login screen shows an empty user field.
		assertEquals("", text(launch(Login.class, null), R.id.login_user));
	}

	@Test
	public void loginRefusals() {
		Login login = launch(Login.class, null);
		type(login, R.id.login_user, "zhangsan");
		click(login, R.id.login_bt_image);
		// Without a password nothing is sent: no screen starts and no toast appears. settle is
		// used here because a wait for either would time out.
		settle();
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());

		type(login, R.id.login_pwd, "wrong");
		click(login, R.id.login_bt_image);
		waitUntil(() -> toast() != null);
		assertEquals("用户名或密码错误", toast());

		// With the stub reporting version 9.0, even correct credentials end in the upgrade toast
		// and no screen is started.
		server.setAppVersion("9.0");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login_bt_image);
		waitUntil(() -> "请升级系统".equals(toast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void mainMenuTitleBadgesAndEntries() {
		Main main = mainMenu();
		// Badges arrive asynchronously, so the test waits until both have been added next to their
		// buttons.
		waitUntil(() -> badges(main.findViewById(R.id.main_04)) != null && badges(main.findViewById(R.id.main_08)) != null);
		// dept "城关镇新华街道人民调解委员会" and "张三" make 17 characters: cut to 16
		assertEquals("城关镇新华街道人民调解委员会 张...", text(main, R.id.main_bt));
		assertEquals("16", badges(main.findViewById(R.id.main_04)).getText().toString());
		assertEquals("16", badges(main.findViewById(R.id.main_08)).getText().toString());
		// the update check also fetched the user's signature
		assertTrue(new File(FileUtil.getSaveFilePath(main, "sign"), "u1.bmp").length() > 0);

		// Each row holds a button id, the expected screen class and the expected subtitle extra. A
		// null means the intent carries no subtitle, because getStringExtra returns null for an
		// absent extra.
		Object[][] entries = {
				{ R.id.main_04, AddCase.class, "案件登记" }, { R.id.main_08, CaseUserDwList.class, "案件办理" },
				{ R.id.main_06, CaseUserXxList.class, "法律法规" }, { R.id.main_03, CaseUserXxList.class, "信息动态" },
				{ R.id.main_02, CaseUserDxajList.class, "典型案件" }, { R.id.main_05, UserBackActivity.class, "意见或建议" },
				{ R.id.main_mm, Mmxg.class, "修改密码" }, { R.id.main_11, Addcase.class, null },
				{ R.id.main_12, JfpcList.class, null } };
		for (Object[] e : entries) {
			click(main, (Integer) e[0]);
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent only.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
			assertEquals(e[2], intent.getStringExtra("subtitle"));
		}
	}

	/**
	 * Finds the BadgeView among the siblings of a button, since a badge sits in the button's
	 * parent. It returns null while none has been added.
	 */
	private static TextView badges(View target) {
		ViewGroup frame = (ViewGroup) target.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return (TextView) frame.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void backTwiceClearsFilesAndSession() throws Exception {
		Main main = mainMenu();
		File saved = new File(FileUtil.getSaveFilePath(main, "apk"), "x.txt");
		assertTrue(saved.createNewFile());
		// Installs a SecurityManager whose checkExit throws, so the app's exit call cannot stop
		// the test JVM. checkPermission is emptied so every other check passes, and the finally
		// restores the previous manager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit is not for tests");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The first back press only warns; the saved file is still there.
			assertEquals("再按一次退出程序", toast());
			assertTrue(saved.exists());
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The second back press deletes the saved files and clears the user and the session.
			assertFalse(saved.exists());
			assertNull(Consts.user);
			assertEquals("", Consts.SESSIONID);
			// Keeps the throwing SecurityManager installed for 900 ms more before the finally
			// restores it.
			Thread.sleep(900);
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void passwordChange() {
		Mmxg mmxg = launch(Mmxg.class, fromMenu(R.id.main_mm));
		assertEquals("修改密码", text(mmxg, R.id.common_title_text));
		// The checks run field by field: an empty new password first, then a wrong old password,
		// then two new passwords that differ.
		type(mmxg, R.id.mmxg_apply_f1, "123456");
		click(mmxg, R.id.mail_queding);
		assertEquals("新密码不能为空!", toast());
		type(mmxg, R.id.mmxg_apply_f1, "nope");
		type(mmxg, R.id.mmxg_apply_f2, "abc789");
		click(mmxg, R.id.mail_queding);
		assertEquals("原密码输入不正确!", toast());
		type(mmxg, R.id.mmxg_apply_f1, "123456");
		type(mmxg, R.id.mmxg_apply_f3, "abc788");
		click(mmxg, R.id.mail_queding);
		assertEquals("两次密码输入不一致!", toast());

		type(mmxg, R.id.mmxg_apply_f3, "abc789");
		// With no server answering, the save reports 网络异常, and its progress dialog must be closed
		// afterwards.
		offline(() -> click(mmxg, R.id.mail_queding), () -> "网络异常".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The same form, retried against the stub, saves and closes.
		click(mmxg, R.id.mail_queding);
		waitUntil(() -> mmxg.isFinishing());
		assertEquals("保存成功!", toast());

		// The new password logs in. The old one is refused, so login returns null because no
		// screen was started.
		assertEquals(Main.class.getName(), login("zhangsan", "abc789").getComponent().getClassName());
		assertNull(login("zhangsan", "123456"));
		assertEquals("用户名或密码错误", toast());
	}

	@Test
	public void feedback() {
		Intent intent = fromMenu(R.id.main_05);
		UserBackActivity back = launch(UserBackActivity.class, intent);
		assertEquals("意见或建议", text(back, R.id.common_title_text));
		// Content of spaces only gives 提交失败~, and the screen stays open.
		type(back, R.id.feedback_content, "   ");
		click(back, R.id.feedback_submit);
		waitUntil(() -> toast() != null);
		assertEquals("提交失败~", toast());
		assertFalse(back.isFinishing());

		type(back, R.id.feedback_content, "希望增加案件统计");
		click(back, R.id.feedback_submit);
		waitUntil(() -> back.isFinishing());
		assertEquals("提交成功!", toast());
	}
}
