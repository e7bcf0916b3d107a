/*
 * Draws a month grid from plain LinearLayouts and TextViews. build() clears every child, then adds
 * a title row with previous and next arrows, a weekday row starting on Sunday, and six rows of
 * seven day cells. The month field holds the first day of the shown month; each arrow shifts it by
 * one month and rebuilds. Only days of that month get a number and a click handler, which passes
 * that day's Date to the listener given to setOnItemClickListener.
 */
package com.torrorio.rmtj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：显示一个月的日期，‹ › 翻月；点某一天时以该日期调用 OnItemClick
 */
public class CalendarView extends LinearLayout {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private final Calendar month = Calendar.getInstance();
	private OnItemClickListener listener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Pinning day 1 lets build find the grid's start from that day's weekday, and adding whole
		// months to it never overflows into a later month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		build();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private void build() {
		// Dropping every row first keeps the child order fixed: title row at index 0, weekday row
		// at 1, then the six week rows.
		removeAllViews();
		LinearLayout title = row();
		title.addView(cell("‹", new OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				build();
			}
		}));
		title.addView(cell(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", null));
		title.addView(cell("›", new OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				build();
			}
		}));
		LinearLayout week = row();
		for (String w : WEEK) {
			week.addView(cell(w, null));
		}
		// The clone is walked through the grid so that month itself is left untouched.
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday on or before day 1: DAY_OF_WEEK is 1 for Sunday, so a month
		// whose day 1 is a Wednesday (4) moves back 3 days.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		// Six rows of seven cover 42 days, which is enough for any month wherever it starts; the
		// cells outside the month stay blank and unclickable.
		for (int r = 0; r < 6; r++) {
			LinearLayout line = row();
			for (int c = 0; c < 7; c++) {
				// Copied into a final local so each cell's listener reports its own day, not the
				// walker's later value.
				final Date date = day.getTime();
				boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				TextView t = cell(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "",
						inMonth ? new OnClickListener() {
							public void onClick(View v) {
								if (listener != null) {
									listener.OnItemClick(date);
								}
							}
						} : null);
				line.addView(t);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		// row() both creates a row and appends it to this view, so rows appear in the order they
		// are requested.
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text, OnClickListener click) {
		TextView t = new TextView(getContext());
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.BLACK);
		t.setPadding(0, 12, 0, 12);
		t.setOnClickListener(click);
		// Zero width with weight 1 gives every cell an equal share of its row.
		t.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return t;
	}
}
