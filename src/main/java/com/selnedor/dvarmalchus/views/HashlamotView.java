package com.selnedor.dvarmalchus.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.selnedor.dvarmalchus.R;

/**
 * One row of the weekly report: the subject and a check box for each day, Sunday to Saturday.
 */
public class HashlamotView extends TableRow {
    private static final int[] DAY_IDS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday,
            R.id.thursday, R.id.friday, R.id.saturday};

    public HashlamotView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_hashlamot_row, this, true);
    }

    /**
     * day runs from 1 (Calendar.SUNDAY) to 7 (Calendar.SATURDAY).
     */
    public CheckBox getDayCheckBox(int day) {
        return findViewById(DAY_IDS[day - 1]);
    }

    public void setSubject(String subject) {
        ((TextView) findViewById(R.id.subject)).setText(subject);
    }
}
