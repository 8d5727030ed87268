/*
 * Lets the user edit one of three custom SMS templates (birthday, new car, insurance renewal)
 * stored in the SMSTemplateX table under cType CUST. A radio group picks the category, and each
 * pick shows the fixed sample text next to the stored custom body, which is read back through
 * MyDB.getData. Typing in the custom field triggers the TextWatcher, which recolours the text and
 * shows how many of the 70 characters remain. The modify button checks that the trimmed body is
 * neither empty nor longer than 70, writes it to the row for the checked category, and reports the
 * result in an HTML-rendered dialog.
 */
package tw.com.valtanex.mobile.calendar.cs.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.widget.BorderEditText;

public class ModifySMS extends Activity implements TextWatcher {

	private BorderEditText SYSMessage;
	private BorderEditText CustMessage;
	private TextView CustMessageLength;
	private ImageView	ModifySMSHelp;
	private RadioGroup	SMSCtgGroup;
	private RadioButton SMSCtg01;
	private RadioButton SMSCtg02;
	private RadioButton SMSCtg03;
	private Button		ModifyBtn;
	  
	/**
	 * Read-only samples shown in SYSMessage for each category; the angle-bracketed words are the
	 * placeholders the help text lists, and these samples are never written to the database here.
	 */
	private String Message01 = "親愛的車主 <車主姓名>你好,<生日>是你的生日,在此祝你事事順心、生日快樂,如有疑問請撥打<營業員><營業員電話>";
	private String Message02 = "親愛的車主 <車主姓名>你好,你的<車型>新車領牌<領牌日期>至今已有一段時間,如有疑問請撥打<營業員><營業員電話>";
	private String Message03 = "親愛的車主 <車主姓名>你好,你的<車型>車輛強制險將於<保險到期日>到期,請速加保避免受罰，如有疑問請撥打<營業員><營業員電話>";
	/**
	 * The placeholders are written as &lt; and &gt; because this string is rendered as HTML, and
	 * bare angle brackets would be taken as tags and dropped.
	 */
	private String HelpMessage = "<FONT SIZE = '1'>客制化簡訊修改說明：<br> 請自行編寫個人簡訊(70碼)<br><br>系統將自動轉換以下文字<br>1.&lt;車主姓名&gt;<br>2.&lt;生日&gt;<br>3.&lt;車型&gt;<br>4.&lt;領牌日期&gt;<br>5.&lt;保險到期日&gt;<br>6.&lt;營業員&gt;<br>7.&lt;營業員電話&gt;</FONT><br><br>手機號碼如果無法帶出時,請通知區域人事更新你的手機號碼";
	/**
	 * Created during field initialisation with this activity as context, before onCreate runs;
	 * every query and update below goes through it.
	 */
	private MyDB myDB = new MyDB(this);
	/**
	 * Holds the rows from the latest getData call; Result[0][0] is read as the cBody of the first
	 * matching row, and only after checking that the array is non-empty.
	 */
	private String[][] Result;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.modifysms);
        
        SYSMessage = (BorderEditText)findViewById(R.id.SYSMessage);
        CustMessage = (BorderEditText)findViewById(R.id.CustMessage);
        CustMessageLength = (TextView)findViewById(R.id.CustMessageLength);
        ModifySMSHelp = (ImageView)findViewById(R.id.ModifySMSHelp);
        SMSCtgGroup = (RadioGroup)findViewById(R.id.SMSCtgGroup);
        SMSCtg01 = (RadioButton)findViewById(R.id.SMSCtg01);
        SMSCtg02 = (RadioButton)findViewById(R.id.SMSCtg02);
        SMSCtg03 = (RadioButton)findViewById(R.id.SMSCtg03);
        ModifyBtn = (Button)findViewById(R.id.ModifyBtn);
        
        // Registered before initScreen so that the setText calls there and in the category
        // listener fire afterTextChanged and refresh the counter and colour.
        CustMessage.addTextChangedListener(this);
        
    	// 設定閃爍
     	AlphaAnimation myAlphaAnimation = new AlphaAnimation(0.1F,1.0F); 
     	// Fades the help icon from 10% to full opacity over three seconds and back again, forever,
     	// so with REVERSE one full pulse takes six seconds.
     	myAlphaAnimation.setDuration(3000);
     	myAlphaAnimation.setRepeatCount(Animation.INFINITE); 
     	myAlphaAnimation.setRepeatMode(Animation.REVERSE); 
				
     	ModifySMSHelp.setAnimation(myAlphaAnimation);
     	myAlphaAnimation.start();
     	
     	ModifySMSHelp.setOnClickListener(new ImageView.OnClickListener(){
     		public void onClick(View view) {
     			openOptionsDialog(HelpMessage);
     		}
		});
     	
        ModifyBtn.setOnClickListener(new Button.OnClickListener(){
     		public void onClick(View view) {
     			
     			// Both limits apply to the trimmed text, while the live counter counts raw length,
     			// so 70 characters plus two trailing spaces shows 剩-2碼 yet still passes this
     			// check.
     			if(CustMessage.getText().toString().trim().length() == 0 ){
     				openOptionsDialog("客制化訊息內容不得空白!!");
     			}else if(CustMessage.getText().toString().trim().length() > 70 ){
     				openOptionsDialog("客制化訊息內容長度不得超過70碼!!");
     			}else{
     				int SMSCtg = SMSCtgGroup.getCheckedRadioButtonId();
     				ContentValues myContentValues = new ContentValues();
     				myContentValues.put("cBody", CustMessage.getText().toString().trim());
     					
     				// Each case rewrites cBody on the row whose cType is CUST and whose cCtg
     				// matches the category; if no button is checked, getCheckedRadioButtonId
     				// returns -1, no case matches and nothing is saved or shown.
     				switch(SMSCtg){
     				case R.id.SMSCtg01:
     					//更新生日
     					myDB.getWritableDatabase().update("SMSTemplateX", myContentValues, " cType=? AND cCtg=?", new String[]{"CUST","生日"});
     					openOptionsDialog("生日 客制化訊息內容修改成功!!");
     					break;
     				case R.id.SMSCtg02:
     					//更新新車
     					myDB.getWritableDatabase().update("SMSTemplateX", myContentValues, " cType=? AND cCtg=?", new String[]{"CUST","新車"});
     					openOptionsDialog("新車 客制化訊息內容修改成功!!");
     					break;
     				case R.id.SMSCtg03:
     					//更新續保
     					myDB.getWritableDatabase().update("SMSTemplateX", myContentValues, " cType=? AND cCtg=?", new String[]{"CUST","續保"});
     					openOptionsDialog("續保 客制化訊息內容修改成功!!");
     					break;
     				}
     			}
     		}
		});
        
        initScreen();
	}
	
	/**
	 * Selects the birthday choice and fills its texts by hand because the checked-change listener
	 * is attached only afterwards, so this first setChecked fires no listener.
	 */
	private void initScreen(){
		
		//選中 生日
		SMSCtg01.setChecked(true);
		SYSMessage.setText(Message01);
		
		Result = myDB.getData("SMSTemplateX",new String[]{"cBody"}, " cType = 'CUST' AND cCtg = '生日'" , null, null, null, null, null);
		// When no stored row exists, the custom field keeps whatever text the layout gave it.
		if(Result.length != 0){
			CustMessage.setText(Result[0][0].trim());
		}
		    
		SMSCtgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int CheckId) {
				// Each case swaps in that category's sample, reloads its stored body and resets
				// the counter, falling back to an empty field and the full 70 when the row is
				// missing.
				switch (CheckId){
					case R.id.SMSCtg01:
						SYSMessage.setText(Message01);
						Result = myDB.getData("SMSTemplateX",new String[]{"cBody"}, " cType = 'CUST' AND cCtg = '生日'" , null, null, null, null, null);
						if(Result.length != 0){
							CustMessage.setText(Result[0][0].trim());
							CustMessageLength.setText("剩" + (70-Result[0][0].trim().length()) + "碼");
						}else{
							CustMessage.setText("");
							CustMessageLength.setText("剩70碼");
						}
						break;
					case R.id.SMSCtg02:
						SYSMessage.setText(Message02);
						Result = myDB.getData("SMSTemplateX",new String[]{"cBody"}, " cType = 'CUST' AND cCtg = '新車'" , null, null, null, null, null);
						if(Result.length != 0){
							CustMessage.setText(Result[0][0].trim());
							CustMessageLength.setText("剩" + (70-Result[0][0].trim().length()) + "碼");
						}else{
							CustMessage.setText("");
							CustMessageLength.setText("剩70碼");
						}
						break;
					case R.id.SMSCtg03:
						SYSMessage.setText(Message03);
						Result = myDB.getData("SMSTemplateX",new String[]{"cBody"}, " cType = 'CUST' AND cCtg = '續保'" , null, null, null, null, null);
						if(Result.length != 0){
							CustMessage.setText(Result[0][0].trim());
							CustMessageLength.setText("剩" + (70-Result[0][0].trim().length()) + "碼");
						}else{
							CustMessage.setText("");
							CustMessageLength.setText("剩70碼");
						}
						break;
				}
			}
		});
	}
	
	/**
	 * Renders Message as HTML, so plain messages show unchanged while HelpMessage's tags format
	 * the help text; the OK button only closes the dialog.
	 */
	public void openOptionsDialog(String Message){
		new AlertDialog.Builder(this)
		.setMessage(Html.fromHtml(Message))
		.setIcon(R.drawable.icon)
		.setTitle(R.string.Slogan)
		.setPositiveButton(R.string.OK,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
				}
			})
		.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Colours by raw length: 0 to 39 is black, 40 to 69 blue, 70 and up red; the remaining
		// count is 70 minus the length, so 45 characters gives blue and 剩25碼.
		if(s.toString().length() >= 70){
  			CustMessage.setTextColor(Color.RED);
  		}else if(s.toString().length() >= 40){  
  			CustMessage.setTextColor(Color.BLUE);  
  		}else{  
  			CustMessage.setTextColor(Color.BLACK);  
  		}  
		
		CustMessageLength.setText("剩" + (70-s.toString().length()) + "碼");
	
	}

	/**
	 * Required by TextWatcher but left empty; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
}
