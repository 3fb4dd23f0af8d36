/*
 * Builds a plain-text report of lap records and offers it through the system share chooser:
 * share() puts the text from buildShareText() into an ACTION_SEND intent of type text/plain.
 */
package com.lanrinex.stopwatchrefree.Utils;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.lanrinex.stopwatchrefree.LapRecord;
import com.lanrinex.stopwatchrefree.R;
import com.lanrinex.stopwatchrefree.TimeFormatter;

import java.util.ArrayList;

public class RecordSharer {
	public static void share(Context context, ArrayList<LapRecord> records) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, buildShareText(context, records));
		intent.setType("text/plain");
		context.startActivity(Intent.createChooser(intent, context
				.getResources().getText(R.string.send_to)));
	}

	public static String buildShareText(Context context,
			ArrayList<LapRecord> records) {
		Time today = new Time();
		today.setToNow();
		StringBuilder records_text = new StringBuilder();
		// 构建文本内容
		records_text.append(context.getString(R.string.shared_records_title));
		// format3339 gives text shaped like 2020-01-31T14:05:09 plus a zone part, so characters 0
		// to 10 are the date and 11 to 19 the time, joined here by a space.
		records_text.append("\n" + today.format3339(false).substring(0, 10)
				+ " " + today.format3339(false).substring(11, 19));
		records_text.append("\n");
		// A null list counts as empty, so the result is then just the title and timestamp lines.
		int size = (records == null) ? 0 : records.size();
		if (size != 0) {
			// The list is walked from its end back to its start, so the last record appears first.
			for (int i = size - 1; i >= 0; i--) {
				// A record with lap number -1 adds no text, but the newline below still adds an
				// empty line for it.
				if (records.get(i).getLapNumber() != -1) {
					records_text
							.append(records.get(i).getLapNumber()
									+ " \t"
									+ TimeFormatter.format(records.get(i).getLapTime())
									+ " \t"
									+ TimeFormatter.format(records.get(i).getTotalTime()));
				}
				records_text.append("\n");
			}
		}
		return records_text.toString();
	}
	
}
