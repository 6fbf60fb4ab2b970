/*
 * Checks that a fresh start of the main screen shows the radio-choice country picker as its latest
 * dialog, with two options and a preselected default label.
 */
package com.selnedor.dvarmalchus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnedor.dvarmalchus.dialogs.RadioChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstRunOpensTheCountryPicker() {
        Host.startMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RadioChoiceDialog);
        assertTrue(dialog.isShowing());
        RadioGroup choices = dialog.findViewById(R.id.radioGroup);
        assertEquals(2, choices.getChildCount());
        // The checked button is found through the group's checked id, so the last assertion fails
        // with a null pointer if nothing is preselected.
        RadioButton checked = choices.findViewById(choices.getCheckedRadioButtonId());
        assertEquals("ארץ ישראל", checked.getText().toString());
    }
}
