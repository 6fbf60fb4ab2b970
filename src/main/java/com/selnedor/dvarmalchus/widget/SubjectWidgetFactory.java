/*
 * Supplies the rows of a home-screen collection widget, where each row is a subject name. The
 * constructor loads the DM saved under a Sunday-midnight date string. loadSubjects then builds the
 * name list from the user's saved menu order, the ignore list and that DM's extras. getViewAt
 * turns each name into a row with text, an icon and a click intent. The list is built only once,
 * in the constructor, and onDataSetChanged leaves it as it is.
 */
package com.selnedor.dvarmalchus.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.core.AppUtils;
import com.selnedor.dvarmalchus.core.PrefsManager;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.Extra;
import com.selnedor.dvarmalchus.data_types.Subject;
import com.selnedor.dvarmalchus.repository.DmRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubjectWidgetFactory implements RemoteViewsService.RemoteViewsFactory{
    private ArrayList<String> subjects;
    private Context context = null;


    public SubjectWidgetFactory(Context context, Intent intent){
        this.context = context;
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        Calendar c = AppUtils.getSundayOfWeek(0);
        // The lookup key is the Date.toString text, the form DM dates are kept in. dm may be null,
        // and loadSubjects checks for that.
        String sunday = AppUtils.getSundayMidnight(c).toString();
        DM dm = new DmRepository(context).findByDate(sunday);
        loadSubjects(dm);
    }

    private void loadSubjects(DM dm){
        subjects = new ArrayList<>();
        // Both preferences hold JSON arrays of subject names. Gson reads them into raw lists of
        // strings. A missing ignore list means nothing is skipped.
        String ignoreListString = PrefsManager.getInstance(context).getString("userMenuIgnoreList", null);
        List<String> subjectsToIgnore = new ArrayList<>();
        if(ignoreListString != null){
            Gson gson = new Gson();
            subjectsToIgnore = gson.fromJson(ignoreListString, List.class);
        }

        // If no menu order has been saved, the order comes from the chapters array resource.
        String[] subjectChapters = context.getResources().getStringArray(R.array.chapters);
        String subjectsString = PrefsManager.getInstance(context).getString("userMenu", null);
        List<String> allSubjects = new ArrayList<>();
        if(subjectsString == null){
            for(String subject: subjectChapters)
                allSubjects.add(subject);
        }
        else {
            Gson gson = new Gson();
            allSubjects = gson.fromJson(subjectsString, List.class);
        }
        // Ignored entries are dropped, and fixed daily entries are always kept. Any other entry is
        // kept only if some extra of dm has the same subject, so with a null dm all of those are
        // dropped.
        for(int i=0; i< allSubjects.size(); i++){
            if(subjectsToIgnore.contains(allSubjects.get(i)))
                continue;
            else {
                // Subjects outside the fixed daily list are shown only when this week's extras contain them
                if(!allSubjects.get(i).matches("\u05d7\u05d5\u05de\u05e9 \u05d9\u05d5\u05de\u05d9|\u05ea\u05d4\u05d9\u05dc\u05d9\u05dd|\u05d4\u05d9\u05d5\u05dd \u05d9\u05d5\u05dd|\u05d3\u05d1\u05e8 \u05de\u05dc\u05db\u05d5\u05ea|\u05ea\u05e0\u05d9\u05d0 \u05d9\u05d5\u05de\u05d9|\u05e1\u05e4\u05e8 \u05d4\u05de\u05e6\u05d5\u05d5\u05ea|\u05e8\u05de\u05d1\"\u05dd 3 \u05e4\u05e8\u05e7\u05d9\u05dd|\u05e8\u05de\u05d1\"\u05dd \u05e4\u05e8\u05e7 1")) {
                    if(dm!=null && dm.getExtras()!=null) {
                        boolean isAdded = false;
                        for (Extra extra : dm.getExtras()) {
                            String extraSubject = extra.getSubject();
                            if (extraSubject.equals(allSubjects.get(i))) {
                                isAdded = true;
                            }
                        }
                        if (isAdded) {
                            subjects.add(allSubjects.get(i));
                        }
                    }
                }
                else {
                    subjects.add(allSubjects.get(i));
                }
            }
        }
        // Extras not yet listed are inserted at their own position, in list order, and each insert
        // shifts later items. For example, [A, B, C] with extra X at position 1 becomes [A, X, B,
        // C]. A position past the end of a shorter list adds the extra at the end.
        if(dm!=null && dm.getExtras()!=null){
            List<Extra> extras = dm.getExtras();
            if(extras!=null && extras.size()>0) {
                for (Extra extra : extras) {
                    String subjectName = extra.getSubject();
                    Integer subjectPosition = Integer.valueOf(extra.getPosition());
                    // An extra that the menu loop already kept stays at its menu position. Only
                    // extras that are missing and not ignored are inserted.
                    if (!subjectsToIgnore.contains(subjectName) && !subjects.contains(subjectName)) {
                        subjects.add(Math.min(subjectPosition, subjects.size()), subjectName);
                    }
                }
            }
        }
        // When nothing is left, one placeholder text is added so the widget shows a row instead of
        // an empty list. getViewAt then handles it like any other subject name.
        if(subjects.size() == 0){
            subjects.add("\u05d0\u05d9\u05df \u05e4\u05e8\u05d9\u05d8\u05d9\u05dd \u05dc\u05d4\u05e6\u05d9\u05d2");
        }
    }


    public void onCreate() {
    }

    public int getCount() {
        return subjects.size();
    }

    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.list_item_widget);
        String subject = subjects.get(position);
        rv.setTextViewText(R.id.tvSubject, subject);
        // The icon and the open target are both looked up from the display name through Subject.
        rv.setImageViewResource(R.id.subImage, Subject.getShortcutImageResourceId(subject));

        // Fill-in intent merged into the pending intent template of the collection view.
        Intent fillInIntent = new Intent();
        // Carries the clicked row's subject constant under subject_to_open to whatever the
        // widget's pending intent template launches.
        fillInIntent.putExtra("subject_to_open", Subject.getSubjectConstant(subject));
        rv.setOnClickFillInIntent(R.id.mainListItemLayout, fillInIntent);

        return rv;
    }

    public RemoteViews getLoadingView() {
        // Returning null makes the widget use the default loading view.
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public long getItemId(int position) {
        // Ids are just positions and hasStableIds is false, because the list order can differ
        // between builds.
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    public void onDataSetChanged() {

    }

    public void onDestroy() {

    }
}
