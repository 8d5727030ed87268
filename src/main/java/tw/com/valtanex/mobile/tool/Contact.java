/*
 * Plain holder for one address-book contact, as read and written by ContactsManager. Every string
 * starts as "", and id starts as "0", which stands for a contact not found in the address book.
 */
package tw.com.valtanex.mobile.tool;

import java.io.File;

/* 通訊錄聯絡人：姓名、兩組電話、地址、電子郵件、案件編號與大頭照 (id 為 "0" 表示通訊錄中沒有此人) */
public class Contact {
	/**
	 * ContactsManager.updateContact checks for "0" to decide between inserting and replacing.
	 */
	private String id = "0";
	private String name = "";
	private String number = "";
	private String number01 = "";
	private String address = "";
	private String email = "";
	private String misSNo = "";
	/**
	 * The photo file stays null until set, and ContactsManager then adds no photo.
	 */
	private File file;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getNumber01() { return number01; }
	public void setNumber01(String number01) { this.number01 = number01; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMisSNo() { return misSNo; }
	public void setMisSNo(String misSNo) { this.misSNo = misSNo; }
	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
}
