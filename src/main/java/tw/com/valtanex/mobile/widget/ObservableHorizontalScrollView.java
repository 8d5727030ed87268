/*
 * HorizontalScrollView that reports each scroll position change to at most one listener, after its
 * own scroll handling has run.
 */
package tw.com.valtanex.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/* 橫向捲動時通知 HorizontalScrollViewListener 的 HorizontalScrollView */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Only one listener is held. Setting another replaces it, and null stops the callbacks.
	 */
	private HorizontalScrollViewListener horizontalScrollViewListener = null;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(HorizontalScrollViewListener horizontalScrollViewListener) {
		this.horizontalScrollViewListener = horizontalScrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first, so the listener sees the view already scrolled.
		super.onScrollChanged(x, y, oldx, oldy);
		if (horizontalScrollViewListener != null) {
			horizontalScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
