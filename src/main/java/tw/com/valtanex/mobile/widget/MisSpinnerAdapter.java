/*
 * Feeds a spinner whose drop-down rows show fixed action labels rather than the adapter's own
 * objects, while the closed spinner keeps ArrayAdapter's default view. Row 0 is a red prompt. Row
 * 1 takes its label from one of two arrays, depending on a contacts lookup by the stored name.
 * Later rows read the first array.
 */
package tw.com.valtanex.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.tool.Contact;
import tw.com.valtanex.mobile.tool.ContactsManager;

public class MisSpinnerAdapter extends ArrayAdapter<String>
{
	private Context mContext;
	/**
	 * The two label arrays differ only at index 1, the row whose label depends on the contacts
	 * lookup.
	 */
	private String[] mData01 = { "點選作業類型", "新增至通訊錄", "潛客資料修改", "潛客跟進作業", "潛客受訂作業", "潛在客大頭貼" };
	private String[] mData02 = { "點選作業類型", "同步至通訊錄", "潛客資料修改", "潛客跟進作業", "潛客受訂作業", "潛在客大頭貼" };
	private String cName;

	public MisSpinnerAdapter(Context context, int textViewResourceId, String[] objects, String name)
	{
		super(context, textViewResourceId, objects);
		mContext = context;
		cName = name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		DropDownViewHolder holder = null;
		Log.w("MySpinnerAdapter", "Position:" + position);
		// Inflating and finding the title once per row view, then caching it in the tag, lets
		// recycled views skip both steps; the cast requires the context to be an Activity.
		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dropdown_list_item, parent, false);
			holder = new DropDownViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.Dropdown_title);
			holder.mTitle.setTextSize(16);
			convertView.setTag(holder);
		}
		else {
			holder = (DropDownViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.mTitle.setText(mData01[position]);
			holder.mTitle.setTextColor(mContext.getResources().getColor(R.color.holo_red_dark));
		}
		else if (position == 1) {
			// A fresh ContactsManager and search run on every draw of row 1, so nothing is cached
			// between draws.
			ContactsManager mContactsManager = new ContactsManager(mContext);
			Contact mContact = mContactsManager.searchContact(cName); // 查詢是否已同步至通訊錄
			if (mContact.getId().trim().equals("0")) { // 未同步則顯示新增至通訊錄
				holder.mTitle.setText(mData01[position]);
			}
			else { // 已同步則顯示同步至通訊錄
				holder.mTitle.setText(mData02[position]);
			}
			// Every branch sets a color because a recycled view may still hold row 0's red.
			holder.mTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		else {
			holder.mTitle.setText(mData01[position]);
			holder.mTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}

		return convertView;
	}

	public class DropDownViewHolder
	{
		TextView mTitle;
	}
}
