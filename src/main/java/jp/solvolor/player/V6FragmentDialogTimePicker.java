/*
 * Shows an hour-and-minute picker dialog and hands the chosen time to a callback. newInstance
 * stores the callback, which must be Parcelable to go into the Bundle, together with the starting
 * hour and minute as fragment arguments. onViewCreated binds the two NumberPickers, reads the
 * arguments back, sets each picker's range, two-digit formatting and divider colour, and then sets
 * the starting values. The Set button reports both wheel values to the callback and dismisses,
 * while Cancel only dismisses. onCreateDialog removes the title bar and makes the window
 * background transparent.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.reflect.Field;

import jp.solvolor.contract.EditMyFavoriteProgramContract;

public class V6FragmentDialogTimePicker extends DialogFragment {
    /**
     * Argument keys written by newInstance and read in onViewCreated; if the keys differ, the
     * reads give null for the callback and 0 for the hour and minute.
     */
    private static String CALL_BACK_KEY = "CALL_BACK_KEY";
    private static String HOUR_KEY = "HOUR_KEY";
    private static String MINUTE_KEY = "MINUTE_KEY";
    @BindView(R.id.hour_picker)
    public NumberPicker hourPicker;
    @BindView(R.id.minute_picker)
    public NumberPicker minutePicker;
    /**
     * Read from the arguments in onViewCreated, so it is null until the view exists; onClick
     * relies on it being set by then.
     */
    private EditMyFavoriteProgramContract.EditMyFavoriteView callback;

    public static V6FragmentDialogTimePicker newInstance(@NonNull EditMyFavoriteProgramContract.EditMyFavoriteView callback, int starHour, int starMinute) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALL_BACK_KEY, callback);
        bundle.putInt(HOUR_KEY, starHour);
        bundle.putInt(MINUTE_KEY, starMinute);
        V6FragmentDialogTimePicker fragment = new V6FragmentDialogTimePicker();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_time_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        callback = bundle.getParcelable(CALL_BACK_KEY);
        int starHour = bundle.getInt(HOUR_KEY);
        int starMinute = bundle.getInt(MINUTE_KEY);

        // Hours run from 5 to 28 rather than 0 to 23, so values past 23 are offered as they are.
        // The range is set before setValue, and with wrapping off an out-of-range start value is
        // clamped to the nearest end, so 3 becomes 5.
        hourPicker.setMinValue(5);
        hourPicker.setMaxValue(28);
        hourPicker.setWrapSelectorWheel(false);
        // Pads to two digits, so 5 shows as "05" and 28 stays "28".
        hourPicker.setFormatter(value -> String.format("%02d", value));
        // change divider colour
        setDividerColor(hourPicker,getResources().getColor(R.color.color_blue_400));
        hourPicker.setValue(starHour);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setFormatter(value -> String.format("%02d", value));
        setDividerColor(minutePicker,getResources().getColor(R.color.color_blue_400));
        minutePicker.setValue(starMinute);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets its content, which is why it comes
        // right after the Dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        return dialog;
    }

    @OnClick({R.id.btn_cancel, R.id.btn_set})
    public void onClick(View view) {
        // Set has no break, so it falls through into the Cancel branch. The callback gets the
        // current values, for example 26 and 5, and then the dialog is dismissed in both cases.
        switch (view.getId()) {
            case R.id.btn_set:
                callback.onTimeSet(hourPicker.getValue(), minutePicker.getValue());
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Finds NumberPicker's private selection-divider field by name and replaces its drawable with
     * a solid ColorDrawable of the given colour. If no field has that name nothing changes, and
     * reflection errors are only printed, so the picker keeps its default divider.
     */
    private void setDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Stops at the first match, since a class declares each field name only once.
                break;
            }
        }
    }
}
