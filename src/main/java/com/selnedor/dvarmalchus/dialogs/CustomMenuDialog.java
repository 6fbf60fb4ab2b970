/*
 * Lets the user reorder, remove and hide entries of a personal menu, then saves the result to
 * default SharedPreferences. The dialog and its inner adapter share items and ignoredItems.
 * Dragging or swiping a row changes items through PlainTouchCallback, and each checkbox adds its
 * entry to ignoredItems or removes it. Save writes the shown entries in their current order under
 * "userMenu" and the hidden ones under "userMenuIgnoreList", then notifies the owning context.
 * Cancel writes nothing, but gestures have already reordered and shortened the caller's list in
 * place.
 */
package com.selnedor.dvarmalchus.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selnedor.dvarmalchus.PageCallback;
import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.adapters.PlainTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomMenuDialog extends AppCompatDialog implements View.OnClickListener {

    private final RecyclerView recyclerView;
    private List<String> ignoredItems;
    private List<String> items = new ArrayList<>();

    public interface MenuSaveListener {
        void onMenuSaved();
    }

    private MenuSaveListener listener;
    private SharedPreferences prefs;


    public CustomMenuDialog(Context context, List<String> items) {
        super(context);
        // The context must implement MenuSaveListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (MenuSaveListener) context;
        this.items = items;
        setTitle("תפריט אישי");
        setContentView(R.layout.dialog_create_custom_menu);
        recyclerView = findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Entries hidden in an earlier save start unchecked, and with no saved list every entry
        // starts checked.
        String ignoreListStr = prefs.getString("userMenuIgnoreList", null);
        ignoredItems = new ArrayList<>();
        if (ignoreListStr != null) {
            ignoredItems = new Gson().fromJson(ignoreListStr, List.class);
        }
        CustomMenuAdapter adapter = new CustomMenuAdapter(items);
        // The adapter is also the PageCallback, so drag and swipe gestures change items directly.
        PlainTouchCallback callback = new PlainTouchCallback(adapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.save:
                List<String> newMenu = new ArrayList<>();
                // Filtering keeps the dragged order: items ["A","B","C"] with "B" ignored saves
                // ["A","C"].
                for (int i = 0; i < items.size(); i++) {
                    if (!ignoredItems.contains(items.get(i))) {
                        newMenu.add(items.get(i));
                    }
                }
                String menuJson = new Gson().toJson(newMenu);
                // commit writes synchronously, so both keys are stored before onMenuSaved runs.
                prefs.edit().putString("userMenu", menuJson).commit();
                prefs.edit().putString("userMenuIgnoreList", new Gson().toJson(ignoredItems)).commit();
                listener.onMenuSaved();
                dismiss();
        }
    }

    public class CustomMenuAdapter extends RecyclerView.Adapter<CustomMenuAdapter.ItemViewHolder> implements PageCallback {

        public CustomMenuAdapter(List<String> items) {
            CustomMenuDialog.this.items = items;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final CheckBox checkBox = holder.checkBox;
            // Each bind resets the row layout to a fully transparent background, so a recycled row
            // shows no leftover color.
            holder.mainLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            final String item = items.get(position);
            holder.titleView.setText(item);
            // The checkbox state is set on every bind because recycled holders carry the previous
            // row's state.
            if (!ignoredItems.contains(item)) {
                checkBox.setChecked(true);
            } else
                checkBox.setChecked(false);
            // The tag carries the entry name. When the click listener runs the checkbox already
            // shows its new state, so unchecking hides the entry and checking shows it again.
            checkBox.setTag(item);
            checkBox.setOnClickListener(view -> {
                String chbxName = (String) view.getTag();
                if (!checkBox.isChecked()) {
                    ignoredItems.add(chbxName);
                } else
                    ignoredItems.remove(chbxName);
            });
        }

        @Override
        public void onComplete() {
            // Rebinding every row after a drag clears any drag tint left on moved rows.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onItemDismissed(int position) {
            // A swiped entry leaves items, so it is absent from the saved menu whether or not it
            // was hidden.
            items.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Adjacent swaps shift the rows between the two positions by one: moving from 1 to 3
            // in [A,B,C,D] swaps 1 with 2, then 2 with 3, giving [A,C,D,B].
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            notifyItemMoved(from, to);
        }


        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mainLayout;
            protected TextView titleView;
            protected CheckBox checkBox;

            public ItemViewHolder(View view) {
                super(view);
                mainLayout = view.findViewById(R.id.mainListItemLayout);
                titleView = view.findViewById(R.id.item);
                checkBox = view.findViewById(R.id.show);
            }


        }
    }


}
