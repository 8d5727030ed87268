/*
 * Fits a numeric string into a digit template. The fraction is cut or zero-padded to the
 * template's decimals. The integer part is then filled right to left: '0' pads with zeros, ':' '/'
 * ',' are inserted as literals, and any other character takes a digit or a blank. A leading minus
 * sign is held aside and put back in front of the digits at the end.
 */
package tw.com.valtanex.mobile.util;

public class Format {

	/**
	 * 依 fmt 格式化數字字串 ex: format("12.3", "000.00") -> "012.30"
	 */
	public static String format(String s, String fmt) {
		String out_str = "";
		String p = "";
		String in_str = s.trim();

		if (in_str.startsWith("."))
			in_str = "0" + in_str;
		try {
			// For empty or blank input, substring throws, and the trimmed input is returned as it
			// is.
			if (in_str.substring(0, 1).compareTo("-") == 0) {
				p = "-";
				in_str = in_str.substring(1, in_str.length());
				if (in_str.startsWith("."))
					in_str = "0" + in_str;
			}
		} catch (StringIndexOutOfBoundsException e) {
			return in_str;
		}

		// 去掉in_str及fmt多餘的空白
		String fmt1 = fmt.trim();
		int i, j, k;
		i = fmt1.indexOf(".");
		j = in_str.indexOf(".");
		// When both have a dot, fraction digits are copied one per template decimal and padded
		// with zeros, so "1.5" with "0.000" gives ".500". The fraction is truncated, never
		// rounded.
		if ((i != -1) && (j != -1)) { // 數字及format都有小數點
			k = j + 1;
			for (int l = i + 1; l < fmt1.length(); l++, k++) {
				if (k < in_str.length())
					out_str = out_str + in_str.charAt(k);
				else
					out_str = out_str + "0";
			}
			out_str = "." + out_str;
			i = i - 1;
			j = j - 1;
		}

		// When the template has no decimals, j moves onto the last integer digit, which drops the
		// fraction.
		if ((i == -1) && (j != -1))
			j = j - 1;

		// For a number without a dot, one zero is added per template decimal, so "7" with "0.00"
		// gives "7.00".
		if ((i != -1) && (j == -1)) { // 數字小數部分以零補足
			for (int l = fmt1.length(); l > i + 1; l--)
				out_str = "0" + out_str;
			out_str = "." + out_str;
			i = i - 1;
		}

		if (i == -1)
			i = fmt1.length() - 1;
		if (j == -1)
			j = in_str.length() - 1;

		char ch;
		for (k = i; k >= 0; k--) {
			ch = fmt1.charAt(k);
			switch (ch) {
			case '0':
				if (j >= 0)
					out_str = in_str.charAt(j) + out_str;
				else
					out_str = "0" + out_str;
				break;
			case ':':
				if (j >= 0)
					out_str = ":" + out_str;
				else
					out_str = ":" + out_str;
				j = j + 1; // 遇,,:,/要另外處理，因為in_str不會有這些字元
				break;
			case '/':
				if (j >= 0)
					out_str = "/" + out_str;
				else
					out_str = "/" + out_str;
				j = j + 1;
				break;
			// Once the digits run out, a comma turns into a blank, while ':' and '/' are kept.
			case ',':
				if (j >= 0)
					out_str = "," + out_str;
				else
					out_str = " " + out_str;
				j = j + 1;
				break;
			// Digits beyond the template's width are dropped, so "1234" with "00" gives "34".
			default:
				if (j >= 0)
					out_str = in_str.charAt(j) + out_str;
				else
					out_str = " " + out_str;
				break;
			}
			j = j - 1;
		}
		// For example, "-5" with "##0" builds "  5", and the sign takes the last leading blank to
		// give " -5".
		if (p.length() == 1) { // 負號放置於左邊第一個空白上
			int len1 = out_str.length() - out_str.trim().length();
			out_str = p + out_str.trim();
			for (int l = 1; l < len1; l++)
				out_str = " " + out_str;
		}
		return out_str;
	}

}
