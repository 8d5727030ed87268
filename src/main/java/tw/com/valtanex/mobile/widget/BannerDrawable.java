/*
 * Drawable that fills its bounds with a dark red band and centres a white, bold 28sp label in it.
 * The caller sets the bounds and alpha. setAlpha and setColorFilter apply to both paints and
 * redraw.
 */
package tw.com.valtanex.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/* 卡片上的標示：在 bounds 內畫出文字橫幅 (呼叫端設定 bounds 與 alpha) */
public class BannerDrawable extends Drawable {
	private final String mLabel;
	private final Paint mBannerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BannerDrawable(Context context, String label) {
		mLabel = label;
		mBannerPaint.setColor(Color.rgb(183, 28, 28));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(true);
		// 28sp is converted to pixels with the display metrics, so the text follows the user's
		// font scale.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, context.getResources().getDisplayMetrics()));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawRect(bounds, mBannerPaint);
		// ascent is negative and descent positive. Subtracting half their sum centres the glyphs
		// vertically. For ascent -20 and descent 6, the baseline sits 7px below the centre.
		float y = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(mLabel, bounds.exactCenterX(), y, mTextPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mBannerPaint.setAlpha(alpha);
		mTextPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mBannerPaint.setColorFilter(colorFilter);
		mTextPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT is reported because the alpha can be lowered.
		return PixelFormat.TRANSLUCENT;
	}
}
