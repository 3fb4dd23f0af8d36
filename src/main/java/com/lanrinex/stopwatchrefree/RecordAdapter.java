package com.lanrinex.stopwatchrefree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the activity's own record list, newest first. A record with place -1 is a reset divider.
 */
public class RecordAdapter extends ArrayAdapter<LapRecord> {
    private final int resource;
    private final List<LapRecord> records;

    public RecordAdapter(Context context, int resource, List<LapRecord> records) {
        super(context, resource, records);
        this.resource = resource;
        // ArrayAdapter shows this same list, so setTimes' clear and add change the shown rows
        // directly.
        this.records = records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and colour, so every field and the background are set
        // on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        LapRecord record = getItem(position);
        boolean divider = record.getLapNumber() == -1;
        // 0 removes the grey a reused divider row may still carry.
        row.setBackgroundResource(divider ? R.color.grey : 0);
        ((TextView) row.findViewById(R.id.tv_record_place))
                .setText(divider ? "" : String.valueOf(record.getLapNumber()));
        ((TextView) row.findViewById(R.id.tv_record_lap))
                .setText(divider ? "" : TimeFormatter.format(record.getLapTime()));
        ((TextView) row.findViewById(R.id.tv_record_split))
                .setText(divider ? "" : TimeFormatter.format(record.getTotalTime()));
        return row;
    }

    // Split times in list order, newest first, -1 for dividers; null when there are none.
    public long[] getTimes() {
        // Callers get null rather than an empty array when there is nothing to save.
        if (records.isEmpty())
            return null;
        long[] times = new long[records.size()];
        for (int k = 0; k < times.length; k++) {
            times[k] = records.get(k).getTotalTime();
        }
        return times;
    }

    // Rebuilds the list from split times given oldest first. Lap times and places start again
    // after each divider, since a reset sets the total back to 0.
    public void setTimes(long[] times) {
        records.clear();
        int place = 0;
        long previous = 0;
        for (long time : times) {
            LapRecord record = new LapRecord();
            // Example: {1000, 2500, -1, 800} gives places 1, 2, divider, 1 and laps 1000, 1500,
            // -1, 800.
            if (time == -1) {
                record.setPlace(-1);
                record.setLapTime(-1L);
                place = 0;
                previous = 0;
            } else {
                record.setPlace(++place);
                record.setLapTime(time - previous);
                previous = time;
            }
            record.setSplitTime(time);
            // Inserting at 0 turns oldest-first input into the newest-first list, so getTimes
            // returns the reverse of what came in.
            records.add(0, record);
        }
        notifyDataSetChanged();
    }
}
