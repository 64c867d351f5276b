/*
 * Follows the magazine screen from its issue list, through downloading one issue into the local
 * store, to opening the file. Rows are read with helpers from ConferenceTest, and stored() lists
 * every issue in the table. Once issue 63 is stored, the third row's button reads 打开 instead of
 * 下载, both on this screen and on a newly launched one.
 */
package com.velnodex.redline;

import static com.velnodex.redline.ConferenceTest.assertOpens;
import static com.velnodex.redline.ConferenceTest.count;
import static com.velnodex.redline.ConferenceTest.external;
import static com.velnodex.redline.ConferenceTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.velnodex.redline.activity.AIDSJournalActivity;
import com.velnodex.redline.db.AIDS;
import com.velnodex.redline.db.DBManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineTest extends Harness {

    @Test
    public void issuesListDownloadIntoTheStoreAndOpen() {
        AIDSJournalActivity magazine = launch(AIDSJournalActivity.class);
        assertEquals("艾滋病杂志", text(magazine.getWindow().getDecorView(), R.id.tv_base_title));
        ListView list = magazine.findViewById(R.id.lv_medicine);
        waitFor("the issues", () -> count(list) == 5);
        assertEquals("防治研究 第三期", text(row(list, 2), R.id.tv_item_name));
        assertEquals("作者:编辑部", text(row(list, 2), R.id.tv_item_author));
        pull(list, -300);
        // One pull-up adds the sixth and last issue.
        waitFor("the last issue", () -> count(list) == 6);

        row(list, 2).findViewById(R.id.tv_download).performClick();
        // The download ends with a row for issue 63 pointing to a non-empty file under
        // RedLine/aids in external storage.
        waitFor("the issue stored", () -> !stored(magazine).isEmpty());
        AIDS issue = stored(magazine).get(0);
        assertEquals("63", issue.getMyid());
        File file = new File(issue.getLocation());
        assertTrue(file.getPath().startsWith(external() + "/RedLine/aids/") && file.length() > 0);
        assertEquals("打开", text(row(list, 2), R.id.tv_download));
        assertEquals("下载", text(row(list, 0), R.id.tv_download));

        // A second tap on the same button opens the stored file as a PDF.
        row(list, 2).findViewById(R.id.tv_download).performClick();
        assertOpens(started(magazine), file, "application/pdf");
        AIDSJournalActivity again = launch(AIDSJournalActivity.class);
        ListView shown = again.findViewById(R.id.lv_medicine);
        waitFor("the issues again", () -> count(shown) == 5);
        assertEquals("打开", text(row(shown, 2), R.id.tv_download));
    }

    private static List<AIDS> stored(AIDSJournalActivity magazine) {
        return DBManager.getInstance(magazine).getDaoSession().getAIDSDao().queryBuilder().list();
    }
}
