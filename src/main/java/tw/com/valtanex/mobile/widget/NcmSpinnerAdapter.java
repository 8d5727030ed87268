/*
 * Feeds a spinner whose drop-down rows show fixed action labels, with row 0 as a red prompt and
 * row 3 chosen by the stored address's length. The closed spinner keeps ArrayAdapter's default
 * view.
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

public class NcmSpinnerAdapter extends ArrayAdapter<String>
{
	private Context mContext;
	static String TAG = "NcmSpinnerAdapter";
	private String[] mData01 = { "點選作業類型", "顧客關懷作業", "車輛維修紀錄", "顧客位置展示" };
	/**
	 * Matches mData01 except at index 3, which is shown when the address is too short.
	 */
	private String[] mData02 = { "點選作業類型", "顧客關懷作業", "車輛維修紀錄", "地址資訊不明" };
	private String engno;
	private String address;

	public NcmSpinnerAdapter(Context context, int textViewResourceId, String[] objects, String engno, String address)
	{
		super(context, textViewResourceId, objects);
		mContext = context;
		this.engno = engno;
		this.address = address;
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
		Log.w(TAG, "Position:" + position);
		// The holder cached in the tag spares recycled rows a new inflate and lookup; the context
		// must be an Activity for the cast.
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
		else if (position == 3) {
			// A trimmed length of 6 or less counts as no usable address: " 台北市大安區 " trims to 6
			// characters and selects mData02, while seven or more characters select mData01.
			if (address.trim().length() <= 6) {
				holder.mTitle.setText(mData02[position]);
			}
			else {
				holder.mTitle.setText(mData01[position]);
			}
			// Color is set on every branch since a recycled view may keep row 0's red.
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
