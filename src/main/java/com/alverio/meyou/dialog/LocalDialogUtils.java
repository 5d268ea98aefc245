package com.alverio.meyou.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alverio.meyou.utils.Utility;

import java.util.HashMap;

/**
 * Small dialogs used by the search screens.
 */
public class LocalDialogUtils {

    /**
     * A feet + inches picker, preselected at feet / inch (when those values are offered). The
     * values are the server's height lists (Utility.heightFeetMap / heightInchesMap, in their
     * order) once loaded, else 4-7 feet and 0-11 inches. OK writes feet + "' " + inch, e.g.
     * "5' 7", into target.
     */
    public static void showNumberPicker(Activity activity, String feet, String inch, final TextView target) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String[] feetValues = values(Utility.heightFeetMap, 4, 7);
        final String[] inchValues = values(Utility.heightInchesMap, 0, 11);

        final NumberPicker feetNp = createPicker(activity, feetValues, feet);
        final NumberPicker inchNp = createPicker(activity, inchValues, inch);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(feetNp);
        layout.addView(label(activity, "ft"));
        layout.addView(inchNp);
        layout.addView(label(activity, "in"));

        new AlertDialog.Builder(activity)
                .setTitle("Select Height")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(feetValues[feetNp.getValue()] + "' " + inchValues[inchNp.getValue()]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The map's values in its iteration order, or from..to when the map is null or empty.
     */
    private static String[] values(HashMap<String, String> map, int from, int to) {
        if (map != null && !map.isEmpty()) {
            return map.values().toArray(new String[0]);
        }
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(from + i);
        }
        return values;
    }

    private static NumberPicker createPicker(Activity activity, String[] values, String selected) {
        NumberPicker picker = new NumberPicker(activity);
        // No keyboard editing: only the offered values can be picked.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setWrapSelectorWheel(false);
        int index = 0;
        String wanted = selected == null ? "" : selected.trim();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].trim().equals(wanted)) {
                index = i;
                break;
            }
        }
        picker.setValue(index);
        return picker;
    }

    private static TextView label(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        float density = activity.getResources().getDisplayMetrics().density;
        label.setPadding((int) (4 * density), 0, (int) (12 * density), 0);
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return label;
    }
}
