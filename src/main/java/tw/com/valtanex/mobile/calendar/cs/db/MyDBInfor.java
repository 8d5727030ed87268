/*
 * Holds table-name string constants for the local database. Interface fields are implicitly final,
 * so these values cannot be reassigned.
 */
package tw.com.valtanex.mobile.calendar.cs.db;

public interface MyDBInfor {
	public static String NCMCustomer = "NCMCustomer";
	public static String MISInfor = "MISInfor";	
	public static String EmpLoyeeLocationX = "EmpLoyeeLocationX";
	public static String EmpImage = "EmpImage";
	public static String MessageHistory = "MessageHistory";
	public static String SMSTemplate = "SMSTemplateX";
}
