/*
 * Robolectric tests that drive the case-handling screens from the main menu: the case list with
 * its open and closed tabs, a case's document list, the upload and image-picker screens, the field
 * viewer and the full-screen picture view. Each test starts from caseList(), which waits for the
 * first page of the case list, then opens screens by reading the next started Intent off a shadow
 * and launching that Intent. A result travels back only when returnResult is called, and the
 * receiving screen then reloads. List counts include two adapter positions that are not data rows,
 * a header in front and a trailing row; titles() and docRow() rely on that.
 */
package com.torrorio.rmtj.activity.usercase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrorio.rmtj.AppTestBase;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.activity.pselect.Image;
import com.torrorio.rmtj.activity.pselect.ImageSelectorActivity;
import com.torrorio.rmtj.activity.pselect.preview.MultiImgSelectActivity;
import com.torrorio.rmtj.adapter.Exp2Adapter;
import com.torrorio.rmtj.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

/** Case handling (案件办理) and case material. */
public class CaseHandlingTest extends AppTestBase {
	/**
	 * Written into every picture file the tests create, and compared with the file the full-screen
	 * view is asked to show, so an upload must keep these exact bytes.
	 */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	@Test
	public void caseListTabsMoreRefreshAndOpen() {
		// 17 = the first 15 of the 16 open cases plus the two extra positions.
		CaseUserDwList cases = caseList();
		XListView list = (XListView) cases.findViewById(R.id.lvdw);
		assertEquals("案件办理", text(cases, R.id.common_title_text));
		assertEquals("办理中(16)", text(cases, R.id.case_dq));
		assertEquals("已办结(1)", text(cases, R.id.case_yq));
		assertEquals("(2026)新华调解字第17号", title(list, 0));

		// "More" appends page 2: the 16th case, giving 18.
		moreFooter(list).performClick();
		waitUntil(() -> count(list) == 18);
		assertEquals("(2026)新华调解字第2号", title(list, 15));
		// Pulling down reloads page 1 only, so the count drops back to 17.
		pullFromTop(list);
		waitUntil(() -> count(list) == 17);

		// Position 1 is the first case, because position 0 is the pull header.
		tapRow(list, 1);
		Intent open = shadowOf(cases).getNextStartedActivity();
		assertEquals(CaseUserZpmlList.class.getName(), open.getComponent().getClassName());
		assertEquals("(2026)新华调解字第17号", open.getStringExtra("bianhao"));
		assertEquals("戚林,谢海", open.getStringExtra("dsr"));
		assertEquals("2026-12-07", open.getStringExtra("djrq"));
		assertEquals("2026-12-07", open.getStringExtra("tjksrq"));
		assertEquals("交通事故纠纷", open.getStringExtra("jflb"));
		assertEquals("张三", open.getStringExtra("cbr"));
		assertEquals("1", open.getStringExtra("lx"));
		assertEquals("2", open.getStringExtra("flag"));
		CaseUserZpmlList docs = launch(CaseUserZpmlList.class, open);
		assertEquals("(2026)新华调解字第17号", text(docs, R.id.common_title_text));
		XListView docList = docList(docs);
		waitUntil(() -> count(docList) == 5);
		assertEquals(Arrays.asList("1、人民调解登记表", "2、受理登记表", "3、口头协议登记表"), titles(docList));
		assertEquals(View.VISIBLE, docs.findViewById(R.id.mail_quxiao).getVisibility());
		assertEquals(View.VISIBLE, docs.findViewById(R.id.mail_queding).getVisibility());

		// a closed case opens read-only: no upload, no close, no delete; its material is still shown
		click(cases, R.id.case_yq);
		// One closed case plus the two extra positions.
		assertEquals(3, list.getAdapter().getCount());
		// No "more" footer is offered when the closed tab holds a single row.
		assertNull(moreFooter(list));
		assertEquals("(2026)新华调解字第1号", title(list, 0));
		tapRow(list, 1);
		CaseUserZpmlList closed = launch(CaseUserZpmlList.class, shadowOf(cases).getNextStartedActivity());
		XListView closedDocs = docList(closed);
		waitUntil(() -> count(closedDocs) == 5);
		assertEquals(View.GONE, closed.findViewById(R.id.mail_quxiao).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.mail_queding).getVisibility());
		// On a closed case, the row's date view (the delete control elsewhere) is hidden.
		assertEquals(View.GONE, docRow(closedDocs, 1).findViewById(R.id.box_item_date).getVisibility());
		click(closed, R.id.mail_show);
		Intent show = shadowOf(closed).getNextStartedActivity();
		// "0" asks the viewer for the fields of every document at once: 33 rows here, starting
		// with the case number.
		assertEquals("0", show.getStringExtra("no"));
		SlidingUser all = launch(SlidingUser.class, show);
		ListView fields = (ListView) all.findViewById(R.id.pic_layout_show_list);
		waitUntil(() -> count(fields) == 33);
		assertEquals("案号", rowText(fields, 0, R.id.box_item_title));
		assertEquals("(2026)新华调解字第1号", rowText(fields, 0, R.id.box_item_text));
	}

	@Test
	public void documentsMoreRefreshAndSearch() {
		// Third case row; its document list starts with 15 of its 16 documents.
		CaseUserZpmlList docs = openCase(caseList(), 3);
		XListView list = docList(docs);
		waitUntil(() -> count(list) == 17);
		moreFooter(list).performClick();
		waitUntil(() -> count(list) == 18);
		assertEquals("16、现场照片13", title(list, 15));
		// a blank search sends nothing (a search would show page 1 again)
		EditText search = (EditText) docs.findViewById(R.id.mail_main_search);
		search.setText("  ");
		enter(search);
		// After settling, the count is still 18, which shows the blank search sent no request that
		// reloaded page 1.
		settle();
		assertEquals(18, list.getAdapter().getCount());
		pullFromTop(list);
		waitUntil(() -> count(list) == 17);

		search.setText("表");
		enter(search);
		// 4 = the two documents whose names contain 表, plus the two extra positions. Everything
		// fits on one page, so no footer appears.
		waitUntil(() -> count(list) == 4);
		assertEquals(Arrays.asList("1、人民调解登记表", "2、受理登记表"), titles(list));
		assertNull(moreFooter(list));

		// after a search, "more" asks for page 2 (here of all documents, the box cleared)
		search.setText("照片");
		enter(search);
		// 15 = 13 photo documents plus the two extra positions.
		waitUntil(() -> count(list) == 15);
		search.setText("");
		// With the box now empty, "more" fetches page 2 of all 16 documents, which is one row.
		// That gives 14 rows, so 16 positions.
		moreFooter(list).performClick();
		waitUntil(() -> count(list) == 16);
		assertEquals("14、现场照片13", title(list, 13));
	}

	/** The picker, drawn with the row just chosen, is not redrawn again and again. */
	private static void assertSettled(ExpandableListView results) {
		// A one-element array, so the anonymous observer can increment the count.
		int[] changes = { 0 };
		results.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Any redraw still queued after the pick would reach the observer during settle and make
		// the count nonzero.
		settle();
		assertEquals(0, changes[0]);
	}

	private static void enter(EditText search) {
		// A real key press sends both halves, so both are dispatched.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void moreThenTabSwitchKeepsEachTabsRows() {
		CaseUserDwList cases = caseList();
		XListView list = (XListView) cases.findViewById(R.id.lvdw);
		// Fill the open tab with page 2 first, so the switch away and back must keep all 18 rows.
		moreFooter(list).performClick();
		waitUntil(() -> count(list) == 18);
		click(cases, R.id.case_yq);
		assertEquals(3, count(list));
		assertEquals("(2026)新华调解字第1号", title(list, 0));
		click(cases, R.id.case_dq);
		assertEquals(18, count(list));
		TextView hint = (TextView) moreFooter(list).findViewById(R.id.xlistview_footer_hint_textview);
		// The hint text returns to "查看更多" once this extra request has finished. Waiting for it
		// makes the checks below run after the reply.
		moreFooter(list).performClick();
		waitUntil(() -> "查看更多".equals(hint.getText().toString()));
		// Still 16 distinct titles in 18 positions, so the repeated "more" appended no duplicates.
		assertEquals(16, new HashSet<String>(titles(list)).size());
		assertEquals(18, count(list));
	}

	@Test
	public void caseWithNoAgreementNoteCloses() {
		CaseUserZpmlList docs = openCase(caseList(), 2);
		XListView list = docList(docs);
		// Case 2 has four documents; its third is the note that no agreement was reached.
		waitUntil(() -> count(list) == 6);
		assertEquals("3、未达成调解协议说明", title(list, 2));
		click(docs, R.id.mail_queding);
		AlertDialog pick = latestAlert();
		ExpandableListView results = (ExpandableListView) pick.findViewById(R.id.add_list);
		// Group 1 of the result picker is drawn and its label clicked, choosing "no agreement"
		// without expanding a group.
		View failed = results.getExpandableListAdapter().getGroupView(1, false, null, results);
		failed.findViewById(R.id.t1).performClick();
		assertSettled(results);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming saves the closing, and the document screen finishes.
		waitUntil(() -> docs.isFinishing());
		assertEquals("保存成功!", toast());
	}

	@Test
	public void closeCaseWithOralAgreement() {
		CaseUserDwList cases = caseList();
		XListView caseRows = (XListView) cases.findViewById(R.id.lvdw);
		tapRow(caseRows, 1);
		Intent toDocs = shadowOf(cases).getNextStartedActivity();
		CaseUserZpmlList docs = launch(CaseUserZpmlList.class, toDocs);
		XListView list = docList(docs);
		waitUntil(() -> count(list) == 5);
		assertEquals(Arrays.asList("1、人民调解登记表", "2、受理登记表", "3、口头协议登记表"), titles(list));
		click(docs, R.id.mail_queding);
		AlertDialog pick = latestAlert();
		ExpandableListView results = (ExpandableListView) pick.findViewById(R.id.add_list);
		Exp2Adapter adapter = (Exp2Adapter) results.getExpandableListAdapter();
		// Two result groups; the first child of group 0 is the oral-agreement choice, drawn with
		// leading spaces.
		assertEquals(2, adapter.getGroupCount());
		View oral = adapter.getChildView(0, 0, true, null, results);
		assertEquals("  达成口头协议", ((TextView) oral.findViewById(R.id.t1)).getText().toString());
		// The group is expanded before the child is clicked, as a user would do.
		results.expandGroup(0);
		oral.findViewById(R.id.t1).performClick();
		assertSettled(results);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> docs.isFinishing());
		assertEquals("保存成功!", toast());

		// The document screen's result reaches the case list, which reloads. Open drops from 16 to
		// 15 and closed rises from 1 to 2.
		returnResult(cases, toDocs, docs);
		waitUntil(() -> "办理中(15)".equals(text(cases, R.id.case_dq)));
		assertEquals("已办结(2)", text(cases, R.id.case_yq));
		click(cases, R.id.case_yq);
		// The case just closed now heads the closed tab.
		assertEquals("(2026)新华调解字第17号", title(caseRows, 0));
	}

	@Test
	public void deleteDocumentAfterConfirming() {
		CaseUserZpmlList docs = openCase(caseList(), 1);
		XListView list = docList(docs);
		waitUntil(() -> count(list) == 5);
		// The first document, the register form, has no delete control.
		assertEquals(View.GONE, docRow(list, 0).findViewById(R.id.box_item_date).getVisibility());

		docRow(list, 1).findViewById(R.id.box_item_date).performClick();
		assertEquals("确定要删除吗？", dialogMessage());
		// Cancel first: the list must stay unchanged. Then the second tap is confirmed.
		latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		docRow(list, 1).findViewById(R.id.box_item_date).performClick();
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "删除成功!".equals(toast()));
		// Two documents left, renumbered 1 and 2.
		waitUntil(() -> count(list) == 4);
		assertEquals(Arrays.asList("1、人民调解登记表", "2、口头协议登记表"), titles(list));
		// without its 受理登记表 the case can no longer be closed
		click(docs, R.id.mail_queding);
		assertEquals("请制作《受理登记表》与调解协议（《调解协议书》或《口头协议登记表》或《未达成调解协议说明》）后再结案！",
				dialogMessage());
	}

	@Test
	public void uploadPictureMaterialAndViewIt() throws Exception {
		// Created before the screens open, so the picker's grid can list it.
		File png = picture("DCIM", "p1.png");
		CaseUserDwList cases = caseList();
		CaseUserZpmlList docs = openCase(cases, 1);
		XListView list = docList(docs);
		waitUntil(() -> count(list) == 5);

		ListView menu = uploadMenu(docs);
		assertEquals("上传图片材料", rowText(menu, 0, R.id.tv_content));
		assertEquals("司法确认材料", rowText(menu, 1, R.id.tv_content));
		// The first entry asks for a material type. Choosing item 1 opens the upload screen titled
		// with that type.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		AlertDialog types = latestAlert();
		assertArrayEquals(new CharSequence[] { "身份证明", "证据材料", "调解笔录" }, shadowOf(types).getItems());
		shadowOf(types).clickOnItem(1);
		Intent toUpload = shadowOf(docs).getNextStartedActivity();
		CaseUserwj upload = launch(CaseUserwj.class, toUpload);
		assertEquals("证据材料", text(upload, R.id.common_title_text));

		// Submitting before any picture is chosen only shows a toast.
		click(upload, R.id.mail_queding);
		assertEquals("请选择图片！", toast());
		List<String> chosen = pick(upload);
		assertEquals(Arrays.asList(png.getPath()), chosen);
		assertEquals("p1.png", text(upload, R.id.list_name));
		click(upload, R.id.mail_queding);
		waitUntil(() -> upload.isFinishing());
		assertEquals("上传成功", toast());
		// Delivering the upload's result reloads the document list. 6 = four documents, the new
		// material being the 4th.
		returnResult(docs, toUpload, upload);
		waitUntil(() -> count(list) == 6);
		assertEquals("4、证据材料", title(list, 3));

		// the material opens in the viewer; its picture opens full screen
		docRow(list, 3).findViewById(R.id.box_item_title).performClick();
		Intent toView = shadowOf(docs).getNextStartedActivity();
		assertEquals("4", toView.getStringExtra("no"));
		SlidingUser view = launch(SlidingUser.class, toView);
		ListView pics = (ListView) view.findViewById(R.id.pic_layout_show_list);
		waitUntil(() -> count(pics) == 1);
		assertEquals("证据材料", rowText(pics, 0, R.id.box_item_title));
		tapRow(pics, 0);
		Intent full = shadowOf(view).getNextStartedActivity();
		assertArrayEquals(PNG, Files.readAllBytes(new File(full.getStringExtra("image")).toPath()));
		PicViewActivity pic = launch(PicViewActivity.class, full);
		// The floating button closes the full-screen view.
		click(pic, R.id.fab);
		assertTrue(pic.isFinishing());
	}

	@Test
	public void pickerPreviewTogglesUpToTheLimit() throws Exception {
		// Ten pictures: one more than the limit of 9 that the upload screen passes as "maxsum".
		for (int i = 0; i < 10; i++) {
			picture("Pictures", "p" + i + ".jpg");
		}
		CaseUserZpmlList docs = openCase(caseList(), 1);
		waitUntil(() -> count(docList(docs)) == 5);
		ListView menu = uploadMenu(docs);
		// The second menu entry skips the type choice and passes its own label as the material
		// name.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Intent toUpload = shadowOf(docs).getNextStartedActivity();
		assertEquals("司法确认材料", toUpload.getStringExtra("name"));
		CaseUserwj upload = launch(CaseUserwj.class, toUpload);

		click(upload, R.id.mail_image);
		Intent toSelect = shadowOf(upload).getNextStartedActivity();
		assertEquals(9, toSelect.getIntExtra("maxsum", 0));
		ImageSelectorActivity select = launch(ImageSelectorActivity.class, toSelect);
		GridView grid = (GridView) select.findViewById(R.id.image_grid);
		assertEquals(10, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent toPreview = shadowOf(select).getNextStartedActivity();
		MultiImgSelectActivity preview = launch(MultiImgSelectActivity.class, toPreview);
		assertEquals("1/10", text(preview, R.id.showimg_text));

		// Checking the picture counts it; unchecking it again returns the count to zero and
		// disables "done".
		click(preview, R.id.photo_check);
		assertEquals("完成(1/9)", text(preview, R.id.title_right));
		click(preview, R.id.photo_check);
		assertEquals("完成", text(preview, R.id.title_right));
		assertFalse(preview.findViewById(R.id.title_right).isEnabled());
		ViewPager pager = (ViewPager) preview.findViewById(R.id.show_img_viewPager);
		// Each of the ten pages is checked in turn. Pictures 0 to 8 fill the nine places, the
		// tenth is refused with a toast, and the counter stays 9/9.
		for (int i = 0; i < 10; i++) {
			pager.setCurrentItem(i, false);
			click(preview, R.id.photo_check);
		}
		assertEquals("10/10", text(preview, R.id.showimg_text));
		assertEquals("已达到可选图片的上限", toast());
		assertEquals("完成(9/9)", text(preview, R.id.title_right));
		settle();
		// Going back from the preview hands the selection to the picker, which shows the same nine
		// and stays open.
		click(preview, R.id.back);
		returnResult(select, toPreview, preview);
		settle();
		assertEquals("完成(9/9)", text(select, R.id.title_right));
		assertFalse(select.isFinishing());

		// "Done" finishes the picker, whose result lists the first nine grid paths in grid order.
		// The upload screen shows their names, one per line.
		click(select, R.id.title_right);
		assertTrue(select.isFinishing());
		returnResult(upload, toSelect, select);
		List<String> expected = new ArrayList<String>();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			String path = ((Image) grid.getAdapter().getItem(i)).path;
			expected.add(path);
			names.append(i == 0 ? "" : "\n").append(new File(path).getName());
		}
		assertEquals(expected, shadowOf(select).getResultIntent().getStringArrayListExtra(MultiImgSelectActivity.EXTRA_RESULT));
		assertEquals(names.toString(), text(upload, R.id.list_name));
	}

	@Test
	public void recordingAndNoAgreementNoteDownloadAndOpen() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a 600000 ms duration, so a player can be prepared. Each
		// player created is collected for the check at the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		CaseUserZpmlList docs = openCase(caseList(), 2);
		XListView list = docList(docs);
		waitUntil(() -> count(list) == 6);
		// Six positions: four documents plus the two extras.
		assertEquals(Arrays.asList("1、人民调解登记表", "2、受理登记表", "3、未达成调解协议说明", "4、情况简述录音"), titles(list));

		// The no-agreement note opens as a Word file through ACTION_VIEW, and the file's text
		// begins with the note's title.
		docRow(list, 2).findViewById(R.id.box_item_title).performClick();
		waitUntil(() -> shadowOf(docs).peekNextStartedActivity() != null);
		Intent open = shadowOf(docs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/msword", open.getType());
		String doc = new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(doc.startsWith("未达成调解协议说明"));

		// The date control of the recording row downloads the file. The dialog names its path
		// under rmtjapp/ on external storage.
		docRow(list, 3).findViewById(R.id.box_item_date).performClick();
		waitUntil(() -> "下载完成！".equals(toast()));
		String name = dialogMessage().substring("下载文件位置：rmtjapp/".length());
		File saved = new File(Environment.getExternalStorageDirectory(), "rmtjapp/" + name);
		assertEquals("情况简述录音", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		// Tapping the recording's title plays it: exactly one player is created, and it ends up
		// playing.
		docRow(list, 3).findViewById(R.id.box_item_title).performClick();
		waitUntil(() -> players.size() == 1 && players.get(0).isPlaying());
	}

	// ---------------------------------------------------------------- steps

	private static CaseUserDwList caseList() {
		// Opened from its main-menu entry; the wait for 17 positions means the first page of open
		// cases has arrived.
		CaseUserDwList cases = launch(CaseUserDwList.class, fromMenu(R.id.main_08));
		XListView list = (XListView) cases.findViewById(R.id.lvdw);
		waitUntil(() -> count(list) == 17);
		return cases;
	}

	/** Opens the case at a list position (1 = first row) as the case list does. */
	private static CaseUserZpmlList openCase(CaseUserDwList cases, int position) {
		tapRow((ListView) cases.findViewById(R.id.lvdw), position);
		return launch(CaseUserZpmlList.class, shadowOf(cases).getNextStartedActivity());
	}

	private static int count(ListView list) {
		// -1 while the list has no adapter yet, so waitUntil keeps polling instead of failing.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Scrolls back to the top and pulls the list down there. */
	private static void pullFromTop(XListView list) {
		// A pull starts only at the top, so the list is scrolled there and the scroll is waited
		// for before pulling.
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		pullDown(list);
	}

	private static XListView docList(CaseUserZpmlList docs) {
		return (XListView) docs.findViewById(R.id.case_doc_box_list);
	}

	/** Row i (from 0) of a list under the pull header, drawn as the list draws it. */
	private static View docRow(XListView list, int i) {
		// i + 1 skips the pull header at position 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String title(XListView list, int i) {
		return ((TextView) docRow(list, i).findViewById(R.id.box_item_title)).getText().toString().trim();
	}

	/** The titles of all data rows, drawing each as the screen does. */
	private static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		// The two extra positions are left out, so i runs over data rows only.
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			titles.add(title(list, i));
		}
		return titles;
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static ListView uploadMenu(CaseUserZpmlList docs) {
		click(docs, R.id.mail_quxiao);
		// The upload menu is a PopupWindow, not a dialog, so it is read from the application's
		// shadow.
		PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.poplist);
	}

	/** Picks the first picture through the picker and its preview, back into the upload screen. */
	private static List<String> pick(CaseUserwj upload) {
		click(upload, R.id.mail_image);
		Intent toSelect = shadowOf(upload).getNextStartedActivity();
		ImageSelectorActivity select = launch(ImageSelectorActivity.class, toSelect);
		GridView grid = (GridView) select.findViewById(R.id.image_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent toPreview = shadowOf(select).getNextStartedActivity();
		MultiImgSelectActivity preview = launch(MultiImgSelectActivity.class, toPreview);
		// Checks the previewed picture, then lets the counter update before "done" is pressed.
		click(preview, R.id.photo_check);
		settle();
		click(preview, R.id.title_right);
		// Results are handed back innermost first: preview to picker, then picker to upload
		// screen.
		returnResult(select, toPreview, preview);
		settle();
		returnResult(upload, toSelect, select);
		return shadowOf(select).getResultIntent().getStringArrayListExtra(MultiImgSelectActivity.EXTRA_RESULT);
	}

	private static File picture(String dir, String name) throws Exception {
		// External storage is where the picker looks; the parent folder is created first, since
		// Files.write does not create it.
		File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), PNG);
		return f;
	}
}
