/*
 * Computes a fixed-payment loan schedule from an amount, an annual percentage rate and a number of
 * months. On a button press the inputs are checked for blanks and the monthly payment comes from
 * getPayment. A loop then walks the balance month by month to build one row of six strings per
 * month. Those rows are drawn into a table under a yellow header row by
 * setMainTableLayoutWithColumnName.
 */
package tw.com.valtanex.mobile.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.util.Format;
import tw.com.valtanex.mobile.widget.TableBorderTextView;

public class LoanCount extends Activity {
	
	private EditText LoanAmountEditText, LoanRateEditText, LoanMonthsEditText, LoanPaymentPerMonth;
	private TableLayout myTable;
	private Button LoanCountBtn;
	
	private static String TAG = "LoanCount";
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.loancount);
			
			LoanAmountEditText = (EditText)this.findViewById(R.id.LoanAmountEditText);
			LoanRateEditText = (EditText)this.findViewById(R.id.LoanRateEditText);
			LoanMonthsEditText = (EditText)this.findViewById(R.id.LoanMonthsEditText);
			LoanPaymentPerMonth = (EditText)this.findViewById(R.id.LoanPaymentPerMonth);
			LoanCountBtn = (Button)this.findViewById(R.id.LoanCountBtn);
			myTable = (TableLayout)this.findViewById(R.id.myTable);
			
			LoanCountBtn.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v)
				{
					// Checks the fields in order and flags only the first empty one; nothing is
					// computed until all three have text.
					if (LoanAmountEditText.getText().toString().trim().length()==0){
						LoanAmountEditText.setError("貸款總金額不得空白!!!");
					} else if (LoanRateEditText.getText().toString().trim().length()==0){
						LoanRateEditText.setError("貸款利率不得空白,請輸入年利率!!!");
					} else if (LoanMonthsEditText.getText().toString().trim().length()==0){
						LoanMonthsEditText.setError("分期期數(月)不得空白!!!");
					} else {

		             	// Old rows and the previous payment are cleared first, so a second
		             	// calculation replaces the table rather than adding to it.
		             	myTable.removeAllViews();
		             	LoanPaymentPerMonth.setText("");
		             	
		             	// Integer.parseInt accepts whole numbers only, so an amount or month count
		             	// with a decimal point throws NumberFormatException here, while the rate
		             	// may have decimals.
		             	int nLoanAmount = Integer.parseInt(LoanAmountEditText.getText().toString().trim());  //貸款總金額
		             	double nLoanRate = Double.parseDouble(LoanRateEditText.getText().toString().trim()); //貸款利率 單位：百分之一
		             	int nLoanMonths = Integer.parseInt(LoanMonthsEditText.getText().toString().trim());  //貸款期數 單位：月份		
		             	// Holds the schedule's dimensions: one row per month and six columns
		             	// matching the header names.
		             	int[] wx = new int[2];
		             	wx[0] = nLoanMonths;
		             	wx[1] = 6;
		             	
		             	// The rate is typed as a yearly percentage, so 2.4 becomes 0.024.
		             	nLoanRate = nLoanRate / 100;
		             	
		             	double nLoanPaymentPerMonth = getPayment(nLoanAmount, nLoanMonths, nLoanRate);
		             	// The displayed payment is rounded to a whole number and grouped with
		             	// commas.
		             	LoanPaymentPerMonth.setText(Format.format(Convert.FourToFive(String.valueOf(nLoanPaymentPerMonth), 0), "999,999,999"));
		             	
		             	double nTotalInterest = 0;
		             	double nBalance = nLoanAmount; //未償還貸款
		             	String[][] Data = new String[wx[0]][wx[1]];
		             	for (int i = 1; i <= nLoanMonths; i++) {
		             		
		             		// Each month's interest is the remaining balance times the annual rate
		             		// over 12, and the rest of the fixed payment repays principal. With
		             		// 120,000 at 2.4% over 12 months, month 1 interest is 240; with a
		             		// payment of about 10,130, about 9,890 of principal is repaid.
		             		double nInterest = (nBalance*nLoanRate) / 12;        //計算每期利息
		             		nTotalInterest += nInterest;                 //總利息+
		             		double nSubtraction = nLoanPaymentPerMonth - nInterest;      //nPayment - nInterest = 去償還貸款有多少 ;
		             		nBalance = nBalance - nSubtraction;
		             		
		             		Data[i-1][0] = String.valueOf(i);  //(月+1)
		             		// Math.round returns a long, so dividing by the int 100 truncates;
		             		// every cell is therefore a whole number, e.g. 9890.43 becomes 9890.
		             		Data[i-1][1] = Format.format(String.valueOf(Math.round(nBalance * 100) / 100) , "999,999,999");  //剩餘未付
		             		Data[i-1][2] = Format.format(String.valueOf(Math.round(nSubtraction * 100) / 100), "999,999,999"); //付出本金
		             		Data[i-1][3] = Format.format(String.valueOf(Math.round(nInterest * 100) / 100), "999,999,999");  //利息
		             		// Cumulative amount paid so far, computed as i times the unrounded
		             		// payment rather than as a running sum of the rounded cells.
		             		Data[i-1][4] = Format.format(String.valueOf(Math.round((i * nLoanPaymentPerMonth * 100 )) / 100), "999,999,999"); //付出本金+利息
		             		Data[i-1][5] = Format.format(String.valueOf(Math.round(nTotalInterest * 100) / 100), "999,999,999"); //總利息
		             	}
		             	
		             	String[] fieldName = {"月","剩下未付","付出本金","利息","本金+利息","總付利息"};
		    			setMainTableLayoutWithColumnName(myTable, fieldName, Data);
					}
				}
			});
		}

		/**
		 * Derives the level monthly payment as the loan amount divided by the sum of (1 +
		 * rate/12)^-i for i from 1 to the month count, which is the present value of one unit paid
		 * each month. At rate 0 each term is 1, so the payment is amount over months; with 0
		 * months the sum is 0 and the double division yields Infinity.
		 */
		public double getPayment(int nLoanAmount, int nLoanMonths, double nLoanRate) {
			double nTotal = 0;
	    	double nBase = (1+(nLoanRate / 12));
	    	
	    	for (int i = 1; i <= nLoanMonths; i++) {
	    		nTotal += Math.pow(nBase, -i);
	    	}
	    	
	    	return nLoanAmount / nTotal;
		}
		
		/**
		 * Shows a dialog with the given message, the app icon and the slogan title; its OK button
		 * has an empty handler, so pressing it just dismisses the dialog.
		 */
		public void openOptionsDialog(String message) {
			new AlertDialog.Builder(this)
				.setMessage(message)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.Slogan)
				.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})	.show();
		}
		
		/**
		 * Adds a header row of plain yellow-backed TextViews, then one row per Data entry using
		 * bordered, right-aligned cells. Each data row's cell count comes from its own array
		 * length, and every string is trimmed before display.
		 */
		public void setMainTableLayoutWithColumnName(TableLayout tableLayout, String[] columnName, String[][] Data) {
			TableBorderTextView tv;
			
			TableRow tRow;
			// 建立欄位名稱
			tRow = new TableRow(this);
			tRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// 將欄位名稱放入 tRow
			for (int i = 0; i < columnName.length; i++) {
				TextView columnTv = new TextView(this);
				columnTv.setText(columnName[i].trim());
				columnTv.setTextColor(Color.BLACK);
				columnTv.setGravity(Gravity.FILL_VERTICAL);
				columnTv.setPadding(5, 3,5 , 3);
				columnTv.setBackgroundColor(Color.YELLOW);
				tRow.addView(columnTv);
			}

			// 將tRow肥入tableLaout
			tableLayout.addView(tRow);
			
			// 開始將資料放入tableLayout
			for (int i = 0; i < Data.length; i++) {
				// 再新增tRow
				tRow = new TableRow(this);
				tRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				// 將資料放入tRow
				for (int j = 0; j < Data[i].length; j++) {
					tv = new TableBorderTextView(this);
					tv.setText(Data[i][j].trim());
					tv.setTextColor(Color.BLACK);
					tv.setGravity(Gravity.RIGHT);
					tv.setPadding(5, 3, 5, 3);
					
					tRow.addView(tv);
				}
				
				// 將資料放入tableLayout
				tableLayout.addView(tRow);
			}

		}

}
