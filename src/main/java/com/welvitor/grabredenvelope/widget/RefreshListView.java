/*
 * A ListView with a pull-down header that refreshes and a footer that loads more when pulled up or
 * tapped. onTouchEvent turns drags into the header's height and the footer's bottom margin; on
 * release it either starts the work or springs back. The refreshing and loading flags block
 * repeated starts. The listener's onRefresh or onLoadMore is called synchronously, and the owner
 * must call stopRefresh or stopLoadMore once its data is in. Otherwise the header stays open or
 * the footer keeps its busy text, and further pulls are ignored.
 */
package com.welvitor.grabredenvelope.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.grabredenvelope.R;

/**
 * 类说明：下拉刷新、上拉（或点击底部）加载更多的ListView
 */
public class RefreshListView extends ListView {

	public interface IRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Raw pixels, not dp, of footer pull needed for a release to load more.
	 */
	private static final int PULL_LOAD_DISTANCE = 50;

	private IRefreshListViewListener listener;
	/**
	 * -1 means no drag is being tracked.
	 */
	private float lastY = -1;

	private View header, headerContent;
	private View headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	/**
	 * 60dp: the header's open height during a refresh, and the pull height that must be passed for
	 * a release to refresh.
	 */
	private int headerHeight;

	private View footer, footerContent, footerProgress;
	private TextView footerHint;

	/**
	 * Pull refresh is on by default; pull load starts off, set so by the constructor.
	 */
	private boolean enablePullRefresh = true, enablePullLoad, refreshing, loading;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_listview_header, null);
		headerContent = header.findViewById(R.id.refresh_listview_header_content);
		headerArrow = header.findViewById(R.id.refresh_listview_header_arrow);
		headerProgress = header.findViewById(R.id.refresh_listview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.refresh_listview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.refresh_listview_header_time);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header content starts at zero height, so it stays hidden until pulled.
		headerContent.getLayoutParams().height = 0;
		addHeaderView(header);

		footer = inflater.inflate(R.layout.refresh_listview_footer, null);
		footerContent = footer.findViewById(R.id.refresh_listview_footer_content);
		footerProgress = footer.findViewById(R.id.refresh_listview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.refresh_listview_footer_hint_textview);
		addFooterView(footer);
		setPullLoadEnable(false);
	}

	public void setRefreshListViewListener(IRefreshListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			footerContent.setVisibility(View.VISIBLE);
			footerHint.setText("查看更多");
			// Tapping the footer loads more without a pull; startLoadMore's guard ignores taps
			// while work is running.
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(View.GONE);
			footer.setOnClickListener(null);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新时间：" + time);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			// The header collapses after refreshing is cleared, which lets setHeaderHeight reset
			// the hint and the arrow.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("查看更多");
		}
	}

	private void startRefresh() {
		// refreshing is set before setHeaderHeight, which leaves the hint and arrow alone while
		// refreshing, so the loading text is not overwritten.
		refreshing = true;
		headerArrow.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText("正在加载...");
		setHeaderHeight(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// No load starts while one is running or a refresh is in progress.
		if (loading || refreshing) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
		if (!refreshing) {
			// The header is ready only strictly past headerHeight. At density 2 that is 120 px,
			// and a raw drag of 216 px gives 216/1.8 = 120, which is not yet ready.
			boolean ready = height > headerHeight;
			headerHint.setText(ready ? "松开刷新数据" : "下拉刷新");
			headerArrow.setRotation(ready ? 180 : 0);
		}
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		// Pulling up grows the bottom margin under the footer content; negative values clamp to 0.
		lp.bottomMargin = Math.max(margin, 0);
		footerContent.setLayoutParams(lp);
		if (!loading) {
			footerHint.setText(margin > PULL_LOAD_DISTANCE ? "松开载入更多" : "查看更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose DOWN went elsewhere starts tracking from the first event seen here.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		// The margin is read before handling, so the release branch acts on the margin the last
		// move left.
		int footerMargin = ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerContent.getLayoutParams().height > 0 || deltaY > 0)) {
				// The drag distance is divided by 1.8 for resistance; setSelection(0) keeps the
				// growing header in view.
				setHeaderHeight(headerContent.getLayoutParams().height + (int) (deltaY / 1.8f));
				setSelection(0);
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin > 0 || deltaY < 0)) {
				// Pulling up at the last row gives a negative deltaY, so the margin grows by
				// |deltaY|/1.8.
				setFooterMargin(footerMargin - (int) (deltaY / 1.8f));
			}
			break;
		default:
			// Every action other than DOWN and MOVE ends the drag, UP and CANCEL included.
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > 0) {
				// Past the threshold a refresh starts, and the header stays open at headerHeight;
				// otherwise it collapses to 0.
				if (enablePullRefresh && headerContent.getLayoutParams().height > headerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (footerMargin > 0) {
				if (enablePullLoad && footerMargin > PULL_LOAD_DISTANCE) {
					startLoadMore();
				}
				// The margin always springs back to 0, whether or not a load started.
				setFooterMargin(0);
			}
			break;
		}
		// super still gets the event, so normal scrolling goes on alongside the pull.
		return super.onTouchEvent(ev);
	}
}
