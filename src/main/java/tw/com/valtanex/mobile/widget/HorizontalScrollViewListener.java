/*
 * Callback that receives the horizontal scroll view plus its new and previous x and y positions.
 */
package tw.com.valtanex.mobile.widget;

public interface HorizontalScrollViewListener {
    void onScrollChanged(ObservableHorizontalScrollView scrollView,
            int x, int y, int oldx, int oldy);
}
