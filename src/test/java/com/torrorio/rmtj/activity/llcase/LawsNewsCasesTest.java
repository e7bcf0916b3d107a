/*
 * Tests the laws, news and typical-case screens opened from the main menu. CaseUserXxList serves
 * both laws (main_06) and news (main_03), and the menu intent picks which list it shows, as the
 * title checks confirm. The typical-case list (main_02) downloads a document and opens it. It also
 * leads to an upload form (CaseUserDxajwj) and a document picker (FileListDocActivity), whose
 * results are handed back with returnResult.
 */
package com.torrorio.rmtj.activity.llcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.rmtj.AppTestBase;
import com.torrorio.rmtj.R;
import com.torrorio.rmtj.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Laws, news and typical cases. */
public class LawsNewsCasesTest extends AppTestBase {

	@Test
	public void lawsPageRefreshMoreAndReading() {
		CaseUserXxList laws = launch(CaseUserXxList.class, fromMenu(R.id.main_06));
		XListView list = (XListView) laws.findViewById(R.id.lvdw);
		// A count of 12 is the first page as the adapter sees it.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("法律法规", text(laws, R.id.common_title_text));

		// Loading more raises the count to 14 and removes the load-more footer. Pulling down then
		// resets the list to 12 entries and brings the footer back.
		moreOffline(list);
		moreFooter(list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 14);
		assertNull(moreFooter(list));

		pullDown(list);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertNotNull(moreFooter(list));

		// Position 1 is the first law. Tapping it starts Liulan, and the test launches Liulan with
		// that same intent. Its title must equal the "subtitle" extra, and the "nr" extra must
		// carry markup, which the "<" check confirms.
		tapRow(list, 1);
		Intent read = shadowOf(laws).getNextStartedActivity();
		Liulan liulan = launch(Liulan.class, read);
		assertEquals(read.getStringExtra("subtitle"), text(liulan, R.id.common_title_text));
		assertTrue(read.getStringExtra("nr").contains("<"));
	}

	@Test
	public void newsListsItsOwnItems() {
		CaseUserXxList news = launch(CaseUserXxList.class, fromMenu(R.id.main_03));
		XListView list = (XListView) news.findViewById(R.id.lvdw);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("信息动态", text(news, R.id.common_title_text));
		// The news list has 5 entries and never shows a load-more footer.
		assertNull(moreFooter(list));
	}

	@Test
	public void typicalCaseDownloadsOnceAndOpens() throws Exception {
		CaseUserDxajList cases = launch(CaseUserDxajList.class, fromMenu(R.id.main_02));
		XListView list = (XListView) cases.findViewById(R.id.lvdw);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		refreshOffline(list);

		// The first tap fetches the document and starts a viewer with the MIME type
		// "application/msword" and a file URI. The file must not be empty.
		tapRow(list, 1);
		waitUntil(() -> shadowOf(cases).peekNextStartedActivity() != null);
		Intent open = shadowOf(cases).getNextStartedActivity();
		assertEquals("application/msword", open.getType());
		File doc = new File(open.getData().getPath());
		assertTrue(doc.length() > 0);

		// Overwriting the file with "kept" and tapping again proves that a second open reuses the
		// local file and does not download it again.
		Files.write(doc.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		tapRow(list, 1);
		waitUntil(() -> shadowOf(cases).peekNextStartedActivity() != null);
		shadowOf(cases).getNextStartedActivity();
		assertEquals("kept", new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8));

		// checkActivities(true) makes started intents need a matching activity. With no viewer
		// installed, the tap shows the "no app to open the file" toast.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRow(list, 1);
		waitUntil(() -> "没有找到打开该文件的应用程序".equals(toast()));
	}

	@Test
	public void addTypicalCase() throws Exception {
		// Seeds external storage with one .doc and one .txt. The picker lists only the .doc, which
		// is why the count at the picker is 1.
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		Files.write(new File(dir, "邻里纠纷调解案例.doc").toPath(), "case one".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "notes.txt").toPath(), "not a doc".getBytes(StandardCharsets.UTF_8));

		CaseUserDxajList cases = launch(CaseUserDxajList.class, fromMenu(R.id.main_02));
		waitUntil(() -> ((ListView) cases.findViewById(R.id.lvdw)).getAdapter().getCount() == 12);
		click(cases, R.id.menu_btn);
		Intent toAdd = shadowOf(cases).getNextStartedActivity();
		CaseUserDxajwj add = launch(CaseUserDxajwj.class, toAdd);

		// Confirming before any file is chosen only shows the "choose a file" toast.
		click(add, R.id.mail_queding);
		assertEquals("请选择文件！", toast());

		click(add, R.id.mail_file);
		Intent toPick = shadowOf(add).getNextStartedActivity();
		FileListDocActivity pick = launch(FileListDocActivity.class, toPick);
		ListView files = (ListView) pick.findViewById(R.id.file_phone_list);
		assertEquals(1, files.getAdapter().getCount());
		tapRow(files, 0);
		// The picked file comes back as a row in llContainer labelled with its name.
		returnResult(add, toPick, pick);
		LinearLayout picked = (LinearLayout) add.findViewById(R.id.llContainer);
		assertEquals("邻里纠纷调解案例.doc", ((TextView) picked.getChildAt(0).findViewById(R.id.mail_file_name)).getText().toString());

		click(add, R.id.mail_queding);
		waitUntil(() -> add.isFinishing());
		assertEquals("上传成功", toast());
		// After the upload, the list keeps 12 entries and the "nr" of its first item becomes the
		// uploaded name.
		returnResult(cases, toAdd, add);
		XListView list = (XListView) cases.findViewById(R.id.lvdw);
		waitUntil(() -> list.getAdapter().getCount() == 12
				&& "邻里纠纷调解案例.doc".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("nr")));
	}
}
