/*
 * Lists stored DM entries as rows showing each title with a delete control, ordered as the reverse
 * of DM.DateComparator. Pressing delete logs a "delete_week" event to both analytics services and
 * removes the entry from the repository by date. It then deletes every file under basePath named
 * by the entry's content and extras, and reloads and re-sorts the list. dmList is the state shared
 * by getItemCount and onBindViewHolder, and a null list from the repository shows zero rows.
 */
package com.selnedor.dvarmalchus.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.data_types.DM;
import com.selnedor.dvarmalchus.data_types.DMContent;
import com.selnedor.dvarmalchus.data_types.Extra;
import com.selnedor.dvarmalchus.repository.DmRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OldDmAdapter extends RecyclerView.Adapter<OldDmAdapter.OldDmViewHolder> {

    private DmRepository storage;
    private String basePath;
    private final Tracker tracker;
    private final FirebaseAnalytics analytics;
    private List<DM> dmList;

    public OldDmAdapter(DmRepository storage, String basePath, Tracker tracker, FirebaseAnalytics analytics) {
        dmList = storage.getAll();
        if (dmList != null) {
            // Collections.sort is stable, so entries with equal dates keep repository order until
            // the reverse flips them.
            Collections.sort(dmList, new DM.DateComparator());
            Collections.reverse(dmList);
        }
        this.storage = storage;
        this.basePath = basePath;
        this.tracker = tracker;
        this.analytics = analytics;
    }

    @Override
    public void onBindViewHolder(OldDmViewHolder holder, int position) {
        final DM dm = dmList.get(position);
        // The listener captures this row's dm, so it deletes the entry bound here even though
        // dmList is replaced inside it.
        holder.delete.setOnClickListener(view -> {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("delete_week")
                    .setAction(dm.getTitle())
                    .build());
            Bundle bundle = new Bundle();
            bundle.putString("delete_name", dm.getTitle());
            analytics.logEvent("delete_week", bundle);
            // The in-memory dm still holds the content needed to find the files after its record
            // is gone.
            storage.deleteByDate(dm.getDate());
            ArrayList<String> contentFiles = collectFileNames(dm);
            for (String name : contentFiles) {
                // Each stored name maps to one flat entry under basePath with slashes turned into
                // underscores, so "a/b/c.pdf" is deleted as basePath/a_b_c.pdf.
                deleteRecursively(new File(basePath + "/" + name.replace("/", "_")));
            }
            // The list is reloaded from storage, newest first again, and all rows are rebound,
            // because positions after the deleted row have shifted.
            dmList = storage.getAll();
            if (dmList != null) {
                Collections.sort(dmList, new DM.DateComparator());
                Collections.reverse(dmList);
            }
            notifyDataSetChanged();
        });
        holder.parasha.setText(dm.getTitle());
    }

    @Override
    public int getItemCount() {
        return dmList == null ? 0 : dmList.size();
    }

    @Override
    public OldDmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu_dm, parent, false);
        return new OldDmViewHolder(v);
    }

    /**
     * Gathers the file names a DM refers to: the dvarMalchus item, then for days 1 through 7 the
     * chumash, tanaya, tanaya NoBiur variant, yomyom, rambam1, rambam3 and seerm items, then the
     * extras.
     */
    private ArrayList<String> collectFileNames(DM dm) {
        DMContent dmc = dm.getContent();
        ArrayList<String> aList = new ArrayList<>();
        aList.add(dm.getContent().getContent("dvarMalchus", null));
        for (int i = 1; i <= 7; i++) {
            String index = String.valueOf(i);
            aList.add(dmc.getContent("chumash", index));
            // After this name comes its NoBiur variant: "t/meuberet/1.pdf" becomes
            // "t/meuberetNoBiur/1.pdf", otherwise "regular" becomes "regularNoBiur", and a name
            // containing neither stays unchanged.
            aList.add(dmc.getContent("tanaya", index));
            // matching "NoBiur" variant of the tanaya file
            aList.add(dmc.getContent("tanaya", index).contains("meuberet") ? dmc.getContent("tanaya", index).replace("meuberet", "meuberetNoBiur") : dmc.getContent("tanaya", index).replace("regular", "regularNoBiur"));
            aList.add(dmc.getContent("tanaya", index));
            aList.add(dmc.getContent("yomyom", index));
            aList.add(dmc.getContent("rambam1", index));
            aList.add(dmc.getContent("rambam3", index));
            aList.add(dmc.getContent("seerm", index));
        }
        if (dm.getExtras() != null && dm.getExtras().size() > 0) {
            for (Extra extra : dm.getExtras()) {
                // A "daily" extra adds each non-null, non-empty entry of its array, and any other
                // extra adds its single url.
                if (extra.getType().equals("daily")) {
                    for (int j = 0; j < extra.getArr().size(); j++) {
                        if (extra.getArr().get(j) != null && !extra.getArr().get(j).equals("")) {
                            aList.add(extra.getArr().get(j));
                        }
                    }
                } else {
                    aList.add(extra.getUrl());
                }
            }
        }
        return aList;
    }

    /**
     * Deletion is depth-first because File.delete fails on a non-empty directory. The boolean
     * results are ignored, so anything that fails to delete stays without notice.
     */
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File childFile : file.listFiles())
                deleteRecursively(childFile);
        }
        file.delete();
    }

    /**
     * The fields are not private so that the bindings can assign them when ButterKnife.bind runs
     * in the constructor.
     */
    public class OldDmViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.delete)
        View delete;
        @BindView(R.id.parasha)
        TextView parasha;

        public OldDmViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
