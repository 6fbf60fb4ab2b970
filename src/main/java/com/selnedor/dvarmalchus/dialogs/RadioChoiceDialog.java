/*
 * Shows one radio button per string in a label array resource and stores the chosen option in
 * PrefsManager under prefKey. Construction only sets the layout and the button listeners. onCreate
 * runs when the dialog is first shown: it reads the label array and the optional value array,
 * builds the buttons and checks the one matching the stored preference. OK saves the choice for
 * the keys it handles, then calls the listener with prefKey, and both OK and Cancel dismiss.
 * radioGroup, labels and values are set in onCreate, so onClick depends on the dialog having been
 * shown.
 */
package com.selnedor.dvarmalchus.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.selnedor.dvarmalchus.R;
import com.selnedor.dvarmalchus.core.PrefsManager;

import java.util.Arrays;
import java.util.List;

public class RadioChoiceDialog extends AppCompatDialog implements View.OnClickListener {

    private RadioGroup radioGroup;
    private List<String> labels;
    private List<String> values;
    private String prefKey;
    private final String defaultValue;
    private int labelsArrayId;
    /**
     * -1 means no values array, in which case options are matched against the stored preference by
     * label only.
     */
    private int valuesArrayId = -1;
    private String title;
    private String description;
    private OnChoiceSelectedListener listener;


    /**
     * Takes only a labels array, so values stays null and options are matched by label.
     */
    public RadioChoiceDialog(Context context, String key, String defaultValue, int itemsArrayId, String title, OnChoiceSelectedListener listener) {
        super(context);
        this.prefKey = key;
        this.defaultValue = defaultValue;
        this.labelsArrayId = itemsArrayId;
        this.title = title;
        this.listener = listener;
        setupViews();
    }

    public RadioChoiceDialog(Context context, String key, String defaultValue, int labelsArrayId, int valuesArrayId, String title, OnChoiceSelectedListener listener) {
        super(context);
        this.prefKey = key;
        this.defaultValue = defaultValue;
        this.labelsArrayId = labelsArrayId;
        this.valuesArrayId = valuesArrayId;
        this.title = title;
        this.description = description;
        this.listener = listener;
        setupViews();
    }

    public RadioChoiceDialog(Context context, String key, String defaultValue, int labelsArrayId, int valuesArrayId, String title, String description, OnChoiceSelectedListener listener) {
        super(context);
        this.prefKey = key;
        this.defaultValue = defaultValue;
        this.labelsArrayId = labelsArrayId;
        this.valuesArrayId = valuesArrayId;
        this.title = title;
        this.description = description;
        this.listener = listener;
        setupViews();
    }


    private void setupViews() {
        // The layout supplies its own title view, so the window title bar is removed.
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_radio_buttons);
        final TextView tvOk = findViewById(R.id.ok);
        final  TextView tvCancel = findViewById(R.id.cancel);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            View radioButton = radioGroup.findViewById(selectedId);
            int idx = radioGroup.indexOfChild(radioButton);
            // "userCountry" is stored as one of two fixed strings. Any label other than "ארץ
            // ישראל" is saved as "חוץ לארץ". With no button checked (idx -1) nothing is saved.
            if (idx >= 0 && prefKey.equals("userCountry")) {
                PrefsManager.getInstance(getContext()).saveString(prefKey,
                        !labels.get(idx).equals("ארץ ישראל") ? "חוץ לארץ"
                                : "ארץ ישראל");
            } else if (idx >= 0 && (prefKey.equals("pdfViewer") || prefKey.equals("tehilim_viewer"))) {
                // For these keys the stored value comes from the values array at the first label
                // equal to the chosen one, so values must have been loaded from a values array.
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(idx).equals(labels.get(i))) {
                        PrefsManager.getInstance(getContext()).saveString(prefKey, values.get(i));
                        break;
                    }
                }


            }

            // The listener runs on every OK press, including ones where nothing was saved.
            if (listener != null) {
                listener.onSelected(prefKey);
            }
        }
        this.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and description views keep their layout state unless a value was given.
        if (title != null) {
            this.setTitle(title);
            TextView tvTitle = findViewById(R.id.dialogTitle);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title );
            }
        }
        if (description != null) {
            TextView tvDescription = findViewById(R.id.dialogDescription);
            if (tvDescription != null) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(description);
            }
        }
        radioGroup = findViewById(R.id.radioGroup);
        // labels and values are index-aligned: value i belongs to label i.
        labels = Arrays.asList(getContext().getResources().getStringArray(labelsArrayId));
        if (valuesArrayId != -1) {
            values = Arrays.asList(getContext().getResources().getStringArray(valuesArrayId));
        }
        for (int i = 0; i < labels.size(); i++) {

            String label = labels.get(i);
            String value = values != null ? values.get(i) : "";
            int idx = i;
            RadioButton radioButton = createRadioButton(idx, label);

            if (radioGroup != null) {
                radioGroup.addView(radioButton);
            }
            // The stored choice is read with defaultValue as fallback, and a null result checks
            // the first button.
            String prefsVal = PrefsManager.getInstance(getContext()).getString(prefKey, defaultValue);
            if (prefsVal == null && idx == 0) {
                radioGroup.check(idx);
                continue;
            }
            // A stored value is tried first, then a stored label, which is how userCountry's saved
            // label is found again. If several buttons match, the last one checked wins because a
            // RadioGroup keeps only one checked.
            if (!TextUtils.isEmpty(value) && value.equals(prefsVal)) {
                radioGroup.check(idx);
                continue;
            }
            if (prefsVal != null && label.equals(prefsVal))
                radioGroup.check(idx);


        }


    }

    private RadioButton createRadioButton(int idx, String label) {
        final RadioButton radioButton = (RadioButton) ((LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.check_right_radio_button,null);
        // The button id equals its index, so radioGroup.check(idx) and the checked id both refer
        // to positions in labels.
        radioButton.setId(idx);
        radioButton.setText(label);
        radioButton.setTextColor(Color.BLACK);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return radioButton;
    }


    /**
     * Receives the preference key after an OK press.
     */
    public interface OnChoiceSelectedListener {
        void onSelected(String prefKey);
    }


}
