/*
 * Exercises the case registration form end to end. The form is opened from the menu as a seeded
 * user, each picker is filled, parties are added through the list and party screens, sounds are
 * recorded, and the form is saved until the case and its documents show up in case handling. The
 * private steps at the bottom wrap the screens. form and caseList open a screen and wait for its
 * data. pick, pickItem and groups read and tap the ExpandableListView inside the latest alert.
 * parties and addParty hand results back with returnResult, and record writes the audio file
 * itself. Saves that should be refused go through save, which expects a new dialog with the given
 * message and closes it.
 */
package com.torrorio.rmtj.activity.addcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.rmtj.AppTestBase;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.home.Main;
import com.torrorio.rmtj.activity.usercase.CaseUserDwList;
import com.torrorio.rmtj.activity.usercase.CaseUserZpmlList;
import com.torrorio.rmtj.record.RecordAudioDialogFragment;
import com.torrorio.rmtj.util.FileUtil;
import com.torrorio.rmtj.view.CalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Case registration (案件登记). */
public class CaseRegistrationTest extends AppTestBase {
	/**
	 * The current year, because the form fills in today's year and case numbers are counted per
	 * year.
	 */
	private static final int YEAR = LocalDate.now().getYear();

	@Test
	public void formLoadsAndEveryPickerFills() {
		AddCase add = form("zhangsan", "123456");
		// the seed numbers 新华's cases 1-17 in 2026
		assertEquals(YEAR == 2026 ? "18" : "1", text(add, R.id.add_hs));
		assertEquals(String.valueOf(YEAR), text(add, R.id.add_nh));
		assertEquals("新华调解字第", text(add, R.id.add_dwjc));
		assertEquals("城关镇新华街道人民调解委员会", text(add, R.id.add_tcdw));
		// The registration date defaults to today, in LocalDate's yyyy-MM-dd form.
		assertEquals(LocalDate.now().toString(), text(add, R.id.add_djrq));
		assertEquals(List.of("临江市", "城关区", "新华街道", "新华社区"), places(add));

		// the same upper place keeps the lower ones; another clears them, and they are fetched anew
		pick(add, R.id.add_jffsd, "临江市");
		assertEquals(List.of("临江市", "城关区", "新华街道", "新华社区"), places(add));
		// Clicking a lower level opens a picker that lists the children of the level above it.
		click(add, R.id.add_jffsd2);
		assertEquals(List.of("城关区", "江北区"), groups());
		assertTrue(pick("江北区"));
		assertEquals(List.of("临江市", "江北区", "", ""), places(add));
		click(add, R.id.add_jffsd3);
		assertEquals(List.of("北湖镇", "西山镇"), groups());
		assertTrue(pick("西山镇"));
		click(add, R.id.add_jffsd4);
		assertEquals(List.of("西山村", "石桥村"), groups());
		assertTrue(pick("石桥村"));
		assertEquals(List.of("临江市", "江北区", "西山镇", "石桥村"), places(add));

		// mediators are those of the unit shown
		click(add, R.id.add_tjy1);
		assertEquals(List.of("张三", "李四"), groups());
		assertTrue(pick("李四"));
		assertEquals("李四", text(add, R.id.add_tjy1));

		// a unit without short name is refused; "其他" is no unit, its items are
		click(add, R.id.add_tcdw);
		assertTrue(pick("东城人民调解委员会"));
		// dialogMessage reads the dialog that refused the unit, while the unit field keeps the
		// unit shown before.
		assertEquals("东城人民调解委员会的单位简称未填写，请联系调委会管理员补充组织信息后再登记案件！", dialogMessage());
		assertEquals("城关镇新华街道人民调解委员会", text(add, R.id.add_tcdw));
		click(add, R.id.add_tcdw);
		assertFalse(pick("其他"));
		pickItem("其他", 0);
		assertEquals("西城人民调解委员会", text(add, R.id.add_tcdw));
		assertEquals("西城调解字第", text(add, R.id.add_dwjc));
		// The unit picked from 其他 offers no mediators, so the picker is empty and is closed by
		// hand before the next field.
		click(add, R.id.add_tjy1);
		assertEquals(List.of(), groups());
		latestAlert().dismiss();

		// a kind or result with items is chosen by an item; the flat lists by name
		click(add, R.id.add_jflb);
		assertFalse(pick("婚姻家庭纠纷"));
		pickItem("婚姻家庭纠纷", 1);
		assertEquals("家庭纠纷", text(add, R.id.add_jflb));
		click(add, R.id.add_tcjg);
		pickItem("调解成功", 1);
		assertEquals("达成书面协议", text(add, R.id.add_tcjg));
		pick(add, R.id.add_tczt, "调解中");
		pick(add, R.id.add_ajndjb, "疑难");
		pick(add, R.id.add_lxfs, "限期履行");
		assertEquals("调解中疑难限期履行",
				text(add, R.id.add_tczt) + text(add, R.id.add_ajndjb) + text(add, R.id.add_lxfs));
		// The case source uses a plain list alert rather than the expandable picker, so it is
		// chosen by item index.
		click(add, R.id.sldjb_ajly);
		shadowOf(latestAlert()).clickOnItem(1);
		assertEquals("人民调解委员会主动调解", text(add, R.id.sldjb_ajly));

		// assistants: ticking a unit ticks its staff, staff can be ticked one by one
		click(add, R.id.add_tjy2);
		// Ticks group 0's box and then child 0 of group 1 on its own. The confirmed field lists
		// the names in order: 张三,李四,王五.
		ExpandableListView xbr = picker();
		ExpandableListAdapter a = xbr.getExpandableListAdapter();
		a.getGroupView(0, false, null, xbr).findViewById(R.id.chbGroup).performClick();
		a.getChildView(1, 0, false, null, xbr).findViewById(R.id.chbChild).performClick();
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the work queued by the positive button before the field is read.
		idle();
		assertEquals("张三,李四,王五", text(add, R.id.add_tjy2));

		click(add, R.id.add_djrq);
		// day(false, "1") taps day 1 of the shown month. With prev set, the ‹ arrow first moves
		// the calendar back one month, so 15 there is the 15th of last month.
		day(false, "1");
		assertEquals(LocalDate.now().withDayOfMonth(1).toString(), text(add, R.id.add_djrq));
		click(add, R.id.add_tjrq);
		day(true, "15");
		assertEquals(LocalDate.now().minusMonths(1).withDayOfMonth(15).toString(), text(add, R.id.add_tjrq));
	}

	@Test
	public void partiesAddedEditedAndDeleted() {
		AddCase add = form("zhangsan", "123456");
		click(add, R.id.add_sqr_btn);
		Intent toList = shadowOf(add).getNextStartedActivity();
		AddSqrList list = launch(AddSqrList.class, toList);
		assertEquals("添加申请人", text(list, R.id.common_title_text));
		click(list, R.id.btn_memu);
		Intent toForm = shadowOf(list).getNextStartedActivity();
		AddSqr form = launch(AddSqr.class, toForm);
		// The age field clamps as it is typed: 150 becomes 100 and 0 becomes 1. It is then
		// emptied, so fillParty's checks find it missing.
		type(form, R.id.add_sqr_age, "150");
		assertEquals("100", text(form, R.id.add_sqr_age));
		type(form, R.id.add_sqr_age, "0");
		assertEquals("1", text(form, R.id.add_sqr_age));
		type(form, R.id.add_sqr_age, "");
		// With check set to true, every missing-field toast is seen in order before the form is
		// confirmed.
		fillParty(form, "赵一", true);
		// Hands the party form's result code and intent to the list screen that started it.
		returnResult(list, toForm, form);
		assertEquals(List.of("赵一"), rows(list));

		// editing opens the row's values and replaces the row
		rowButton(list, 0, R.id.btn_xiugai);
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		AddSqr edit = launch(AddSqr.class, toEdit);
		// The edit form opens with the values fillParty entered: 男 (the first sex item), 35, 汉族,
		// 农民 and the address.
		assertEquals("男35汉族农民新华社区9号", text(edit, R.id.add_sqr_xb) + text(edit, R.id.add_sqr_age)
				+ text(edit, R.id.add_sqr_mz) + text(edit, R.id.add_sqr_zy) + text(edit, R.id.add_sqr_dz));
		type(edit, R.id.add_sqr_xm, "赵大");
		type(edit, R.id.add_sqr_dz, "新华社区9号,3单元");
		type(edit, R.id.add_sqr_sfzhm, "330101199001011234");
		click(edit, R.id.mail_queding);
		returnResult(list, toEdit, edit);
		// an address with a comma opens whole, with the ID number after it
		rowButton(list, 0, R.id.btn_xiugai);
		AddSqr reopened = launch(AddSqr.class, shadowOf(list).getNextStartedActivity());
		assertEquals("新华社区9号,3单元", text(reopened, R.id.add_sqr_dz));
		assertEquals("330101199001011234", text(reopened, R.id.add_sqr_sfzhm));
		addParty(list, "钱二");
		assertEquals(List.of("赵大", "钱二"), rows(list));
		click(list, R.id.mail_queding);
		returnResult(add, toList, list);
		assertEquals("赵大,钱二", text(add, R.id.add_sqr));

		// the list comes back with its rows; cancelling keeps the names, a deletion drops one
		click(add, R.id.add_sqr_btn);
		Intent back = shadowOf(add).getNextStartedActivity();
		AddSqrList again = launch(AddSqrList.class, back);
		assertEquals(List.of("赵大", "钱二"), rows(again));
		rowButton(again, 0, R.id.btn_delete);
		assertEquals(List.of("钱二"), rows(again));
		// The same list screen hands its result back twice: first after cancelling, then after
		// confirming, and only the second passes the shorter list.
		click(again, R.id.mail_quxiao);
		returnResult(add, back, again);
		assertEquals("赵大,钱二", text(add, R.id.add_sqr));
		click(again, R.id.mail_queding);
		returnResult(add, back, again);
		assertEquals("钱二", text(add, R.id.add_sqr));

		// The opposing parties have a separate list; filling it leaves the applicant field as it
		// was.
		parties(add, R.id.add_bsqr_btn, "孙三");
		assertEquals("孙三", text(add, R.id.add_bsqr));
		assertEquals("钱二", text(add, R.id.add_sqr));
	}

	@Test
	public void recordPlayAndDelete() throws Exception {
		AddCase add = form("zhangsan", "123456");
		click(add, R.id.add_qkjsly_luyin);
		idle();
		// Closing the recorder without recording removes the dialog fragment and leaves the field
		// empty.
		recorder(add).getView().findViewById(R.id.record_audio_iv_close).performClick();
		idle();
		assertNull(recorder(add));
		assertEquals("", text(add, R.id.add_qkjsly));

		File dj = record(add, R.id.add_qkjsly_luyin, R.id.add_qkjsly);
		File tj = record(add, R.id.add_dcxyly_luyin, R.id.add_dcxyly);
		// Each name is a prefix, eight digits, an underscore, six digits and .amr, with dj for the
		// add_qkjsly recording and tj for the add_dcxyly one.
		assertTrue(dj.getName(), dj.getName().matches("dj_\\d{8}_\\d{6}\\.amr"));
		assertTrue(tj.getName(), tj.getName().matches("tj_\\d{8}_\\d{6}\\.amr"));

		List<MediaPlayer> players = new ArrayList<>();
		// The create listener collects each MediaPlayer the app makes, in order. Each file is
		// registered as 1000 ms long with no preparation delay, so the shadow can prepare it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (File f : new File[] { dj, tj }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		click(add, R.id.add_qkjsly_bofang);
		click(add, R.id.add_dcxyly_bofang);
		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource(dj.getPath()), shadowOf(players.get(0)).getDataSource());
		// Only the latest player is left PREPARED; the first has reached END, the state after
		// release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(DataSource.toDataSource(tj.getPath()), shadowOf(players.get(1)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(1)).getState());

		// Deleting one recording removes only its own file and clears only its field.
		click(add, R.id.add_qkjsly_shanchu);
		assertFalse(dj.exists());
		assertTrue(tj.exists());
		assertEquals("", text(add, R.id.add_qkjsly));
		click(add, R.id.add_dcxyly_shanchu);
		assertFalse(tj.exists());
		assertEquals("", text(add, R.id.add_dcxyly));
	}

	@Test
	public void saveChecksInOrderThenRegistersWithRecordings() throws Exception {
		AddCase add = form("zhangsan", "123456");
		// Keeps the offered number, to check both the saved case number and the next form's offer.
		String hs = text(add, R.id.add_hs);
		fillChecking(add);
		record(add, R.id.add_qkjsly_luyin, R.id.add_qkjsly);
		// A recording without its written text is refused, so each recording needs its text filled
		// in before saving.
		save(add, "存在情况简述录音文件，请输入情况简述");
		type(add, R.id.add_qkjs, "赵一与钱二因排水沟发生争执。");
		record(add, R.id.add_dcxyly_luyin, R.id.add_dcxyly);
		save(add, "存在达成协议录音文件，请输入经调解，自愿达成如下协议内容");
		type(add, R.id.tjdj_dcxy, "钱二改建排水沟。");
		// An opposing party is added so the saved parties read 赵一,钱二.
		parties(add, R.id.add_bsqr_btn, "钱二");
		click(add, R.id.mail_queding);
		waitUntil(add::isFinishing);
		assertEquals("保存成功！", toast());

		CaseUserDwList cases = caseList();
		ListView list = (ListView) cases.findViewById(R.id.lvdw);
		// Item 1 is the first data row, because position 0 is the list's pull-to-refresh header.
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		// The saved number reads as the year in parentheses, the unit's prefix, the number and 号.
		assertEquals("(" + YEAR + ")新华调解字第" + hs + "号", row.get("bianhao"));
		assertEquals("赵一,钱二", row.get("dsr"));
		tapRow(list, 1);
		CaseUserZpmlList docs = launch(CaseUserZpmlList.class, shadowOf(cases).getNextStartedActivity());
		ListView docList = (ListView) docs.findViewById(R.id.case_doc_box_list);
		// The document rows come after the server answers, so the test waits for one recording
		// before checking the other.
		waitUntil(() -> names(docList).contains("情况简述录音"));
		assertTrue(names(docList).contains("经调解，自愿达成的协议录音"));

		// the next form offers the next number; the number just used is refused and the form stays
		AddCase next = form("zhangsan", "123456");
		assertEquals(String.valueOf(Integer.parseInt(hs) + 1), text(next, R.id.add_hs));
		fillChecking(next);
		// Typing back the number just used makes the save fail with a duplicate-number dialog.
		type(next, R.id.add_hs, hs);
		Dialog before = ShadowDialog.getLatestDialog();
		click(next, R.id.mail_queding);
		// Comparing with the dialog from before the click ensures a new dialog is awaited, not an
		// older one with the same text.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && "案号重复，保存数据失败！".equals(dialogMessage()));
		assertFalse(next.isFinishing());
	}

	@Test
	public void savedUnderAnotherUnitWithoutItsDeletedRecording() throws Exception {
		AddCase add = form("zhangsan", "123456");
		click(add, R.id.add_tcdw);
		pickItem("其他", 0);
		fillChecking(add);
		record(add, R.id.add_qkjsly_luyin, R.id.add_qkjsly);
		record(add, R.id.add_qkjsly_luyin, R.id.add_qkjsly); // recorded again, in place of the first
		// The delete after the second recording leaves no recording, so the saved case must list
		// none.
		click(add, R.id.add_qkjsly_shanchu);
		click(add, R.id.mail_queding);
		waitUntil(add::isFinishing);
		assertEquals("保存成功！", toast());

		CaseUserDwList cases = caseList();
		ListView list = (ListView) cases.findViewById(R.id.lvdw);
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		assertTrue(row.get("bianhao").toString().contains("西城调解字第"));
		assertEquals("西城人民调解委员会", row.get("sldwmc"));
		tapRow(list, 1);
		CaseUserZpmlList docs = launch(CaseUserZpmlList.class, shadowOf(cases).getNextStartedActivity());
		ListView docList = (ListView) docs.findViewById(R.id.case_doc_box_list);
		// Waiting for the 人民调解登记表 row shows the document list has loaded before the absence of the
		// recording is checked.
		waitUntil(() -> names(docList).contains("人民调解登记表"));
		assertFalse(names(docList).contains("情况简述录音"));
	}

	@Test
	public void placesCheckedLevelByLevelFromNone() {
		// 东城's user has no place of its own: every level is fetched, the village may stay empty
		AddCase add = form("wangwu", "111111");
		assertEquals(List.of("", "", "", ""), places(add));
		// With no place set, or only the city, the save stops on place. Once district and street
		// are set it moves on to 请选择纠纷类别.
		save(add, "请选择纠纷发生地");
		pick(add, R.id.add_jffsd, "临江市");
		save(add, "请选择纠纷发生地");
		click(add, R.id.add_jffsd2);
		assertEquals(List.of("城关区", "江北区"), groups());
		assertTrue(pick("城关区"));
		save(add, "请选择纠纷发生地");
		pick(add, R.id.add_jffsd3, "东城街道");
		save(add, "请选择纠纷类别");
		assertEquals(List.of("临江市", "城关区", "东城街道", ""), places(add));
	}

	// ------------------------------------------------------------------ steps

	/** Opens the form from the main menu as that user, once its lists have come. */
	private static AddCase form(String user, String pwd) {
		// login returns the intent that Login started, which becomes Main's launch intent.
		Main main = launch(Main.class, login(user, pwd));
		click(main, R.id.main_04);
		AddCase add = launch(AddCase.class, shadowOf(main).getNextStartedActivity());
		// A non-empty year field is the signal that the form's data has arrived.
		waitUntil(() -> !text(add, R.id.add_nh).isEmpty());
		return add;
	}

	/** 案件办理 from the main menu, once its cases have come (the newest first). */
	private static CaseUserDwList caseList() {
		CaseUserDwList cases = launch(CaseUserDwList.class, fromMenu(R.id.main_08));
		ListView list = (ListView) cases.findViewById(R.id.lvdw);
		// More than two adapter items means the header, the footer and at least one case row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return cases;
	}

	/** Fills the required fields in turn, each after a save that names it. */
	private static void fillChecking(AddCase add) {
		// messages[i] is what a save says before steps[i] runs, so the two arrays must follow the
		// form's order of checks. After the last step these checks no longer refuse the save.
		String[] messages = { "请选择纠纷类别", "请输入申请人", "请选择调处状态", "请选择案件来源", "请选择案件难度级别", "请选择履行方式",
				"请输入涉案金额" };
		Runnable[] steps = { () -> pick(add, R.id.add_jflb, "邻里纠纷"), () -> parties(add, R.id.add_sqr_btn, "赵一"),
				() -> pick(add, R.id.add_tczt, "调解中"), () -> {
					click(add, R.id.sldjb_ajly);
					// The case source is a plain list, and index 0 picks its first entry.
					shadowOf(latestAlert()).clickOnItem(0);
				}, () -> pick(add, R.id.add_ajndjb, "简易"), () -> pick(add, R.id.add_lxfs, "当场履行"),
				() -> type(add, R.id.add_saje, "500") };
		for (int i = 0; i < steps.length; i++) {
			save(add, messages[i]);
			steps[i].run();
		}
	}

	/** Saves, expecting the form to refuse with that message, and closes the message. */
	private static void save(AddCase add, String message) {
		// The dialog from before the click lets assertNotSame prove that a new one was shown.
		Dialog before = ShadowDialog.getLatestDialog();
		click(add, R.id.mail_queding);
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertEquals(message, dialogMessage());
		// Closing the refusal through its negative button means the next save opens a fresh
		// dialog.
		latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** Adds the parties through the list screen and its form, and hands the list back. */
	private static void parties(AddCase add, int button, String... names) {
		click(add, button);
		Intent toList = shadowOf(add).getNextStartedActivity();
		AddSqrList list = launch(AddSqrList.class, toList);
		for (String name : names) {
			addParty(list, name);
		}
		click(list, R.id.mail_queding);
		// Passes the list screen's result code and intent to the case form that started it.
		returnResult(add, toList, list);
	}

	private static void addParty(AddSqrList list, String name) {
		click(list, R.id.btn_memu);
		Intent toForm = shadowOf(list).getNextStartedActivity();
		AddSqr form = launch(AddSqr.class, toForm);
		fillParty(form, name, false);
		returnResult(list, toForm, form);
	}

	/** Fills a party's form and confirms it; with check, each missing field's message comes first. */
	private static void fillParty(AddSqr f, String name, boolean check) {
		// messages and steps pair by index, as in fillChecking, but the party form reports a
		// missing field by toast instead of a dialog.
		String[] messages = { "请输入姓名", "请输入性别", "请输入年龄", "请输入联系电话", "请输入民族", "请输入职业名称", "请输入地址" };
		Runnable[] steps = { () -> type(f, R.id.add_sqr_xm, name), () -> {
			click(f, R.id.add_sqr_xb);
			// clickOnItem(0) picks the first sex option.
			shadowOf(latestAlert()).clickOnItem(0);
		}, () -> type(f, R.id.add_sqr_age, "35"), () -> type(f, R.id.add_sqr_lxdh, "13900000009"), () -> {
			click(f, R.id.add_sqr_mz);
			assertTrue(pick("汉族"));
		}, () -> {
			click(f, R.id.add_sqr_zy);
			assertTrue(pick("农民"));
		}, () -> type(f, R.id.add_sqr_dz, "新华社区9号") };
		for (int i = 0; i < steps.length; i++) {
			if (check) {
				click(f, R.id.mail_queding);
				assertEquals(messages[i], toast());
				assertFalse(f.isFinishing());
			}
			steps[i].run();
		}
		click(f, R.id.mail_queding);
		// Confirming a complete form finishes it, so its result is ready for returnResult.
		assertTrue(f.isFinishing());
	}

	/** Records through the dialog the button opens, writing the file as the device would. */
	private static File record(AddCase add, int button, int field) throws Exception {
		click(add, button);
		idle();
		// The record button toggles: the first tap shows 停止 and the second stops recording.
		View rec = recorder(add).getView().findViewById(R.id.record_audio_fab_record);
		rec.performClick();
		assertEquals("停止", ((TextView) rec).getText().toString());
		rec.performClick();
		idle();
		// The field holds the file name the app chose in its SoundRecorder folder. Writing four
		// bytes there gives the later steps a real file to play, delete or upload.
		File file = new File(FileUtil.getSaveFilePath(add, "SoundRecorder"), text(add, field));
		Files.write(file.toPath(), new byte[] { 1, 2, 3, 4 });
		return file;
	}

	private static RecordAudioDialogFragment recorder(AddCase add) {
		// The fragment is found by its simple class name tag, and the lookup gives null once it
		// has been dismissed.
		return (RecordAudioDialogFragment) add.getSupportFragmentManager()
				.findFragmentByTag(RecordAudioDialogFragment.class.getSimpleName());
	}

	private static void idle() {
		// Runs the tasks queued on the main looper without moving its clock forward, unlike
		// waitUntil and settle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ pickers and lists

	/** The list of the picker that is up, once it is (a lower place or the mediators are fetched first). */
	private static ExpandableListView picker() {
		// The picker alert can appear before its list while lower places or mediators are still
		// being fetched, so the test waits for both.
		waitUntil(() -> latestAlert() != null && latestAlert().isShowing() && latestAlert().findViewById(R.id.add_list) != null);
		return (ExpandableListView) latestAlert().findViewById(R.id.add_list);
	}

	private static List<String> groups() {
		ExpandableListView list = picker();
		List<String> names = new ArrayList<>();
		// Each group's label is read from the t1 text of a group row freshly built by the adapter.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			names.add(((TextView) groupRow(list, g).findViewById(R.id.t1)).getText().toString());
		}
		return names;
	}

	private static View groupRow(ExpandableListView list, int g) {
		// Passing a null convertView makes the adapter build a new row, and taps on that row reach
		// whatever listeners the adapter sets on it.
		return list.getExpandableListAdapter().getGroupView(g, false, null, list);
	}

	/** Taps a group's name in the picker; false when that group cannot be chosen. */
	private static boolean pick(String group) {
		ExpandableListView list = picker();
		// performClick returns true only when a click listener ran, so false means that group's
		// name cannot be chosen.
		return groupRow(list, groups().indexOf(group)).findViewById(R.id.t1).performClick();
	}

	private static void pick(AddCase add, int field, String group) {
		click(add, field);
		assertTrue(pick(group));
	}

	/** Opens a group of the picker and taps one of its items. */
	private static void pickItem(String group, int item) {
		ExpandableListView list = picker();
		int g = groups().indexOf(group);
		list.expandGroup(g);
		// performItemClick takes the flat position in the expanded list, so the packed child
		// position is converted after the group has been opened.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, item));
		list.performItemClick(list.getExpandableListAdapter().getChildView(g, item, false, null, list), flat, item);
	}

	/** Taps a day of the calendar up, of the month before when prev. */
	private static void day(boolean prev, String day) {
		CalendarView cv = (CalendarView) latestAlert().findViewById(R.id.calendarview);
		// Child 0 of the calendar is its title row, and that row's child 0 is the ‹ arrow.
		if (prev) {
			((ViewGroup) cv.getChildAt(0)).getChildAt(0).performClick();
		}
		// Rows 0 and 1 are the title and weekday rows, so the days start at row 2. Cells outside
		// the month are blank, so a matching number always belongs to the shown month.
		for (int r = 2; r < cv.getChildCount(); r++) {
			ViewGroup line = (ViewGroup) cv.getChildAt(r);
			for (int c = 0; c < line.getChildCount(); c++) {
				if (((TextView) line.getChildAt(c)).getText().toString().equals(day)) {
					line.getChildAt(c).performClick();
					return;
				}
			}
		}
		throw new AssertionError("no day " + day);
	}

	private static List<String> places(AddCase add) {
		return List.of(text(add, R.id.add_jffsd), text(add, R.id.add_jffsd2), text(add, R.id.add_jffsd3),
				text(add, R.id.add_jffsd4));
	}

	private static ListAdapter rowsOf(ListView list) {
		// Unwraps the HeaderViewListAdapter that ListView puts around its adapter when it has
		// headers or footers, so indexes start at the first data row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> rows(AddSqrList screen) {
		ListView list = (ListView) screen.findViewById(R.id.add_sqr_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rowsOf(list).getCount(); i++) {
			names.add(((TextView) rowsOf(list).getView(i, null, list).findViewById(R.id.text_name)).getText().toString());
		}
		return names;
	}

	private static void rowButton(AddSqrList screen, int row, int button) {
		ListView list = (ListView) screen.findViewById(R.id.add_sqr_list);
		rowsOf(list).getView(row, null, list).findViewById(button).performClick();
	}

	private static List<Object> names(ListView list) {
		List<Object> names = new ArrayList<>();
		if (list.getAdapter() != null) {
			for (int i = 0; i < rowsOf(list).getCount(); i++) {
				// Each document row is a map whose name entry is its title. An adapter not yet set
				// counts as no rows.
				names.add(((Map<?, ?>) rowsOf(list).getItem(i)).get("name"));
			}
		}
		return names;
	}
}
