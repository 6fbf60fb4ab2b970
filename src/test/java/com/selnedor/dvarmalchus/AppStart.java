/*
 * Walks through a first run, prints what each screen shows to standard output and saves two
 * screenshots. NATIVE graphics mode makes drawing produce real pixels. The qualifiers fix the
 * screen at 360 by 640 dp at xhdpi, which is 720 by 1280 pixels at a density of 2. Each step waits
 * on a visible result through Host.waitFor before printing it.
 */
package com.selnedor.dvarmalchus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnedor.dvarmalchus.activities.MuPDFActivity;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.repository.DmRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the stand-in servers, then the app as a user starts it for the first time:
 * the location, today's and the week's downloads, sign-in, and what the screen then shows, printed
 * and saved as target/screens/main.png, then the reader with today's Chumash (reader.png). Run by
 * `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Servers: " + Host.server().getBaseUrl());
        MainActivity activity = Host.startMain().get();
        System.out.println("Country dialog open: " + ShadowDialog.getLatestDialog().isShowing() + "; choosing ארץ ישראל");
        // OK is clicked without touching the radio group, so the dialog's preselected location is
        // used.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The week is cached under the string of this week's Sunday at midnight, the same key
        // Host.thisWeek uses.
        String week = AppUtils.getSundayMidnight(AppUtils.getSundayOfWeek(0)).toString();
        Host.waitFor("the week's files", () -> new DmRepository(activity).findByDate(week) != null);
        System.out.println("Downloaded files: " + new File(AppUtils.getFilesDirPath(activity)).list().length);

        Host.signIn(activity, "reader@example.org", "Reader");
        RecyclerView list = activity.findViewById(R.id.lv);
        // Waits for at least one laid-out row as well as visibility, since the loop below reads
        // the list's children.
        Host.waitFor("the list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        // Only rows the RecyclerView has laid out are its children, so rows below the screen are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox read = row.findViewById(R.id.cbReaded);
            System.out.println((read.isChecked() ? "[x] " : "[ ] ") + ((TextView) row.findViewById(R.id.tvSubject)).getText());
        }
        System.out.println("Dedication: " + ((TextView) activity.findViewById(R.id.inMemoryOf)).getText());

        save(activity, "main");

        // In Robolectric, tapping the row only records the reader's intent; the test builds
        // MuPDFActivity from that intent to bring the reader up.
        Host.row(activity, "חומש יומי").performClick();
        MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        System.out.println("Reader: " + ((TextView) reader.findViewById(R.id.title)).getText() + ", page "
                + ((TextView) reader.findViewById(R.id.pageNumber)).getText());
        save(reader, "reader");
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, at four bytes a pixel in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens under the working directory on the first save.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
