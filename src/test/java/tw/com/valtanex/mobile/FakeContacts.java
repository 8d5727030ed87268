package tw.com.valtanex.mobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: the phone's contacts, kept in memory (raw contacts and their data rows). */
public class FakeContacts extends ContentProvider {
	private final List<ContentValues> data = new ArrayList<>();
	/** How many raw contacts were added. */
	public int rawContacts;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.equals(RawContacts.CONTENT_URI))
			return ContentUris.withAppendedId(uri, ++rawContacts);
		data.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, data.size());
	}

	/** Rows of one kind (mimetype, value) for a name. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (ContentValues v : data)
			if (args[0].equals(v.getAsString(Data.MIMETYPE)) && args[1].equals(v.getAsString(StructuredName.DISPLAY_NAME)))
				c.addRow(new Object[] { v.getAsString(Data.RAW_CONTACT_ID) });
		return c;
	}

	/** A contact's rows of the kinds named after its raw contact id. */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> kinds = Arrays.asList(args).subList(1, args.length);
		int before = data.size();
		data.removeIf(v -> args[0].equals(v.getAsString(Data.RAW_CONTACT_ID)) && kinds.contains(v.getAsString(Data.MIMETYPE)));
		return before - data.size();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The rows of a kind, as "column value" of each, for every contact. */
	public List<Object> values(String mimeType, String column) {
		List<Object> out = new ArrayList<>();
		for (ContentValues v : data)
			if (mimeType.equals(v.getAsString(Data.MIMETYPE)))
				out.add(v.get(column));
		return out;
	}
}
