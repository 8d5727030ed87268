/*
 * Declares Unicode2Cht as an empty public class with no members.
 */
package tw.com.valtanex.mobile.util;

public class Unicode2Cht {
}
