/*
 * Drag shadow is the default one, drawn from the passed view's image.
 */
package tw.com.valtanex.mobile.widget;

import android.view.View;

/* 拖曳卡片時的陰影：卡片本身的影像 */
public class MyDragShadowBuilder extends View.DragShadowBuilder {

	public MyDragShadowBuilder(View v) {
		super(v);
	}
}
