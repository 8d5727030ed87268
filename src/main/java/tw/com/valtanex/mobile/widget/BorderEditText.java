/*
 * Gives a text field a light-gray one-pixel border drawn over its normal rendering, using four
 * separate lines.
 */
package tw.com.valtanex.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class BorderEditText extends EditText {

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        
        // Width−1 and height−1 are the last pixel column and row, so a 200×50 field gets its right
        // edge at x=199 and its bottom edge at y=49.
        canvas.drawLine(0, 0, this.getWidth()-1, 0, paint);
        canvas.drawLine(0, 0, 0, this.getHeight()-1, paint);
        canvas.drawLine(this.getWidth()-1, 0, this.getWidth()-1, this.getHeight()-1, paint);
        canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, paint);
    }   
	
	public BorderEditText(Context context) {
        super(context);
    }

	public BorderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
