/*
 * Reads lookup tables from a JSON object whose keys are a control name followed by 0, 1, 2 and so
 * on, each holding a JSON array. Column 0 of each array is treated as the key and column 1 as the
 * value. getValueArray counts the numbered keys from 0 up to the first gap and returns one column
 * as a string array, and getKey, getValue and getValueIdex index into or search that array.
 * getBrandVSModel builds a whole table from the cChgPurchaseCarModel entries, and getModel filters
 * its rows by brand.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerControlList {

	 /**
	  * Parsed once in the constructor and only read afterwards; if parsing fails the stack trace
	  * is printed and the field stays unset.
	  */
	 JSONObject    jSONObject;
	 
	 //initial 
	   public PartnerControlList(String cControlList){	   
	   try {
		  jSONObject  = new JSONObject(cControlList);
	   } catch (JSONException e) {
		  e.printStackTrace();
	   }
	 }	
	 //取得Key值
	 public String getKey(String pControlName,int pIndex){
		 
		 String cResult="";
		 
		 // An index of -1, as returned by getValueIdex when nothing matched, gives an empty string
		 // instead of an array lookup.
		 if (pIndex==-1) 
		     cResult = "";
		 else
		 {
			 String[] cValues = getValueArray(pControlName,"key");
			 
			 cResult = cValues[pIndex];
		 }
		  	
		 return cResult;
		 
	  }
	 
     //取得Value值
	 public String getValue(String pControlName,int pIndex){
		 
		 String cResult="";
		 
		 if (pIndex==-1) 
		     cResult = "";
		 else
		 {
			 String[] cValues = getValueArray(pControlName,"value");
			 
			 cResult = cValues[pIndex];
		 }
		  	
		 return cResult;
		 
	  }
	//取得符合Value值之索引
	 public int getValueIdex(String pControlName,String pColumnName,String pValue ){
		
		// Returns the first position whose trimmed text equals pValue, or -1 when none does;
		// pValue itself is not trimmed.
		int cResult=-1;
	    String[] cValues = getValueArray(pControlName,pColumnName);
	    
	    for (int i=0;i<cValues.length;i++){
		   if (cValues[i].trim().equals(pValue)) 
		   {
			  cResult = i;
			  break;
		   }		   
	    }
		
	    return cResult;
	  }
	 
 	public String[] getValueArray(String pControlName,String pColumnName) {
		// Any column name other than "key" or "value" leaves the index at 0, so it reads the key
		// column.
		int ColIdx=0;
		boolean ResultStatus=false;
		
		// Without an entry numbered 0 the result is an empty array, even if later numbers exist.
		if (jSONObject.has(pControlName+"0")) 
		   ResultStatus = true;
		
		if (pColumnName.equals("key")) 
		    ColIdx = 0;
		else if (pColumnName.equals("value"))
            ColIdx = 1;
		
	    // Counts consecutive entries: with "cColor0" and "cColor1" present and "cColor2" absent, i
	    // ends at 2.
	    int i = 0;
	    while (true)
	    {
	      if (!(jSONObject.has(pControlName+i))) {
	        break;
	      }
	      ++i;
	    }
	    String[] myList;
	    if (ResultStatus)
	      try {
	        myList = new String[i];
	        for (int k = 0; k < myList.length; ++k) {
	          JSONArray myJSONArray = jSONObject.getJSONArray(pControlName+k);
	          myList[k] = myJSONArray.getString(ColIdx);
	        }
	      }
	      catch (JSONException e)
	      {
	        // Any unreadable entry discards the whole list rather than returning a partial one.
	        myList = new String[0];
	        e.printStackTrace();
	      }
	    else
	      myList = new String[0];
	    return myList;
	}  
	  	 
	   /*
	   　 * 取得廠牌與車型對照表
	   　*/
	  public String[][] getBrandVSModel() {
	    int k;
	    int j;
	    boolean ResultStatus = false;
	    String[][] Result;
	    // Rows are only built when the brand entry numbered 0 exists, but the row count comes from
	    // the car model keys.
	    if (jSONObject.has("cChgPurchaseBrandIdn0")) {
	      ResultStatus = true;
	    }
	    int i = 0;
	    while (true)
	    {
	      if (!jSONObject.has("cChgPurchaseCarModel"+i)) {
	        break;
	      }
	      ++i;
	    }
	    if (ResultStatus)
	      try {
	        // Every row is given the width of the first row, so a shorter later row makes
	        // getString throw and the result becomes empty.
	        Result = new String[i][jSONObject.getJSONArray("cChgPurchaseCarModel0").length()];
	        for (k = 0; k < Result.length; ++k) {
	          JSONArray myJSONArray = jSONObject.getJSONArray("cChgPurchaseCarModel"+k);
	          for (j = 0; j < Result[k].length; ++j)
	            Result[k][j] = myJSONArray.getString(j);
	        }
	      }
	      catch (JSONException e)
	      {
	        Result = new String[0][0];
	        e.printStackTrace();
	      }
	    else
	    {
	      Result = new String[0][0];
	    }
	    return Result;
	  }
	  /**
	   * 
	   * 找廠牌相對應車型
	   * */
	  public String[] getModel(String pBrand) {
	    String cBrandIdn = pBrand;
	    // Input such as " audi" is normalised to "AUDI"; other brands are compared exactly as
	    // given.
	    if (cBrandIdn.trim().toUpperCase(Locale.ENGLISH).equals("AUDI"))  cBrandIdn = "AUDI";
	   
	    String[][] BrandVSModel = getBrandVSModel();
	    Vector<String> myVector = new Vector<String>();
	    for (int i = 0; i < BrandVSModel.length; ++i) {
	      // Column 0 of each row is the brand, trimmed before comparing, and column 1 is added as
	      // the model.
	      if (BrandVSModel[i][0].trim().equals(cBrandIdn)) {
	        myVector.add(BrandVSModel[i][1]);
	      }
	    }
	    return myVector.toArray(new String[0]);
	  }
	  
}
