/*
 * Static validators for form input: Taiwanese (ROC-year) and Gregorian date strings, digit and
 * signed-digit strings, fixed-precision amounts, e-mail addresses and several phone-number
 * formats. Each returns true when the input passes and false otherwise. Despite the local name
 * isErr, true means valid. Date checks funnel into isRocDay: isDate pads partial dates and picks
 * the ROC or Gregorian path, and isACDay converts to ROC form first. isNum is the shared digit
 * test used by most of the other checks.
 */
package tw.com.valtanex.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Check {

	// 判斷日期字串是否合法
	public static boolean isDate(String day, String type) {

		boolean isErr = false;

		// An unrecognised type falls through and returns false. Partial forms are padded to a full
		// date, so "yymm" checks the first day of that month.
		if (type.equals("yymmdd")) {
			isErr = isRocDay(day);
		} else if (type.equals("yymm")) {
			isErr = isRocDay(day + "01");
		} else if (type.equals("yy")) {
			isErr = isRocDay(day + "0101");
		} else if (type.equals("YYYYmmdd")) {
			isErr = isACDay(day);
		} else if (type.equals("YYYYmm")) {
			isErr = isACDay(day + "01");
		} else if (type.equals("YYYY")) {
			isErr = isACDay(day + "0101");
		}

		return isErr;
	}

	// 判斷西元日期字串是否合法 YYYYMMDD
	public static boolean isACDay(String dayStr) {

		boolean isErr = false;

		// Inputs longer than 8 characters, non-digit inputs and digit strings shorter than 8 all
		// return false.
		if (dayStr.length() > 8 || !isNum(dayStr)) {
			return isErr;
		}

		int day = Integer.parseInt(dayStr);
		if (dayStr.length() == 8) {
			// Subtracting 19110000 moves the year back by 1911 and leaves month and day alone. For
			// example, 20240229 becomes 1130229, which is handed to isRocDay.
			isErr = isRocDay(String.valueOf(day - 19110000));
		}

		return isErr;
	}

	// 判斷字串是否全由阿拉伯數字組成
	public static boolean isNum(String num) {

		boolean isErr = false;

		// An empty string is not a number; only ASCII '0' to '9' are accepted.
		if (num.length() == 0) {
			return isErr;
		}

		for (int i = 0; i < num.length(); i++) {
			char ch = num.charAt(i);
			if (ch < '0' || ch > '9') {
				return isErr;
			}
		}

		return true;

	}

	// 判斷民國日期字串是否合法
	public static boolean isRocDay(String day) {

		boolean isErr = false;

		// Accepts only 5 to 7 digit strings.
		if ((day.length() != 5 && day.length() != 6 && day.length() != 7) || !isNum(day)) {
			return isErr;
		}

		int dayValue = Integer.parseInt(day);
		int year = Datetime.getYear(dayValue) + 1911;
		int month = Datetime.getMonth(dayValue);
		int date = Datetime.getDate(dayValue);

		if (year == 0 || month == 0 || date == 0) {
			return isErr;
		}

		// GregorianCalendar is lenient by default and rolls invalid dates forward. For example,
		// February 30 becomes March 1 or 2, so reading the fields back and comparing them rejects
		// impossible dates.
		GregorianCalendar gc = new GregorianCalendar(year, month - 1, date);

		if (gc.get(Calendar.DATE) == date && (gc.get(Calendar.MONTH) + 1) == month && gc.get(Calendar.YEAR) == year) {
			isErr = true;
		}

		return isErr;
	}

	// 檢查字串是否全由正負符號,阿拉伯數字組成
	public static boolean isSignNum(String num) {

		boolean isErr = false;

		if (num.trim().length() == 0) {
			return isErr;
		}

		// Strips at most one leading sign. A lone "+" leaves an empty string, which isNum rejects.
		String sign = num.substring(0, 1);
		if (sign.equals("+") || sign.equals("-")) {
			num = num.substring(1);
		}

		return isNum(num);
	}

	// 判斷欲檢查金額字串是否符合金額格式(position:123,2)
	public static boolean isFloat(String num, String format) {

		boolean isErr = false;

		// 傳遞參數檢查
		if (num.trim().length() == 0 || num.substring(num.length() - 1).equals(".")) {
			return isErr;
		}

		// 字串中含兩個小數點以上
		int counter = 0;
		for (int i = 0; i < num.length(); i++) {
			if (num.charAt(i) == '.') {
				counter++;
			}
		}
		if (counter >= 2) {
			return isErr;
		}

		// 金額格式參數檢查
		if (format.trim().length() == 0 || format.indexOf(",") == -1) {
			return isErr;
		}

		String[] position = Convert.separStr(format, ",");

		if (num.substring(0, 1).equals("-") || num.substring(0, 1).equals("+")) {
			num = num.substring(1);
		}

		for (int i = 0; i < position.length; i++) {
			if (!isNum(position[i])) {
				return isErr;
			}
		}

		// The two numbers in format are the total digit count and the decimal digit count. With
		// "5,2", before is 3 and after is 2, so "123.45" passes and "1234" or "1.234" fail.
		int before = Integer.parseInt(position[0]) - Integer.parseInt(position[1]);
		int after = Integer.parseInt(position[1]);

		if (num.indexOf(".") == -1) { // 無小數點
			if (num.trim().length() <= before) {
				isErr = isNum(num);
			}
			return isErr;
		}

		// A leading point is padded, so ".5" is checked as "0.5".
		if (num.substring(0, 1).equals(".")) {
			num = "0" + num;
		}

		String[] numSplit = Convert.separStr(num, ".");

		for (int i = 0; i < numSplit.length; i++) {
			if (!isNum(numSplit[i])) {
				return isErr;
			}
		}

		if (numSplit[0].trim().length() <= before && numSplit[1].trim().length() <= after) {
			isErr = true;
		}

		return isErr;
	}

	// Check email address
	public static boolean checkEmail(String s) {
		// Only checks that the string is non-empty and contains both '@' and '.'.
		return !((s.length() == 0) || s.indexOf("@") == -1 || s.indexOf(".") == -1);
	}

	// 取得指定日期的星期
	public int getWeekDay(int nYear, int nMonth, int nDay) {

		Calendar calendar = Calendar.getInstance();

		// Calendar.set counts months from 0, so January must be passed as 0. The result is
		// DAY_OF_WEEK, where Sunday is 1.
		calendar.set(nYear, nMonth, nDay);

		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static boolean isPhoneNo(String PhoneNumber) {

		if (PhoneNumber.trim().length() == 0) {
			return false;
		}

		String numCheck = PhoneNumber.trim().toLowerCase();
		// After dashes and hashes are removed, any remaining non-digit fails the number. A string
		// made only of "-" passes this loop but is rejected later by the prefix lookup.
		numCheck = numCheck.replaceAll("-", "");
		numCheck = numCheck.replaceAll("#", "");

		for (int i = 0; i < numCheck.length(); i++) {
			char ch = numCheck.charAt(i);
			if (ch < '0' || ch > '9') {
				return false;
			}

		}

		// 計算"-"號數及"#"號數
		int dashSign = 0;
		int poundSign = 0;
		for (int i = 0; i < PhoneNumber.length(); i++) {
			char sign = PhoneNumber.charAt(i);
			if (sign == '-') {
				dashSign++;
			}
			if (sign == '#') {
				poundSign++;
			}
		}

		// 只允許一個"-"號
		if (dashSign != 1) {
			return false;
		}

		// "#"號不得超過1個
		if (poundSign > 1) {
			return false;
		}

		// 判斷區域碼
		String cPrefix = PhoneNumber.substring(0, PhoneNumber.indexOf("-"));

		// 台灣縣市區域碼
		String[] cAreaIdn = { "02", "03", "037", "04", "049", "05", "06", "07", "08", "082", "089" };

		// 放入區域碼對照表中
		HashMap<String, String> hashMap = new HashMap<>();
		for (int i = 0; i < cAreaIdn.length; i++) {
			hashMap.put(cAreaIdn[i], cAreaIdn[i]);
		}

		// 09 開頭的四碼前綴視為手機號碼，不得含"#"號，"-"號後須為 6 碼
		if (cPrefix.startsWith("09") && cPrefix.length() == 4) {
			if (PhoneNumber.indexOf("#") != -1) {
				return false;
			}
			return (PhoneNumber.substring(PhoneNumber.indexOf("-")).length() - 1 == 6);
		} else if (!hashMap.containsValue(cPrefix)) {
			return false;
		}

		if (PhoneNumber.indexOf("#") == -1) {
			// Without an extension, the digits after the dash must number 6 to 8. For example,
			// "02-12345678" passes with 8.
			int midLength = PhoneNumber.substring(PhoneNumber.indexOf("-") + 1, PhoneNumber.length()).length();

			return (midLength <= 8 && midLength >= 6);
		}

		// "#"號須在"-"號之後，且兩者之間須有號碼
		if (PhoneNumber.indexOf("#") <= PhoneNumber.indexOf("-") + 1) {
			return false;
		}

		int midLength = PhoneNumber.substring(PhoneNumber.indexOf("-") + 1, PhoneNumber.indexOf("#")).length();

		String SubStr = PhoneNumber.substring(PhoneNumber.indexOf("-") + 1, PhoneNumber.indexOf("#"));

		char midBeginChar = SubStr.charAt(0);

		// With an extension, for example "02-2345678#123", the middle part "2345678" has 7 digits
		// and starts with 2, and the extension has 3 digits (at most 5 allowed), so the number
		// passes.
		return (midLength <= 8 && midLength >= 6 && midBeginChar != '0' && midBeginChar != '1') ? (PhoneNumber.substring(PhoneNumber.indexOf("#") + 1, PhoneNumber.length()).length() <= 5) : false;

	}

	public static boolean cellPhoneCheck(String phoneNumber) {
		// Strips dashes and parentheses, so "(0912)345-678" becomes "0912345678", which has 10
		// digits starting with 09 and passes.
		phoneNumber = phoneNumber.trim().replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
		if (phoneNumber.trim().length() != 10) {
			return false;
		}
		if (!isNum(phoneNumber)) {
			return false;
		}
		if (phoneNumber.substring(0, 2).equals("09")) {
			return true;
		} else {
			return false;
		}

	}

	/*
	 * Phone Number must be (XXX)XXX-XXXX, XXX-XXX-XXXX, XXXXXXXXXX
	 * or (XX)XXXX-XXXX, where X = Digit
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;

		// Parentheses and separators are optional. "0223456789", "(02)2345-6789" and "022 345
		// 6789" all match one of the two patterns.
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";

		String expression2 = "^\\(?(\\d{2})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";

		CharSequence inputStr = phoneNumber;

		Pattern pattern = Pattern.compile(expression);

		Matcher matcher = pattern.matcher(inputStr);

		Pattern pattern2 = Pattern.compile(expression2);

		Matcher matcher2 = pattern2.matcher(inputStr);

		if (matcher.matches() || matcher2.matches()) {

			isValid = true;

		}

		return isValid;
	}

	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			// Below API level 9 the method returns false without querying.
			if (Build.VERSION.SDK_INT < 9) {
				return false;
			}
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			// Checks whether the system download list activity can be resolved as a launcher
			// entry. Any exception during the query yields false.
			intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
