/*
 * Finds, adds and replaces phone contacts through ContactsContract, matching them by exact display
 * name. searchContact looks up the raw contact id from the structured-name data row. addContact
 * sends one batch: a RawContacts insert, then data rows that refer back to it. updateContact
 * deletes that contact's rows of the kinds in KINDS, then inserts fresh rows in the same batch.
 * Every write goes through apply, which logs failures and does not report them to the caller.
 */
package tw.com.valtanex.mobile.tool;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/* 以 ContactsContract 查詢、新增、更新手機通訊錄中的聯絡人 (以姓名比對) */
public class ContactsManager {
	private static final String TAG = "ContactsManager";
	/**
	 * These are the data kinds replaced on update. Rows of any other kind are left as they were.
	 */
	private static final String[] KINDS = { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
			StructuredPostal.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, Note.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE };
	private ContentResolver mContentResolver;

	public ContactsManager(Context context) {
		mContentResolver = context.getContentResolver();
	}

	/**
	 * 依姓名找通訊錄中的聯絡人；找不到時傳回 id 為 "0" 的 Contact (不會傳回 null)
	 */
	public Contact searchContact(String name) {
		Contact mContact = new Contact();
		mContact.setName(name);
		// Only the first matching row is used, so with duplicate names one of them is picked.
		Cursor cursor = mContentResolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
				Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mContact.setId(cursor.getString(0));
			}
			cursor.close();
		}
		return mContact;
	}

	/**
	 * 新增一位聯絡人
	 */
	public void addContact(Contact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact is inserted with no account type or name.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// A null id makes every data row take its raw contact id from operation 0 of this batch.
		addData(ops, contact, null);
		apply(ops);
	}

	/**
	 * 以新資料取代通訊錄中名為 name 的聯絡人資料；找不到時新增
	 */
	public void updateContact(String name, Contact contact) {
		String id = searchContact(name).getId();
		if (id.equals("0")) {
			addContact(contact);
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// One "?" for each kind, which gives "?,?,?,?,?,?" for the six kinds.
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < KINDS.length; i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		// args[0] fills RAW_CONTACT_ID=? and the kinds fill the IN list, in the same order as the
		// placeholders.
		String[] args = new String[KINDS.length + 1];
		args[0] = id;
		System.arraycopy(KINDS, 0, args, 1, KINDS.length);
		// The delete is listed before the inserts, so the old rows go first.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (" + in + ")", args).build());
		addData(ops, contact, id);
		apply(ops);
	}

	// 姓名、電話、地址、電子郵件、案件編號 (備註) 與大頭照，空白的欄位不寫入
	private void addData(ArrayList<ContentProviderOperation> ops, Contact contact, String rawContactId) {
		// Blank fields are not written. On update this removes that kind from the contact, because
		// the delete already took it away.
		insert(ops, rawContactId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, contact.getName(), null, 0);
		insert(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, contact.getNumber(), Phone.TYPE, Phone.TYPE_MOBILE);
		insert(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, contact.getNumber01(), Phone.TYPE, Phone.TYPE_HOME);
		insert(ops, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, contact.getAddress(), StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
		insert(ops, rawContactId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, contact.getEmail(), Email.TYPE, Email.TYPE_HOME);
		insert(ops, rawContactId, Note.CONTENT_ITEM_TYPE, Note.NOTE, contact.getMisSNo(), null, 0);
		if (contact.getFile() != null && contact.getFile().exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(contact.getFile().getAbsolutePath());
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The photo is scaled to width 256 with the aspect ratio kept, so 1024x768 becomes
				// 256x192. Math.max guards against a zero width.
				Bitmap.createScaledBitmap(bitmap, 256, 256 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true)
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
						.withValue(Photo.PHOTO, out.toByteArray());
				ops.add(withRawContact(b, rawContactId).build());
			}
		}
	}

	private void insert(ArrayList<ContentProviderOperation> ops, String rawContactId, String mimeType, String column, String value, String typeColumn, int type) {
		// null and whitespace-only values are skipped. Other values are stored trimmed.
		if (value == null || value.trim().length() == 0) {
			return;
		}
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, mimeType)
				.withValue(column, value.trim());
		// Name and note rows pass a null type column, so no type is stored for them.
		if (typeColumn != null) {
			b.withValue(typeColumn, type);
		}
		ops.add(withRawContact(b, rawContactId).build());
	}

	// 新增時指向同一批次第一筆 (RawContacts) 的 id，更新時用既有的 id
	private ContentProviderOperation.Builder withRawContact(ContentProviderOperation.Builder b, String rawContactId) {
		if (rawContactId == null) {
			// Index 0 is the RawContacts insert at the head of the batch.
			return b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		}
		return b.withValue(Data.RAW_CONTACT_ID, rawContactId);
	}

	private void apply(ArrayList<ContentProviderOperation> ops) {
		try {
			// Any exception from the batch is only logged.
			mContentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(TAG, "applyBatch: " + e.toString());
		}
	}
}
