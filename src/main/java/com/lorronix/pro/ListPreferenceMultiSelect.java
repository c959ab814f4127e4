/*
 * A multi-choice list preference. When the dialog opens, it ticks each entry whose value appears
 * in the stored string. Clicks flip the matching slot in checked. On OK, the ticked values are
 * joined in entry order, and the change listener may veto the result before it is saved. Cancel
 * leaves the stored value unchanged.
 */
package com.lorronix.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A ListPreference whose dialog ticks several entries. The value joins the ticked entry values
 * with " OR calendar_id=", the form the event queries splice into "(calendar_id=" + value + ")".
 */
public class ListPreferenceMultiSelect extends ListPreference {

	static final String SEPARATOR = " OR calendar_id=";

	private boolean[] checked;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] values = getEntryValues();
		// Splitting "3 OR calendar_id=7" gives ["3", "7"]. An unset value becomes the text "null",
		// which matches no normal entry value.
		List<String> ticked = Arrays.asList(String.valueOf(getValue()).split(SEPARATOR));
		checked = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			checked[i] = ticked.contains(values[i].toString());
		}
		builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult) return;
		// With nothing ticked, the saved value is the empty string.
		String value = "";
		CharSequence[] values = getEntryValues();
		for (int i = 0; i < values.length; i++) {
			if (checked[i]) {
				if (value.length() > 0) value += SEPARATOR;
				value += values[i];
			}
		}
		// setValue runs only when the change listener accepts the new string.
		if (callChangeListener(value)) {
			setValue(value);
		}
	}
}
