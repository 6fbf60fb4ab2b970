package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.repository.DmRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayLoadTest {

    @Test
    public void firstRunLoadsTodayAndTheWeekAndCachesIt() {
        MainActivity activity = Host.startMain().get();
        Dialog countries = ShadowDialog.getLatestDialog();
        countries.findViewById(R.id.ok).performClick();

        String week = AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(0)).toString();
        DmRepository cache = new DmRepository(activity);
        Host.waitFor("the week to be cached", () -> cache.findByDate(week) != null);

        DM dm = cache.findByDate(week);
        String today = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("Asia/Jerusalem")).get(Calendar.DAY_OF_WEEK));
        for (String key : new String[]{"chumash", "yomyom", "rambam1", "rambam3", "seerm"}) {
            String file = dm.getContent().getContent(key, today).replace("/", "_");
            assertTrue(file, new File(AppUtils.getFilesDirPath(activity) + file).exists());
        }
        String otherDay = today.equals("1") ? "2" : "1";
        String restOfWeek = dm.getContent().getContent("chumash", otherDay).replace("/", "_");
        assertTrue(new File(AppUtils.getFilesDirPath(activity) + restOfWeek).exists());
        assertTrue(dm.getContent().getContent("chumash", today).contains("/il/"));
        TextView title = activity.findViewById(R.id.title);
        assertTrue(title.getText().toString().endsWith("\n" + dm.getTitle()));
    }
}
