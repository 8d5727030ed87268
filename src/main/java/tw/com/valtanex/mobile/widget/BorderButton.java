/*
 * Draws a light-gray outline on top of a standard button: onDraw lets the button paint itself,
 * then strokes four lines forming a rectangle from the origin to four pixels short of the width
 * and height.
 */
package tw.com.valtanex.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class BorderButton extends Button {

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs first so the outline lands over the button's own background and text.
        super.onDraw(canvas);
        
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        
        //上方線
        canvas.drawLine(0, 0, this.getWidth()-4, 0, paint);
        //左方線
        canvas.drawLine(0, 0, 0, this.getHeight()-4, paint);
        //右方線
        canvas.drawLine(this.getWidth()-4, 0, this.getWidth()-4, this.getHeight()-4, paint);
        //下方線
        canvas.drawLine(0, this.getHeight()-4, this.getWidth()-4, this.getHeight()-4, paint);
    }   
	
	public BorderButton(Context context) {
        super(context);
    }

	public BorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
