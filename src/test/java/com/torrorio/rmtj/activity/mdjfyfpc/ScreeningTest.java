/*
 * Tests the dispute-screening list (JfpcList), the record form (Addcase) and the found-problem
 * form (Addfxwtxx) against the records the tests load for 2026. The cases cover list paging and
 * the row menu, the form's prefill from the user profile, and the order of its validation messages
 * on 确定. They also check sections shown, hidden and cleared by answers, and problem rows kept
 * through a save and reload. The helpers at the end drive the pick-list alerts
 * (ExpandableListView) and the CalendarView month header and day cells. They also turn list and
 * problem rows into space-joined strings for comparison.
 */
package com.torrorio.rmtj.activity.mdjfyfpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.rmtj.AppTestBase;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.consts.Consts;
import com.torrorio.rmtj.view.CalendarView;
import com.torrorio.rmtj.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Date;

/** Dispute screening records, their form and found-problem rows. */
public class ScreeningTest extends AppTestBase {

	@Test
	public void listRefreshMoreAndRowMenu() {
		JfpcList jfpc = launch(JfpcList.class, fromMenu(R.id.main_12));
		XListView list = (XListView) jfpc.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 12); // header, 10 rows, footer
		assertEquals("矛盾纠纷排查预防", text(jfpc, R.id.common_title_text));
		// A row reads as title, user and date, as assembled by row().
		assertEquals("2026年6月 上半月 张三 2026-06-10", row(list, 1));

		moreOffline(list);
		moreFooter(list).performClick();
		// Loading more gives 13 entries and removes the footer. A pull-down restores 12 entries
		// and the footer.
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertNull(moreFooter(list));
		pullDown(list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertNotNull(moreFooter(list));

		tapRow(list, 1);
		shadowOf(latestAlert()).clickOnItem(0); // 修改
		Intent edit = shadowOf(jfpc).getNextStartedActivity();
		assertEquals(Addcase.class.getName(), edit.getComponent().getClassName());
		// The "number" extra is parsed as a double and then truncated, so "11" and "11.0" both
		// match record 11.
		assertEquals(11, (int) Double.parseDouble(edit.getStringExtra("number")));

		assertEquals("2026年5月 下半月 张三 2026-05-25", row(list, 2));
		tapRow(list, 2);
		// Deleting removes the row locally, so the count falls to 11 and 李四's record moves up to
		// position 2. After the refresh, that same record is still at position 2, so the deleted
		// record did not come back.
		shadowOf(latestAlert()).clickOnItem(1); // 删除
		waitUntil(() -> "删除成功！".equals(toast()));
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("2026年5月 上半月 李四 2026-05-10", row(list, 2));
		pullDown(list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("2026年5月 上半月 李四 2026-05-10", row(list, 2));
	}

	@Test
	public void newRecordWithProblemRowSaves() {
		Intent intent = fromMenu(R.id.main_11);
		// Menu main_11 opens a blank form. Its unit, committee and recorder come from the profile,
		// and the record date defaults to today in yyyy-MM-dd.
		Addcase add = loaded(intent);
		assertEquals("纠纷排查登记", text(add, R.id.common_title_text));
		assertEquals("城关镇新华街道人民调解委员会", text(add, R.id.add_djdw));
		assertEquals("城关镇新华街道人民调解委员会", text(add, R.id.add_twh));
		assertEquals("张三", text(add, R.id.add_djr));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(add, R.id.add_jlsj));
		// The screening-method section stays hidden until 是否排查 is answered 是.
		assertFalse(shown(add, R.id.layout_pcfs));

		pick(add, R.id.add_pcr, "李四");
		type(add, R.id.add_pcnd, "2026");
		type(add, R.id.add_pcyf, "7");
		pick(add, R.id.add_pczq, "下半月");
		pick(add, R.id.add_sfpc, "是");
		pick(add, R.id.add_pcfs, "专项排查");
		pick(add, R.id.add_pcnr, "其他");
		assertTrue(shown(add, R.id.layout_pcnr_qt));
		type(add, R.id.add_pcnr_qt, "水利设施纠纷");
		pickDay(add, R.id.add_zxpcks, "2026-07-01");
		pickDay(add, R.id.add_zxpcjs, "2026-07-15");
		assertEquals("2026-07-01", text(add, R.id.add_zxpcks));
		pick(add, R.id.add_pcqk, "发现问题");
		assertTrue(shown(add, R.id.layout_fcwtxx));

		click(add, R.id.btn_add_fxwtxx);
		Intent toProblem = shadowOf(add).getNextStartedActivity();
		Addfxwtxx problem = launch(Addfxwtxx.class, toProblem);
		assertEquals("添加发现问题信息", text(problem, R.id.common_title_text));
		// Each message appears only once every field before it is filled. The order is type, then
		// the 其他 text, count, level, handling, and expected outcome.
		assertMessage(problem, "请选择问题类型");
		pick(problem, R.id.add_wtzl, "其他");
		assertTrue(shown(problem, R.id.layout_wtzl_qt));
		type(problem, R.id.add_wtzl_qt, "灌溉用水");
		pick(problem, R.id.add_wtzl, "劳动争议"); // hides and clears the 其他 field
		assertFalse(shown(problem, R.id.layout_wtzl_qt));
		assertEquals("", text(problem, R.id.add_wtzl_qt));
		pick(problem, R.id.add_wtzl, "其他");
		assertMessage(problem, "请输入其他问题类型");
		type(problem, R.id.add_wtzl_qt, "灌溉用水");
		assertMessage(problem, "请输入涉及人数");
		type(problem, R.id.add_sjrs, "5");
		assertMessage(problem, "请选择问题级别");
		pick(problem, R.id.add_wtjb, "较大");
		assertMessage(problem, "请选择处理方式");
		pick(problem, R.id.add_clfs, "上报移交");
		assertMessage(problem, "请输入处理效果预判");
		pick(problem, R.id.add_clxgyp, "正在化解");
		pick(problem, R.id.add_sfsjxf, "否");
		pickDay(problem, R.id.add_fxwtsj, "2026-07-05");
		type(problem, R.id.add_sjje, "800");
		click(problem, R.id.mail_queding);
		assertTrue(problem.isFinishing());
		returnResult(add, toProblem, problem);
		// A problem row reads as index, date, type and count. The type shows 其他, not the text
		// typed for it.
		assertEquals("1 2026-07-05 其他 5", problemRow(add, 0));

		click(add, R.id.mail_queding);
		waitUntil(add::isFinishing);
		assertEquals("保存成功！", toast());

		JfpcList jfpc = launch(JfpcList.class, fromMenu(R.id.main_12));
		XListView list = (XListView) jfpc.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// The new record is listed first, under its screener and period.
		assertTrue(row(list, 1).startsWith("2026年7月 下半月 李四 "));
		tapRow(list, 1);
		shadowOf(latestAlert()).clickOnItem(0);
		// Reopening the record through the row menu shows the saved 其他 content, the end date and
		// the problem row.
		Addcase again = loaded(shadowOf(jfpc).getNextStartedActivity());
		assertEquals("李四", text(again, R.id.add_pcr));
		assertEquals("水利设施纠纷", text(again, R.id.add_pcnr_qt));
		assertEquals("2026-07-15", text(again, R.id.add_zxpcjs));
		assertEquals("1 2026-07-05 其他 5", problemRow(again, 0));
	}

	@Test
	public void editRecordEditsAndDeletesProblemRows() {
		Intent edit = editFirstRecord();
		Addcase add = loaded(edit);
		assertEquals("张三", text(add, R.id.add_pcr));
		assertEquals("2026-06-10", text(add, R.id.add_jlsj));
		// Year, month and half-month are joined with spaces so they can be compared in one step.
		assertEquals("2026 6 上半月", text(add, R.id.add_pcnd) + " " + text(add, R.id.add_pcyf) + " "
				+ text(add, R.id.add_pczq));
		assertEquals("是 专项排查 土地纠纷 发现问题", text(add, R.id.add_sfpc) + " " + text(add, R.id.add_pcfs) + " "
				+ text(add, R.id.add_pcnr) + " " + text(add, R.id.add_pcqk));
		assertEquals("2026-06-01", text(add, R.id.add_zxpcks));
		assertTrue(shown(add, R.id.layout_zxpcsjd) && shown(add, R.id.layout_fcwtxx));
		assertFalse(shown(add, R.id.layout_pcnr_qt));
		assertEquals("1 2026-06-03 邻里纠纷 3", problemRow(add, 0));
		assertEquals("2 2026-06-08 其他 6", problemRow(add, 1));

		// Tapping a problem row opens a menu with 修改 at index 0 and 删除 at index 1.
		rows(add).getChildAt(0).performClick();
		shadowOf(latestAlert()).clickOnItem(0); // 修改
		Intent toProblem = shadowOf(add).getNextStartedActivity();
		Addfxwtxx problem = launch(Addfxwtxx.class, toProblem);
		// The edit form is prefilled with every stored field of the first problem.
		assertEquals("2026-06-03 邻里纠纷 3 5000 宅基地界址争议 否 一般 调解化解 已化解",
				String.join(" ", text(problem, R.id.add_fxwtsj), text(problem, R.id.add_wtzl),
						text(problem, R.id.add_sjrs), text(problem, R.id.add_sjje), text(problem, R.id.add_wzdy),
						text(problem, R.id.add_sfsjxf), text(problem, R.id.add_wtjb), text(problem, R.id.add_clfs),
						text(problem, R.id.add_clxgyp)));
		type(problem, R.id.add_sjrs, "4");
		click(problem, R.id.mail_queding);
		returnResult(add, toProblem, problem);
		// the edited row moves to the end
		assertEquals(2, rows(add).getChildCount());
		// Rows are renumbered from 1, so the former row 2 now shows index 1.
		assertEquals("1 2026-06-08 其他 6", problemRow(add, 0));
		assertEquals("2 2026-06-03 邻里纠纷 4", problemRow(add, 1));

		rows(add).getChildAt(0).performClick();
		shadowOf(latestAlert()).clickOnItem(1); // 删除
		// Deleting takes effect at once, and the remaining row is renumbered to 1.
		assertEquals(1, rows(add).getChildCount());
		assertEquals("1 2026-06-03 邻里纠纷 4", problemRow(add, 0));

		click(add, R.id.mail_queding);
		waitUntil(add::isFinishing);
		assertEquals("保存成功！", toast());
		// Reopening with the same edit intent shows what the save stored, including the unchanged
		// content 土地纠纷.
		Addcase again = loaded(edit);
		assertEquals(1, rows(again).getChildCount());
		assertEquals("1 2026-06-03 邻里纠纷 4", problemRow(again, 0));
		assertEquals("土地纠纷", text(again, R.id.add_pcnr));
	}

	@Test
	public void savingKeepsEachProblemRowsValues() {
		Intent edit = editFirstRecord();
		Addcase add = loaded(edit);
		click(add, R.id.mail_queding);
		waitUntil(add::isFinishing);

		// row 1 has no 其他 text and row 2 has one: each keeps its own after the save
		Addcase again = loaded(edit);
		// Each row's 其他 text is read from its own edit form. Row 0 must come back empty and row 1
		// must keep its own text.
		String[] others = new String[2];
		for (int i = 0; i < 2; i++) {
			rows(again).getChildAt(i).performClick();
			shadowOf(latestAlert()).clickOnItem(0);
			others[i] = text(launch(Addfxwtxx.class, shadowOf(again).getNextStartedActivity()), R.id.add_wtzl_qt);
		}
		assertEquals("", others[0]);
		assertEquals("灌溉用水纠纷", others[1]);
	}

	@Test
	public void formOpensWithoutProfileNumberOrItsLists() {
		Intent intent = fromMenu(R.id.main_11);
		// Removing pnumber from the shared user map must not stop the form from loading.
		Consts.user.remove("pnumber");
		loaded(intent);

		// when the form's lists can't be had, its pickers open empty
		Addcase[] bare = new Addcase[1];
		// The array lets the lambda hand back the launched form. With the lists unavailable, the
		// screener picker opens with zero groups.
		offline(() -> bare[0] = launch(Addcase.class, intent), () -> !ShadowDialog.getLatestDialog().isShowing());
		click(bare[0], R.id.add_pcr);
		assertEquals(0, ((ExpandableListView) latestAlert().findViewById(R.id.add_list)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void formChecksSectionsAndRefusal() {
		Addcase add = loaded(fromMenu(R.id.main_11));
		assertMessage(add, "请选择排查人");
		pick(add, R.id.add_pcr, "张三");
		type(add, R.id.add_jlsj, ""); // only a record loaded without a date leaves it empty
		assertMessage(add, "请选择记录时间");
		pickDay(add, R.id.add_jlsj, "2026-08-28");
		assertEquals("2026-08-28", text(add, R.id.add_jlsj));
		assertMessage(add, "请输入排查周期");
		type(add, R.id.add_pcnd, "2026");
		type(add, R.id.add_pcyf, "8");
		// Year and month without a half-month still fail the period check.
		assertMessage(add, "请输入排查周期");
		pick(add, R.id.add_pczq, "上半月");
		assertMessage(add, "请选择是否排查");
		pick(add, R.id.add_sfpc, "是");
		assertTrue(shown(add, R.id.layout_pcfs) && shown(add, R.id.layout_pcqk));
		// The content section appears only after 专项排查 is chosen as the method.
		assertFalse(shown(add, R.id.layout_pcnr));
		assertMessage(add, "请选择排查方式");
		pick(add, R.id.add_pcfs, "专项排查");
		assertTrue(shown(add, R.id.layout_pcnr) && shown(add, R.id.layout_zxpcsjd));
		assertMessage(add, "请选择排查内容");
		pick(add, R.id.add_pcnr, "其他");
		assertMessage(add, "请输入其他类型排查内容");
		type(add, R.id.add_pcnr_qt, "山林权属");
		assertMessage(add, "请选择专项排查时间段");
		pickDay(add, R.id.add_zxpcks, "2026-08-20");
		assertMessage(add, "请选择专项排查时间段");
		pickDay(add, R.id.add_zxpcjs, "2026-08-10");
		// A start of 2026-08-20 after an end of 2026-08-10 is rejected as start after end.
		assertMessage(add, "专项排查开始时间不能大于结束时间");
		pickDay(add, R.id.add_zxpcjs, "2026-09-05");
		// An end of 2026-09-05 lies outside August 2026, and so does a start of 2025-08-20. Both
		// give the out-of-period message.
		assertMessage(add, "专项排查时间段须处于排查周期时间内");
		pickDay(add, R.id.add_zxpcks, "2025-08-20");
		assertMessage(add, "专项排查时间段须处于排查周期时间内");
		pickDay(add, R.id.add_zxpcks, "2026-08-20");
		pickDay(add, R.id.add_zxpcjs, "2026-08-25");
		assertMessage(add, "请选择排查情况");

		// answers that drop a section hide it and clear what it held
		pick(add, R.id.add_pcqk, "发现问题");
		assertTrue(shown(add, R.id.layout_fcwtxx));
		// 未发现问题 hides the problem section.
		pick(add, R.id.add_pcqk, "未发现问题");
		assertFalse(shown(add, R.id.layout_fcwtxx));
		pick(add, R.id.add_pcnr, "婚姻家庭");
		assertFalse(shown(add, R.id.layout_pcnr_qt));
		assertEquals("", text(add, R.id.add_pcnr_qt));
		// Switching to 例行排查 hides the content and date sections and clears the content and both
		// dates.
		pick(add, R.id.add_pcfs, "例行排查");
		assertFalse(shown(add, R.id.layout_pcnr) || shown(add, R.id.layout_zxpcsjd));
		assertEquals("", text(add, R.id.add_pcnr) + text(add, R.id.add_zxpcks) + text(add, R.id.add_zxpcjs));
		// 否 hides and clears both the method and the result.
		pick(add, R.id.add_sfpc, "否");
		assertFalse(shown(add, R.id.layout_pcfs) || shown(add, R.id.layout_pcqk));
		assertEquals("", text(add, R.id.add_pcfs) + text(add, R.id.add_pcqk));

		// the unit already has a record for 2026-06 上半月
		type(add, R.id.add_pcyf, "6");
		// This duplicate check runs only after submission and shows a toast, not a dialog. That is
		// why the test waits for the toast, and the form stays open afterwards.
		click(add, R.id.mail_queding);
		waitUntil(() -> toast() != null);
		assertEquals("城关镇新华街道人民调解委员会已有2026年6月上半月的排查记录", toast());
		assertFalse(add.isFinishing());
	}

	// ---------------------------------------------------------------- steps

	/** The intent that the list's 修改 of its first record starts (record 11). */
	private static Intent editFirstRecord() {
		JfpcList jfpc = launch(JfpcList.class, fromMenu(R.id.main_12));
		XListView list = (XListView) jfpc.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		tapRow(list, 1);
		// Position 1 is the first record, and item 0 of its menu is 修改.
		shadowOf(latestAlert()).clickOnItem(0);
		return shadowOf(jfpc).getNextStartedActivity();
	}

	/** Opens the form and waits until its load from the server is over. */
	private static Addcase loaded(Intent intent) {
		Addcase add = launch(Addcase.class, intent);
		// Waits until the latest dialog, the form's loading dialog, is no longer showing.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return add;
	}

	/** Opens a field's pick list and taps the group row with this label. */
	private static void pick(Activity a, int field, String label) {
		click(a, field);
		ExpandableListView lv = (ExpandableListView) latestAlert().findViewById(R.id.add_list);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// Each group view is built through the adapter to read its t1 label. Clicking the match
		// must close the alert and copy the label into the field. The test fails if no group has
		// that label.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			TextView t1 = (TextView) adapter.getGroupView(i, false, null, lv).findViewById(R.id.t1);
			if (label.equals(t1.getText().toString())) {
				t1.performClick();
				assertFalse(latestAlert().isShowing());
				assertEquals(label, text(a, field));
				return;
			}
		}
		fail("no " + label);
	}

	/** Opens a field's calendar, steps to the date's month and taps its day. */
	private static void pickDay(Activity a, int field, String date) {
		click(a, field);
		CalendarView cv = (CalendarView) latestAlert().findViewById(R.id.calendarview);
		LocalDate d = LocalDate.parse(date);
		YearMonth want = YearMonth.from(d);
		while (true) {
			ViewGroup head = (ViewGroup) cv.getChildAt(0);
			// The header's middle child holds text such as "2026年7月". Splitting on 年 and 月 yields
			// the year and the month.
			String[] shown = ((TextView) head.getChildAt(1)).getText().toString().split("[年月]");
			int cmp = YearMonth.of(Integer.parseInt(shown[0]), Integer.parseInt(shown[1])).compareTo(want);
			if (cmp == 0) {
				break;
			}
			// Child 0 steps back a month and child 2 steps forward. For example, if 2026年8月 is
			// shown and 2026-07 is wanted, cmp is greater than 0, so child 0 is clicked once.
			head.getChildAt(cmp > 0 ? 0 : 2).performClick();
		}
		// Day cells are searched from child 2 onward. The first cell whose text equals the day
		// number is clicked, and the field must then show the full date.
		for (int r = 2; r < cv.getChildCount(); r++) {
			ViewGroup line = (ViewGroup) cv.getChildAt(r);
			for (int c = 0; c < line.getChildCount(); c++) {
				TextView day = (TextView) line.getChildAt(c);
				if (day.getText().toString().equals(String.valueOf(d.getDayOfMonth()))) {
					day.performClick();
					assertEquals(date, text(a, field));
					return;
				}
			}
		}
		fail("no " + date);
	}

	/** Taps 确定 and expects this message. */
	private static void assertMessage(Activity a, String message) {
		// Also asserts that the form did not finish, so the message blocked the submission.
		click(a, R.id.mail_queding);
		assertEquals(message, dialogMessage());
		assertFalse(a.isFinishing());
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String row(XListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Trimming and collapsing repeated spaces keep the string tidy when the user or date text
		// is empty.
		return (((TextView) v.findViewById(R.id.box_item_title)).getText() + " "
				+ ((TextView) v.findViewById(R.id.box_item_user)).getText() + " "
				+ ((TextView) v.findViewById(R.id.box_item_date)).getText()).trim().replaceAll(" +", " ");
	}

	private static LinearLayout rows(Addcase add) {
		return (LinearLayout) add.findViewById(R.id.layout_wtxxlist);
	}

	private static String problemRow(Addcase add, int i) {
		View v = rows(add).getChildAt(i);
		int[] ids = { R.id.fxwtxx_item_xh, R.id.fxwtxx_item_wtsj, R.id.fxwtxx_item_wtzl, R.id.fxwtxx_item_sjrs };
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Joins the four cells with single spaces and no leading space.
			s.append(s.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}
}
