package com.beltato.portable.taximeter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/**
 * Time picker dialog opened at the arguments' "hour" (0 to 23) and "minute", in 12- or 24-hour
 * mode as the device is set. The picked time goes to the listener given to setCallBack.
 */
public class FragmentTimePicker extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener onTimeSet;

    public void setCallBack(TimePickerDialog.OnTimeSetListener onTime) {
        onTimeSet = onTime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), onTimeSet, args.getInt("hour"),
                args.getInt("minute"), DateFormat.is24HourFormat(getActivity()));
    }
}
