/*
 * Static helpers for date, text, number and image formats. They convert between ROC yyymmdd and
 * western yyyymmdd dates, format dates and weekdays for display, and split, pad and round strings.
 * They also turn drawables into bitmaps and PNG bytes. Each date and number method falls back to
 * returning its input, or "-1", instead of throwing when the input is invalid.
 */
package tw.com.valtanex.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 格式轉換：日期 (民國 yyymmdd / 西元 yyyymmdd)、字串、數字與圖片
 */
public class Convert {
	/**
	 * Index 0 is Sunday, matching Calendar.SUNDAY = 1 after the minus one in getChineseWeekName.
	 */
	private static final String[] WEEK_NAME = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 西元 yyyymmdd 以 sep 分隔成 yyyy/mm/dd，其他長度原樣傳回
	 */
	public static String FormatedDate(String day, String sep) {
		String work_day = day.trim();
		// The input is trimmed first, and any trimmed string that is not 8 characters long comes
		// back unchanged.
		if (work_day.length() != 8)
			return work_day;
		return work_day.substring(0, 4) + sep + work_day.substring(4, 6) + sep + work_day.substring(6, 8);
	}

	/**
	 * 左補零至 len 位 ex: ("3", 2) -> "03"
	 */
	public static String replaceSpaceToZero(String str, int len) {
		// Strings already at or above len are not cut, so ("12345", 3) stays "12345".
		StringBuilder sb = new StringBuilder(str.trim());
		while (sb.length() < len)
			sb.insert(0, "0");
		return sb.toString();
	}

	/**
	 * 民國 yyymmdd -> 西元 yyyymmdd，不合法傳回 "-1"
	 */
	public static String roc2ac(String roc_day) {
		if (!Check.isRocDay(roc_day.trim()))
			return "-1";
		// The year sits above the four mmdd digits, so adding 19110000 adds 1911 to the year and
		// leaves month and day alone.
		return String.valueOf(Integer.parseInt(roc_day.trim()) + 19110000);
	}

	/**
	 * 西元 yyyymmdd -> 民國 yyymmdd，不合法傳回 "-1"
	 */
	public static String ac2roc(String ac_day) {
		if (!Check.isACDay(ac_day.trim()))
			return "-1";
		// Subtracting 19110000 can leave a six-digit number for years below 100. It is padded with
		// a leading zero to 7 digits.
		return replaceSpaceToZero(String.valueOf(Integer.parseInt(ac_day.trim()) - 19110000), 7);
	}

	/**
	 * Calendar.DAY_OF_WEEK -> 星期幾
	 */
	public static String getChineseWeekName(int day_of_week) {
		// Calendar.SUNDAY (1) maps to index 0 and SATURDAY (7) maps to index 6.
		return WEEK_NAME[(day_of_week - 1) % 7];
	}

	/**
	 * 依分隔字串切開 (分隔字串不是正規式)
	 */
	public static String[] separStr(String str, String sep) {
		ArrayList<String> list = new ArrayList<String>();
		int start = 0, pos;
		// This is a literal search. "a,,b" split on "," gives "a", "" and "b", and a trailing
		// separator gives a trailing "".
		while ((pos = str.indexOf(sep, start)) != -1) {
			list.add(str.substring(start, pos));
			start = pos + sep.length();
		}
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 四捨五入至小數 scale 位
	 */
	public static String FourToFive(String num, int scale) {
		try {
			// HALF_UP rounds halves away from zero: ("2.345", 2) gives "2.35" and "-2.345" gives
			// "-2.35". toPlainString avoids exponent form. Input that is not a number comes back
			// untrimmed.
			return new BigDecimal(num.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return num;
		}
	}

	/**
	 * "yyyy/MM/dd HH:mm:ss" -> 今天 HH:mm / 昨天 HH:mm / yyyy/MM/dd
	 */
	public static String dateConvertStringDesc(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Calendar when = Calendar.getInstance();
			when.setTime(sdf.parse(dateTime));
			Calendar day = Calendar.getInstance();
			String cTime = new SimpleDateFormat("HH:mm").format(when.getTime());
			if (sameDay(when, day))
				return "今天 " + cTime;
			// The current time is moved back one day to test for yesterday. Comparing year and day
			// of year also works across a new year.
			day.add(Calendar.DATE, -1);
			if (sameDay(when, day))
				return "昨天 " + cTime;
			return new SimpleDateFormat("yyyy/MM/dd").format(when.getTime());
		} catch (ParseException e) {
			// Text that cannot be parsed is returned as it was given.
			return dateTime;
		}
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
