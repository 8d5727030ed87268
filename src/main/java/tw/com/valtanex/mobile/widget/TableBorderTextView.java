/*
 * TextView that draws a gray rectangle along its four edges, on top of its normal drawing, to act
 * as a table cell.
 */
package tw.com.valtanex.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/* 表格儲存格：畫出儲存格框線的 TextView */
public class TableBorderTextView extends TextView {

    @Override
    protected void onDraw(Canvas canvas) {
        // The text and background are drawn first, so the border lies over them.
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.GRAY);

        // Size minus one is the last pixel inside the view. Drawing at the full width or height
        // would fall outside it.
        canvas.drawLine(0, 0, this.getWidth()-1, 0, paint);
        canvas.drawLine(0, 0, 0, this.getHeight()-1, paint);
        canvas.drawLine(this.getWidth()-1, 0, this.getWidth()-1, this.getHeight()-1, paint);
        canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, paint);
    }

	public TableBorderTextView(Context context) {
        super(context);
    }

	public TableBorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
