package com.torrerio.android.ext_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrerio.android.cpmp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、加载更多的列表。A header above the list opens while the list is pulled down at its
 * top; released past its height it asks the listener to refresh. A footer below the last row
 * (shown only while the list has rows) asks for more when tapped, or, with auto fetch, when the
 * list comes to rest at its end. The footer is not an item: row positions stay the data indexes.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	/**
	 * The list's own scroll listener belongs to PullDownView, which passes the state changes on.
	 */
	public interface MyOnScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	private ScrollOverListView mListView;
	private View mHeader;
	private ImageView mHeaderArrow;
	private View mHeaderLoading;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private View mFooterLoading;
	private TextView mFooterText;

	private OnPullDownListener mOnPullDownListener;
	private MyOnScrollListener mMyOnScrollListener;

	private boolean mAutoFetchMore = false;
	private int mAutoFetchIndex = 0;
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;
	private float mDownY;
	/** The header's height when open, and the pull that makes a refresh. */
	private int mHeaderHeight;
	/** How far the finger moves down before the pull starts. */
	private int mMoveDeviation;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
		mMoveDeviation = getResources().getDimensionPixelSize(R.dimen.pulldown_move_deviation);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.pulldown_header_arrow);
		mHeaderLoading = mHeader.findViewById(R.id.pulldown_header_loading);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ScrollOverListView(context);
		View footer = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooterLoading = footer.findViewById(R.id.pulldown_footer_loading);
		mFooterText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Not selectable, so a tap on the footer never reaches the screen's OnItemClickListener.
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mMyOnScrollListener != null) {
					mMyOnScrollListener.onScrollStateChanged(view, scrollState);
				}
				if (mAutoFetchMore && scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= view.getCount() - 1 - mAutoFetchIndex) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showFooter(false);
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	/**
	 * @param enable load more by itself when the list comes to rest at its end
	 * @param index how many rows before the end that already counts as the end
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public void setMyOnScrollListener(MyOnScrollListener listener) {
		mMyOnScrollListener = listener;
	}

	/**
	 * A refresh has ended: the header closes and shows the time. The argument (the lists pass
	 * data.isEmpty()) is used by notifyDidDataLoad, which the lists call next.
	 */
	public void notifyDidRefresh(boolean isEmpty) {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderLoading.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setImageResource(R.drawable.z_arrow_down);
		mHeaderText.setText("下拉刷新");
		mHeaderDate.setText("更新于 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	/**
	 * A load-more has ended: the footer can be tapped again.
	 */
	public void notifyDidLoadMore(boolean isEmpty) {
		mLoadingMore = false;
		mFooterLoading.setVisibility(View.GONE);
		mFooterText.setText("更多");
	}

	/**
	 * The data has loaded: header and footer come to rest, and the footer shows only when the
	 * list has rows.
	 */
	public void notifyDidDataLoad(boolean isNoData) {
		if (mRefreshing) {
			notifyDidRefresh(isNoData);
		}
		if (mLoadingMore) {
			notifyDidLoadMore(isNoData);
		}
		showFooter(!isNoData);
	}

	private void showFooter(boolean show) {
		// A footer row with all its views gone takes no height.
		mFooterText.setVisibility(show ? View.VISIBLE : View.GONE);
		mFooterLoading.setVisibility(show && mLoadingMore ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		if (mLoadingMore || mFooterText.getVisibility() != View.VISIBLE
				|| mOnPullDownListener == null) {
			return;
		}
		mLoadingMore = true;
		mFooterLoading.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		mOnPullDownListener.onLoadMore();
	}

	private void refresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderLoading.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& ev.getY() - mDownY > mMoveDeviation && mListView.isAtTop()) {
			// The pull begins: from here on the moves open the header, not scroll the list.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || ev.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}
		// The header opens by half the distance the finger has moved.
		int distance = Math.max((int) (ev.getY() - mDownY) / 2, 0);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(distance);
			boolean release = distance >= mHeaderHeight;
			mHeaderArrow.setImageResource(release ? R.drawable.z_arrow_up : R.drawable.z_arrow_down);
			mHeaderText.setText(release ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (distance >= mHeaderHeight) {
				refresh();
			} else {
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setHeaderHeight(0);
			break;
		}
		return true;
	}
}
