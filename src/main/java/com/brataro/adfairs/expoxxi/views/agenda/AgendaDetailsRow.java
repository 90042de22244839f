/*
 * Shows one agenda entry as a row. The constructor inflates the layout, keeps five text views and
 * sets their fonts, and setData fills them from a start date, an end date and a title. The hour,
 * minutes and date all come from the start date. The duration text is the span between start and
 * end, written out in words for the default locale.
 */
package com.brataro.adfairs.expoxxi.views.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

public class AgendaDetailsRow extends LinearLayout {

    private TextView hourTextView;
    private TextView minutesTextView;
    private TextView titleTextView;
    private TextView timeTextView;
    private TextView dateTextView;

    public AgendaDetailsRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.agenda_details_row, this);

        hourTextView = (TextView) findViewById(R.id.agenda_details_row_timer_hour_view);
        minutesTextView = (TextView) findViewById(R.id.agenda_details_row_timer_minutes_view);
        titleTextView = (TextView) findViewById(R.id.agenda_details_row_title_view);
        timeTextView = (TextView) findViewById(R.id.agenda_details_row_info_text_view);
        dateTextView = (TextView) findViewById(R.id.agenda_details_row_info_date_view);
        hourTextView.setTypeface(FontWrapper.lightTypeface(context));
        minutesTextView.setTypeface(FontWrapper.lightTypeface(context));
        titleTextView.setTypeface(FontWrapper.lightTypeface(context));
        timeTextView.setTypeface(FontWrapper.regularTypeface(context));
        dateTextView.setTypeface(FontWrapper.regularTypeface(context));
    }

    public void setData(Date startDate, Date endDate, String title) {
        // One SimpleDateFormat is reused by applying a new pattern before each format call, so
        // these steps must stay in this order. For example, a start time of 14:05 gives "14" here
        // and "05" after switching to "mm".
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        hourTextView.setText(hourFormat.format(startDate));

        hourFormat.applyPattern("mm");
        minutesTextView.setText(hourFormat.format(startDate));
        titleTextView.setText(title);

        // The Joda Period is built from the two millisecond instants. For example, ends 90 minutes
        // apart print as "1 hour and 30 minutes" in an English locale. An end before the start
        // gives negative fields.
        Period period = new Period(startDate.getTime(), endDate.getTime());
        PeriodFormatter formater = PeriodFormat.wordBased(Locale.getDefault());
        timeTextView.setText(formater.print(period));

        hourFormat.applyPattern("dd.MM.yyyy");
        dateTextView.setText(hourFormat.format(startDate));
    }

}
