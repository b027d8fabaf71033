/*
 * Binds rows of a call-history cursor to list items of the contact history screen. newView
 * inflates the row layout. bindView looks up the row's views, reads columns 1 to 6 of the current
 * cursor row, and fills in the end time, the formatted duration, the charged units and the data
 * used in kilobytes. Units are shown only when the user account's showUnits flag is set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.util.Calendar;

public class CallHistoryAdapter extends CursorAdapter
{
  /**
   * These view fields are reassigned on every bindView call, so they only ever refer to the row
   * bound most recently.
   */
  protected LinearLayout rowHolder;
  protected Button callButton;
  protected LinearLayout divider;
  protected TextView timeView;
  protected TextView durationView;
  protected TextView unitsView;
  protected TextView dataUsedView;
  final ContactHistoryActivity activity;
  protected int lastPosition = -1;

  Calendar startDate = Calendar.getInstance();
  Calendar endDate = Calendar.getInstance();
  
  public CallHistoryAdapter(ContactHistoryActivity activity, Context context, Cursor cursor)
  {
    super(context, cursor, 0);
    this.activity = activity;
  }
  
  /**
   * Splits the seconds into hours, minutes and seconds, each padded to at least two digits. For
   * example, 3725 gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours are not capped, so 360000
   * gives "100:00:00".
   */
  public String formatDuration(int durationSeconds)
  {
    int h = durationSeconds / 3600;
    int m = (durationSeconds % 3600) / 60;
    int s = durationSeconds % 60;
    
    return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
  }
  
  public void bindView(View view, Context context, Cursor cursor)
  {
    this.rowHolder = ((LinearLayout)view.findViewById(ViewIds.linearLayoutListRowHolder));
    
    this.callButton = ((Button)view.findViewById(ViewIds.buttonCall));
    this.divider = ((LinearLayout)view.findViewById(ViewIds.linearLayoutDivider));
    this.timeView = ((TextView)view.findViewById(ViewIds.textViewTime));
    this.durationView = ((TextView)view.findViewById(ViewIds.textViewDuration));
    this.unitsView = ((TextView)view.findViewById(ViewIds.textViewUnits));
    this.dataUsedView = ((TextView)view.findViewById(ViewIds.textViewDataUsed));
    
    // Columns are read by index, so the cursor's query must keep this column order.
    String start = cursor.getString(1);
    int durationSeconds = cursor.getInt(2);
    int unitsInHundredths = cursor.getInt(3);
    int dataUsedBytes = cursor.getInt(4);
    String startTime = cursor.getString(5);
    String endTime = cursor.getString(6);
    
    // The time label shows the end-time column.
    this.timeView.setText(endTime);

    String duration = formatDuration(durationSeconds);

    // Units are stored in hundredths. For example, 250 becomes 2.5 and is shown as "2.5 " followed
    // by the units label; zero or negative values show the no-units label instead.
    double units = unitsInHundredths / 100.0D;
    // Integer division truncates, so 1999 bytes shows as "1kB".
    int dataUsedInK = dataUsedBytes / 1000;
    
    if (CallSignaling.userAccount.showUnits) {
      // 0 is View.VISIBLE.
      this.unitsView.setVisibility(0);
      if (units > 0.0D) {
        this.unitsView.setText(units + " " + Strings.unitsLabel);
      } else {
        this.unitsView.setText(Strings.noUnitsLabel);
      }
    } else {
      // 8 is View.GONE, so the hidden units view takes no space in the row.
      this.unitsView.setVisibility(8);
    }
    this.dataUsedView.setText(dataUsedInK + "kB");
    
    this.durationView.setText(duration);
  }
  
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
    LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
    
    // attachToRoot is false because the list itself adds the returned row to its parent.
    View view = inflater.inflate(LayoutResources.contact_history_listitem, parent, false);
    return view;
  }
}
