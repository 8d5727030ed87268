/*
 * Shows the latest fuel price announcement. Each time the screen resumes, a background task
 * fetches a JSON string through ApplicationTools. The UI-thread callback then reads the nested
 * cache_gas object to fill in the title, the two change amounts, the per-grade prices and the
 * update time. A leading minus on a change amount selects a green colour and a down icon, and an
 * exact zero shows a no-change label with the icon hidden; any other value gets an up icon.
 */
package tw.com.valtanex.mobile.tool;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;

public class GetGasPrice extends Activity {
	
	public static String TAG = "GetGasPrice";
	private TextView PriceTitle, Gas_Price, Diesel_Price, _92Price, _95Price, _98Price, _HDPrice, dChgDateTextView;
	private ImageView GasImageView,DieselImageView;
	private ActionBar actionBar;
	/**
	 * Built while the activity object is constructed, before onCreate, with the activity passed
	 * in; the background task calls it for the raw price text.
	 */
	private ApplicationTools myApplicationTools = new ApplicationTools(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.getgasprice);
        
        PriceTitle = (TextView)this.findViewById(R.id.PriceTitle);
        Gas_Price = (TextView)this.findViewById(R.id.Gas_Price);
        Diesel_Price = (TextView)this.findViewById(R.id.Diesel_Price);
        _92Price = (TextView)this.findViewById(R.id._92Price);
        _95Price = (TextView)this.findViewById(R.id._95Price);
        _98Price = (TextView)this.findViewById(R.id._98Price);
        _HDPrice = (TextView)this.findViewById(R.id._HDPrice);
        dChgDateTextView = (TextView)this.findViewById(R.id.dChgDateTextView);
        
        GasImageView = (ImageView)this.findViewById(R.id.GasImageView);
        DieselImageView = (ImageView)this.findViewById(R.id.DieselImageView);
        
     // #setActionBar
        actionBar = getActionBar();
        
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("最新油價訊息");
        actionBar.setDisplayHomeAsUpEnabled(true);// 設置返回鍵可用
	}
	
    @Override
	protected void onResume() {
    	// A new task is started on every resume, so returning to the screen refreshes the prices;
    	// an AsyncTask instance can execute only once, so a fresh one is created each time.
    	new getGasPriceJson().execute();
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem){
    	super.onOptionsItemSelected(menuitem);

        switch (menuitem.getItemId()) {
        
            // The Up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
            // screen; every item, handled or not, is reported as consumed by returning true.
            case android.R.id.home:  
            	finish();
            	break;

            default:
                	break;
        	}  
        return true;
	}
	
    private class getGasPriceJson extends AsyncTask<Void, Void, String> {
    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Starts empty so a failed fetch still returns a value; parsing an empty string in
			// onPostExecute throws JSONException, which is caught there, so the views keep
			// whatever they showed before.
			String Str = "";
			
			try {
				Str = myApplicationTools.getGasPrice();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, e.toString());
				
			}
			return Str;
		}

		@Override
		protected void onPostExecute(String result) {

			try 
			{
				// Only the nested cache_gas object is used; a missing key throws JSONException,
				// which skips all remaining view updates.
				JSONObject mJSONObject = new JSONObject(result);
				Log.w(TAG, "---------------------" + mJSONObject.getJSONObject("cache_gas"));
				mJSONObject = mJSONObject.getJSONObject("cache_gas");
				
				// The three replacements shorten the announcement text by removing fixed phrases;
				// text that lacks them passes through unchanged.
				PriceTitle.setText(mJSONObject.getString("say_app").toString()
						.replaceAll("汽油預計", "預計")
						.replaceAll("中油已公告:", "")
						.replaceAll("汽油每公升", "每公升")
						);
				
				Gas_Price.setText(mJSONObject.getString("gas_price").toString());
				Diesel_Price.setText(mJSONObject.getString("diesel_price").toString());
				
				_92Price.setText(mJSONObject.getString("gas_92").toString());
				_95Price.setText(mJSONObject.getString("gas_95").toString());
				_98Price.setText(mJSONObject.getString("gas_98").toString());
				_HDPrice.setText(mJSONObject.getString("diesel").toString());
				
				// The timestamp is made readable by turning every 'T' into a space and dropping a
				// +08:00 offset suffix.
				dChgDateTextView.setText("更新日期:" + mJSONObject.getString("currency_realtime_updated_at").toString()
													      .replaceAll("T", " ")
													      .replaceAll("\\+08:00","")
													      
													      );
				
				// An earlier load's colour and hidden icon are undone first, in the colour of the
				// other prices.
				Gas_Price.setTextColor(_92Price.getTextColors());
				Diesel_Price.setTextColor(_92Price.getTextColors());
				GasImageView.setVisibility(View.VISIBLE);
				DieselImageView.setVisibility(View.VISIBLE);
				// A minus sign marks a price cut: substring(1) drops the first character, so
				// "-0.1" is shown as "0.1" in green with the down icon. Any other value, including
				// a plain rise, gets the up icon.
				if(mJSONObject.getString("gas_price").toString().contains("-")) // #判斷  汽油是否調漲,調跌
				{
					Gas_Price.setText(mJSONObject.getString("gas_price").toString().substring(1));
					Gas_Price.setTextColor(Color.parseColor("#92C500"));
					GasImageView.setBackgroundResource(R.drawable.icon_price_down);
				} 
				else {
					GasImageView.setBackgroundResource(R.drawable.icon_price_up);
					}
					
				if(mJSONObject.getString("diesel_price").toString().contains("-"))  // #判斷  柴油是否調漲,調跌  (若是 "-0.1", 吧"-"字號去掉)
				{
					Diesel_Price.setText(mJSONObject.getString("diesel_price").toString().substring(1));
					Diesel_Price.setTextColor(Color.parseColor("#92C500"));
					DieselImageView.setBackgroundResource(R.drawable.icon_price_down);
				} 
				else {
					DieselImageView.setBackgroundResource(R.drawable.icon_price_up);
					}
					
				// Runs after the sign check and overrides it: only the exact strings "0.0" or "0"
				// count as no change, replacing the number with the no-change label in the default
				// colour and hiding the icon.
				if(mJSONObject.getString("gas_price").toString().equals("0.0") || mJSONObject.getString("gas_price").toString().equals("0"))
				{
					Gas_Price.setText("不調整");
					Gas_Price.setTextColor(getResources().getColor(R.color.abc_search_url_text_normal));
					
					
					GasImageView.setVisibility(View.GONE);
				}
				
				if(mJSONObject.getString("diesel_price").toString().equals("0.0") || mJSONObject.getString("diesel_price").toString().equals("0"))
				{
					Diesel_Price.setText("不調整");
					Diesel_Price.setTextColor(getResources().getColor(R.color.abc_search_url_text_normal));
					
					
					DieselImageView.setVisibility(View.GONE);
				}
			} 
			catch (JSONException e) 
			{
				Log.d(TAG,e.toString());
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
		
    	}
}
