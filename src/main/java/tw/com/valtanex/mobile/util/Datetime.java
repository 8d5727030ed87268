/*
 * Converts ROC (民國) dates, held as yyymmdd strings or ints, to and from Gregorian yyyymmdd dates,
 * and formats the current date and UTC+8 time. getYear, getMonth and getDate split a value by its
 * length, so callers can pass 5 to 8 digit numbers whose leading zeros were lost. Date arithmetic
 * turns ROC input into Gregorian by adding 19110000, works in Calendar or Date, and subtracts the
 * same amount again. Several methods return "0" (or 0 for subDays1) for a bad date or an unknown
 * format instead of throwing.
 */
package tw.com.valtanex.mobile.util;

import java.util.Calendar;
import java.util.Date;

public class Datetime {
	/**
	 * 取得 roc_day +/- offset yyyymmdd ex: dateAdd('m', 1)
	 */
	public static String dateAdd(String type, int offset) {
		// Today comes in ROC form, such as "1130305", so the offset is applied to an ROC date and
		// the result is also ROC.
		String today = getToday("yymmdd");

		return dateAdd(today, type, offset);
	}

	/**
	 * 取得 roc_day +/- offset yyyymmdd ex: a: 0980430, b: m, c: 1 -> 0980530
	 */
	public static String dateAdd(String day, String data_type, int offset) {
		String sql_str;
		String work_day = day.trim();
		int tmp_flag = 0;

		// Any length other than 8 is treated as ROC, and adding 19110000 adds 1911 to the year
		// digits, so 1130305 becomes 20240305. tmp_flag records that the result must be shifted
		// back.
		if (work_day.length() != 8) {// 民國日期
			if (!Check.isRocDay(work_day))
				return "0";

			tmp_flag = 1;
			work_day = String.valueOf(Integer.parseInt(work_day) + 19110000);
		} else { // 西元日期
			if (!Check.isACDay(work_day))
				return "0";
		}

		// These hold Gregorian parts despite their names, because work_day is always eight digits
		// by this point.
		int roc_year = getYear(Integer.parseInt(work_day));
		int roc_month = getMonth(Integer.parseInt(work_day));
		int roc_day = getDate(Integer.parseInt(work_day));

		// Calendar months are zero-based, hence the minus one here and the plus one when reading
		// the month back.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, roc_year);
		calendar.set(Calendar.MONTH, roc_month - 1);
		calendar.set(Calendar.DATE, roc_day);

		// Adding years or months follows Calendar rules, which clamp the day to the target month,
		// so 20240131 plus one month gives 20240229. "w" adds seven days per unit of offset.
		if (data_type.equals("y")) {
			calendar.add(Calendar.YEAR, offset);
		} else if (data_type.equals("m")) {
			calendar.add(Calendar.MONTH, offset);
		} else if (data_type.equals("w")) {
			calendar.add(Calendar.DATE, offset * 7);
		} else if (data_type.equals("d")) {
			calendar.add(Calendar.DATE, offset);
		} else {
			return "0";
		}

		// Multiplying the year by 10000 and the month by 100 rebuilds an eight-digit yyyymmdd
		// value, so single-digit months and days keep their zero padding.
		sql_str = String.valueOf(calendar.get(Calendar.YEAR) * 10000
				+ (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DATE));

		// For ROC input the shift is undone, so 20240405 becomes 1130405. An ROC year below 100
		// gives a six-digit result with no leading zero, as 0980430 plus one month gives 980530.
		if (tmp_flag == 1)
			sql_str = String.valueOf(Integer.parseInt(sql_str) - 19110000);

		return sql_str;
	}

	/**
	 * 取得[Date] from (roc_day)
	 */
	public static int getDate(int roc_day) {
		// The int goes through a string and loses any leading zeros, so the length rules pick the
		// last two digits; any other length gives 0.
		return Integer.parseInt(getDate(String.valueOf(roc_day)));
	}

	/**
	 * 取得[Date] from (roc_day)
	 */
	public static String getDate(String roc_day) {
		String roc_date = "0";

		// For lengths 5 to 8 the day is always the last two characters, the month the two before
		// it, and the year whatever comes first (1 to 4 digits).
		if (roc_day.length() == 5)
			roc_date = roc_day.substring(3, 5);
		else if (roc_day.length() == 6)
			roc_date = roc_day.substring(4, 6);
		else if (roc_day.length() == 7)
			roc_date = roc_day.substring(5, 7);
		else if (roc_day.length() == 8)
			roc_date = roc_day.substring(6, 8);
		return roc_date;
	}

	/**
	 * 取得[month] from (roc_day)
	 */
	public static int getMonth(int roc_day) {
		return Integer.parseInt(getMonth(String.valueOf(roc_day)));
	}

	/**
	 * 取得[month] from (roc_day)
	 */
	public static String getMonth(String roc_day) {
		String roc_month = "0";

		// Any other length leaves "0". For example, "0980430" gives "04".
		if (roc_day.length() == 5)
			roc_month = roc_day.substring(1, 3);
		else if (roc_day.length() == 6)
			roc_month = roc_day.substring(2, 4);
		else if (roc_day.length() == 7)
			roc_month = roc_day.substring(3, 5);
		else if (roc_day.length() == 8)
			roc_month = roc_day.substring(4, 6);
		return roc_month;
	}

	/**
	 * 取得現在日期 (民國) yyymmdd
	 */
	public static int getToday() {
		int roc_year = 0;
		int roc_month = 0;
		int roc_date = 0;
		Date Date_point = null;

		Date_point = new Date();
		// Date.getYear counts years since 1900 and getMonth is zero-based, hence the +1 below.
		// This uses the JVM's default time zone.
		roc_year = Date_point.getYear();
		roc_month = Date_point.getMonth();
		roc_month += 1;
		roc_date = Date_point.getDate();
		// Worked example: for 2024-03-05 this is 124*10000 + 3*100 + 5 - 110000 = 1130305.
		return roc_year * 10000 + roc_month * 100 + roc_date - 110000; // (year - 1900 - 11) 即民國年
	}

	/**
	 * 取得現在日期 getToday('yymmdd')
	 */
	public static String getToday(String in_str) {
		String sql_str = "0";

		int today = getToday();

		// Splitting by length works because ROC years of one to three digits give 5 to 7 digit
		// values.
		int roc_year = getYear(today);
		int roc_month = getMonth(today);
		int roc_date = getDate(today);

		String str_year = String.valueOf(roc_year);
		// roc_year + 1911 is the Gregorian year, and its last two characters form "YY", so 113
		// becomes 2024 and then "24".
		String str_yy = String.valueOf(roc_year + 1911).substring(
				String.valueOf(roc_year + 1911).length() - 2);
		String str_yyyy = String.valueOf(roc_year + 1911);
		String str_month = null;
		String str_date = null;

		if (roc_month < 10)
			str_month = "0" + String.valueOf(roc_month);
		else
			str_month = String.valueOf(roc_month);

		if (roc_date < 10)
			str_date = "0" + String.valueOf(roc_date);
		else
			str_date = String.valueOf(roc_date);

		// Lower-case "yy" patterns print the unpadded ROC year, "YY" the two-digit Gregorian year
		// and "YYYY" the four-digit one. An unrecognised pattern returns "0".
		if (in_str.equals("yy/mm/dd"))
			sql_str = str_year + "/" + str_month + "/" + str_date;
		else if (in_str.equals("mm/dd/yy"))
			sql_str = str_month + "/" + str_date + "/" + str_year;
		else if (in_str.equals("yymmdd"))
			sql_str = str_year + str_month + str_date;
		else if (in_str.equals("mmddyy"))
			sql_str = str_month + str_date + str_year;
		else if (in_str.equals("yymm"))
			sql_str = str_year + str_month;
		else if (in_str.equals("yy/mm"))
			sql_str = str_year + "/" + str_month;
		else if (in_str.equals("mmdd"))
			sql_str = str_month + str_date;
		else if (in_str.equals("YYYY/mm/dd"))
			sql_str = str_yyyy + "/" + str_month + "/" + str_date;
		else if (in_str.equals("mm/dd/YYYY"))
			sql_str = str_month + "/" + str_date + "/" + str_yyyy;
		else if (in_str.equals("YYYYmmdd"))
			sql_str = str_yyyy + str_month + str_date;
		else if (in_str.equals("mmddYYYY"))
			sql_str = str_month + str_date + str_yyyy;
		else if (in_str.equals("YY/mm/dd"))
			sql_str = str_yy + "/" + str_month + "/" + str_date;
		else if (in_str.equals("mm/dd/YY"))
			sql_str = str_month + "/" + str_date + "/" + str_yy;
		else if (in_str.equals("YYmmdd"))
			sql_str = str_yy + str_month + str_date;
		else if (in_str.equals("mmddYY"))
			sql_str = str_month + str_date + str_yy;
		else if (in_str.equals("YY,mm,dd"))
			sql_str = str_yy + "," + str_month + "," + str_date;
		else if (in_str.equals("mm,dd,YY"))
			sql_str = str_month + "," + str_date + "," + str_yy;
		else if (in_str.equals("YYmm"))
			sql_str = str_yy + str_month;
		else if (in_str.equals("YY/mm"))
			sql_str = str_yy + "/" + str_month;
		else if (in_str.equals("YYYYmm"))
			sql_str = str_yyyy + str_month;
		else if (in_str.equals("YYYY/mm"))
			sql_str = str_yyyy + "/" + str_month;
		else
			sql_str = "0";
		return sql_str;
	}

	/**
	 * 取得 [year] from (roc_day)
	 */
	public static int getYear(int roc_day) {
		return Integer.parseInt(getYear(String.valueOf(roc_day)));
	}

	/**
	 * 取得 [year] from (roc_day)
	 */
	public static String getYear(String roc_day) {
		String roc_year = "0";

		if (roc_day.length() == 5)
			roc_year = roc_day.substring(0, 1);
		else if (roc_day.length() == 6)
			roc_year = roc_day.substring(0, 2);
		else if (roc_day.length() == 7)
			roc_year = roc_day.substring(0, 3);
		else if (roc_day.length() == 8)
			roc_year = roc_day.substring(0, 4);
		return roc_year;
	}

	/**
	 * 取得現在時間 (UTC+8) 格式hhmmss 123015: 12點30分15秒
	 */
	private static int getTime() {
		Date Date_point = new Date();
		int hh = Date_point.getHours();
		// getTimezoneOffset is UTC minus local time in minutes, so hours + offset/60 + 8 moves the
		// local hour to UTC+8. At UTC+8 the offset is -480, so nothing changes; at UTC, 20 becomes
		// 28 and wraps to 4. Only the hour is shifted.
		int time_offset = (Date_point.getTimezoneOffset()) / 60;
		hh = hh + time_offset + 8;
		if (hh > 23)
			hh = hh - 24;
		if (hh < 0)
			hh = hh + 24;
		int nn = Date_point.getMinutes();
		int ss = Date_point.getSeconds();
		// The result is an int, so hours below 10 lose their leading zero, as 9:30:05 becomes
		// 93005.
		return hh * 10000 + nn * 100 + ss; // hhmmss
	}

	/**
	 * 取得現在時間 格式getTime('hms')
	 */
	public static String getTime(String in_str) {
		String sql_str = "0";
		String out_str = null;

		// The date parts come from getToday(), which uses the JVM time zone, while the time is
		// shifted to UTC+8.
		int today = getToday();
		int time = getTime();
		int roc_year = getYear(today);
		int roc_month = getMonth(today);
		int roc_date = getDate(today);

		String t = String.valueOf(time);
		int t_l = t.length();
		// Left-pads to six digits, so "93005" becomes "093005" and the fixed substrings below pick
		// out hh, nn and ss.
		for (int i = t_l; i < 6; i++)
			t = "0" + t;
		if (t.length() == 6) {
			int hh = Integer.parseInt(t.substring(0, 2));
			int nn = Integer.parseInt(t.substring(2, 4));
			int ss = Integer.parseInt(t.substring(4, 6));

			String str_year = String.valueOf(roc_year);
			int str_year_len = String.valueOf(roc_year + 1911).length();
			String str_yy = String.valueOf(roc_year + 1911).substring(
					str_year_len - 2);
			String str_yyyy = String.valueOf(roc_year + 1911);
			String str_month = null;
			String str_date = null;

			if (roc_month < 10)
				str_month = "0" + String.valueOf(roc_month);
			else
				str_month = String.valueOf(roc_month);

			if (roc_date < 10)
				str_date = "0" + String.valueOf(roc_date);
			else
				str_date = String.valueOf(roc_date);

			String str_hh = null;
			String str_nn = null;
			String str_ss = null;
			String str_hh12 = null;
			boolean flag = false;

			if (hh < 10)
				str_hh = "0" + String.valueOf(hh);
			else
				str_hh = String.valueOf(hh);

			if (nn < 10)
				str_nn = "0" + String.valueOf(nn);
			else
				str_nn = String.valueOf(nn);

			if (ss < 10)
				str_ss = "0" + String.valueOf(ss);
			else
				str_ss = String.valueOf(ss);

			// flag marks hours after 12 for the AM/PM pattern, and str_hh12 holds the hour minus
			// 12, so 15 becomes "03". Hours up to 12 print str_hh under "AM".
			if (hh > 12) {
				flag = true;
				if (hh - 12 < 10)
					str_hh12 = "0" + String.valueOf(hh - 12);
				else
					str_hh12 = String.valueOf(hh - 12);
			} else
				str_hh12 = "";

			// An unknown pattern falls through to sql_str, which is "0".
			if (in_str.equals("hms"))
				out_str = str_hh + str_nn + str_ss;
			else if (in_str.equals("h:m:s"))
				out_str = str_hh + ":" + str_nn + ":" + str_ss;
			else if (in_str.equals("h點m分s秒"))
				out_str = str_hh + "點" + str_nn + "分" + str_ss + "秒";
			else if (in_str.equals("pm/am h點m分s秒")) {
				if (!flag)
					out_str = "AM " + str_hh + "點" + str_nn + "分" + str_ss
							+ "秒";
				else
					out_str = "PM " + str_hh12 + "點" + str_nn + "分" + str_ss
							+ "秒";
			} else if (in_str.equals("yy/mm/dd h:m:s"))
				out_str = str_year + "/" + str_month + "/" + str_date + " "
						+ str_hh + ":" + str_nn + ":" + str_ss;
			else if (in_str.equals("yymmdd hms"))
				out_str = str_year + str_month + str_date + " " + str_hh
						+ str_nn + str_ss;

			else if (in_str.equals("YY/mm/dd h:m:s"))
				out_str = str_yy + "/" + str_month + "/" + str_date + " "
						+ str_hh + ":" + str_nn + ":" + str_ss;
			else if (in_str.equals("YYYY/mm/dd h:m:s"))
				out_str = str_yyyy + "/" + str_month + "/" + str_date + " "
						+ str_hh + ":" + str_nn + ":" + str_ss;
			else if (in_str.equals("YYYYmmdd hms"))
				out_str = str_yyyy + str_month + str_date + " " + str_hh
						+ str_nn + str_ss;

			else if (in_str.equals("mm/dd/yy h:m:s"))
				out_str = str_month + "/" + str_date + "/" + str_year + " "
						+ str_hh + ":" + str_nn + ":" + str_ss;
			else if (in_str.equals("mm/dd/YY h:m:s"))
				out_str = str_month + "/" + str_date + "/" + str_yy + " "
						+ str_hh + ":" + str_nn + ":" + str_ss;
			else if (in_str.equals("mm/dd/YYYY h:m:s"))
				out_str = str_month + "/" + str_date + "/" + str_yyyy + " "
						+ str_hh + ":" + str_nn + ":" + str_ss;
			else
				out_str = sql_str;
		} else
			out_str = sql_str;
		return out_str;
	}

	/**
	 * [mon1]-[mon2] mon1 日期1 yymmdd 或 yyyymmdd mon2 日期2 yymmdd 或 yyyymmdd
	 */
	public static int subDays1(String mon1, String mon2) {
		// Values that Check.isRocDay rejects go through Convert.ac2roc; a "-1" or non-numeric
		// result below makes the method return 0.
		if (!Check.isRocDay(mon1))
			mon1 = Convert.ac2roc(mon1);
		if (!Check.isRocDay(mon2))
			mon2 = Convert.ac2roc(mon2);

		// A value that is not eight characters long is taken as ROC and shifted by 19110000 into
		// Gregorian form.
		if (mon1.length() != 8) {// 民國年日期
			try {
				if (mon1.equals("-1"))
					return 0;
				mon1 = String.valueOf(Integer.parseInt(mon1) + 19110000);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		if (mon2.length() != 8) {
			try {
				if (mon2.equals("-1"))
					return 0;
				mon2 = String.valueOf(Integer.parseInt(mon2) + 19110000);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		Integer.parseInt(mon1);
		Integer.parseInt(mon2);

		int dd = 0;
		// The result stays 0 unless both values pass Check.isACDay.
		if (Check.isACDay(mon1)) { // 為西曆日期
			int dd1_int = Integer.parseInt(mon1.substring(0, 4));
			int dd2_int = Integer.parseInt(mon1.substring(4, 6));
			int dd3_int = Integer.parseInt(mon1.substring(6));
			if (Check.isACDay(mon2)) { // mon2為西曆年
				int dd1_int2 = Integer.parseInt(mon2.substring(0, 4));
				int dd2_int2 = Integer.parseInt(mon2.substring(4, 6));
				int dd3_int2 = Integer.parseInt(mon2.substring(6));
				// The Date constructor takes years since 1900 and a zero-based month, and it uses
				// the default time zone.
				Date Date_point1 = new Date(dd1_int - 1900, dd2_int - 1, dd3_int);
				Date Date_point2 = new Date(dd1_int2 - 1900, dd2_int2 - 1,
						dd3_int2);
				// The millisecond gap divided by one day gives mon1 minus mon2 in days, truncated
				// toward zero. For example, 20240305 and 20240301 give 4.
				dd = (int) ((Date_point1.getTime() - Date_point2.getTime()) / (24 * 60 * 60 * 1000));
			}
		}
		return dd;
	}
}
