/*
 * Wraps a ListView with one inflated header and one footer whose hint texts follow the gesture.
 * onTouchEvent reads raw Y deltas. On MOVE it grows the header by the finger travel divided by
 * 1.8, or adds up upward pull. On any other action it decides whether to fire a callback and then
 * resets. The refreshing and loading flags block repeat callbacks until the caller ends them with
 * stopRefresh or stopLoadMore. Every event still reaches ListView, so normal scrolling continues.
 */
package com.torrorio.rmtj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.rmtj.R;

/**
 * 下拉刷新、上拉加载的列表。列表头部恰好一个（下拉刷新头），所以数据行从位置 1 开始。
 * 在顶部下拉超过阈值松手时调用 onRefresh；加载打开时显示底部，点击它或在底部上拉超过阈值松手时调用 onLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Pixels of header height, or of upward travel, that must be exceeded at release for a
	 * callback to fire.
	 */
	private static final int PULL_THRESHOLD = 60;

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View footerContent;
	private TextView footerHint;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	/**
	 * Set when the listener is called and cleared only by stopRefresh or stopLoadMore. While set,
	 * further pulls of that kind are ignored.
	 */
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw Y of the previous event; it is -1 between gestures.
	 */
	private float lastY = -1;
	/**
	 * Upward finger travel added up while the footer is visible. It is reset on each DOWN and each
	 * release.
	 */
	private float pulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header starts collapsed; its content height is the only thing a pull changes.
		setHeaderHeight(0);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// A footer tap goes through the same guarded path as a pull up, so it cannot start a
		// second load.
		footerContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Collapses an open header, so turning refresh off hides it at once.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Resets the hint, so a footer shown again does not keep a ready or loading text.
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		// The header stays open through the whole refresh and collapses only here.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		// Puts the label from resources in front of the caller's text.
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// At the start of a gesture, note where it began and forget any earlier upward pull.
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive dy means the finger moved down since the previous event.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header reacts only while refresh is on and idle and the first position (the
			// header) is visible. The finger must also move down, or the header must already be
			// open, so pushing back up shrinks it.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || headerContent.getLayoutParams().height > 0)) {
				// Growth is the move divided by 1.8, floored at 0. A single 300 px downward move
				// adds (int)(300 / 1.8) = 166 px, well past the 60 px threshold.
				setHeaderHeight(Math.max(0, headerContent.getLayoutParams().height + (int) (dy / 1.8f)));
				headerHint.setText(headerContent.getLayoutParams().height > PULL_THRESHOLD
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				pulledUp -= dy;
				footerHint.setText(pulledUp > PULL_THRESHOLD
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every other action value, including UP and CANCEL, ends the gesture here.
		default:
			lastY = -1;
			// A header taller than 60 px at release starts a refresh and stays open, showing the
			// loading hint, until stopRefresh.
			if (headerContent.getLayoutParams().height > PULL_THRESHOLD && pullRefreshEnable && !refreshing) {
				refreshing = true;
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				// After a short pull the header collapses; during a refresh it is left open.
				setHeaderHeight(0);
			}
			// More than 60 px of upward travel in this gesture triggers loading through the same
			// guarded path as a footer tap.
			if (pulledUp > PULL_THRESHOLD) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
		// The event always reaches ListView, so scrolling still works.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Refuses a second load while one is outstanding or while loading is switched off.
		if (pullLoadEnable && !loading) {
			loading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		// The cast requires the header layout to place xlistview_header_content inside a
		// LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}
}
