/*
 * Holds the app's shared constants as fields of one interface: server addresses and ports,
 * location-alert thresholds, a backup folder on external storage, and groups of parallel arrays.
 * The arrays pair codes with display labels, menu captions with their submenu rows, and image
 * resources with the titles and texts shown beside them. Nothing here has behaviour; callers read
 * the fields directly. The arrays in each group must keep the same length and order, because one
 * index selects one entry from each. The only fields computed at runtime are the two storage File
 * values, set when the interface is first initialized.
 */
package tw.com.valtanex.mobile.calendar.cs.config;

import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;

import java.io.File;

import tw.com.valtanex.mobile.calendar.cs.R;

/**
 * Every field is implicitly public, static and final, so only the references are fixed; any caller
 * can still change the contents of arrays such as mItem or myColors. mMemu has 11 captions and
 * mItem has 11 rows in the same order, so mItem[i] lists the submenu of mMemu[i]; an empty row
 * means that caption has no submenu entries. myColors lists the same 13 colors three times, 39
 * entries in all, so indexes i and i+13 give the same color; for example, 0, 13 and 26 are all
 * rgb(0, 204, 204).
 */
public interface ConfigManager {

	public static final String PREF = "RESTORE";

	/**
	 * The host and port are written into this literal rather than built from WebServiceHost and
	 * LinkinedgeWebServicePort, so changing those constants does not change this address.
	 */
	public static final String EMPIMAGEURL ="http://server.example:8085/NYAppResource/NyEmpPhoto/";
	
	public static final String cProjectIdn = "myCalendar";
	public static final String VERSION = "110";
	public static final String PROX_ALERT_INTENT = "tw.com.valtanex.nyperf.ProximityAlert";
	public static final int minGPSDistance = 10;
	/**
	 * Milliseconds: 15 * 1000 = 15000, used together with minGPSDistance in the same group.
	 */
	public static final int minGPSTime = 15 * 1000; // 15 sec
	/**
	 * Kept as a float, unlike the int thresholds above it.
	 */
	public static final float minRadius = 300; // 300M

	// Webservice
	public static final String WebServiceHost    = "server.example";
	/**
	 * Both ports belong to the same host; 8085 is also written out by hand in the literal
	 * addresses above and below.
	 */
	public static final int    WebServicePort    = 8087;  
	public static final int    LinkinedgeWebServicePort    = 8085;  
	
	public static final int nExpireDays = 7;

	// 主要網頁
	public static final String  SHIANYANGURL  ="http://www.dealer.example";
	public static final String  HYUNDAIFaceBookURL   = "https://www.facebook.com/hyundai.tw";
	
	// 照片備份目錄
	public static final File vSDCard = Environment.getExternalStorageDirectory();
	/**
	 * Set once when the interface is initialized. The folder name repeats the BackupPath text
	 * instead of using that constant, so both must be edited together. A File only names the path;
	 * nothing here creates the folder.
	 */
	public static final File vPath = new File(vSDCard.getAbsolutePath() + "/範例照片備份");
	public static final String BackupPath = "/範例照片備份";
	/**
	 * Like EMPIMAGEURL, this address is not derived from the host and port constants.
	 */
	public static final String NYCSAppInDropBox  ="http://server.example:8085/NYAppResource/SyncApp/NYCSApp.apk";
	
	// Title ICON & Slogan
	public static final int TITLE_ICON = R.drawable.icon;	
	/**
	 * Both values are resource ids generated in R, not the image or the text themselves.
	 */
	public static final int TITLE_SLOGAN = R.string.Slogan;
	
	
	// 公司別
	public static final String[] mCorpIdnItem = { "%", "A", "B", "G", "L", "N", "R", "V"};
	/**
	 * mCorpIdnItem pairs index by index with mCorpNameItem, 8 entries each, starting with the "%"
	 * code. The 01 variants drop the first two pairs and leave 6, so index 0 there is B, not %.
	 */
	public static final String[] mCorpIdnItem01 = {  "B", "G", "L", "N", "R", "V"};
	public static final String[] mCorpNameItem= { "忽略", "範例總公司", "台北公司", "新北公司", "桃竹公司",
			"中彰公司", "嘉南公司", "示範實業"};
	public static final String[] mCorpNameItem01= {  "台北公司", "新北公司", "桃竹公司",
		"中彰公司", "嘉南公司", "示範實業"};
	// 薪資結構
	public static final String[] mSalaryItemIdn  = {"","10", "20", "30", "40", "70", "90" };	
	/**
	 * mSalaryItemIdn and mSalaryItemName both hold 7 entries. The first code is empty and pairs
	 * with the first label, so the code and the name at one index must be moved or removed
	 * together.
	 */
	public static final String[] mSalaryItemName = {"每月薪資","春節獎金", "年終獎金", "端午獎金", "中秋獎金", "配件佣金", "旅遊金" };	
	
	// 主選單
	public static final String[] mMemu = { "MIS作業", "NCM作業", "經營顧問", "存車查詢", 
		      		"隨身工具", "薪資查詢", "密碼變更", "新車配件", "教育訓練","個人設定",
		      		"ＴＬ專案" };
       
	// 各主選單的子項目
		String[][] mItem = 
       	{
				{//"MIS作業" ***********************
					"潛在客作業","消Ａ客轉回", "潛在客相簿","系統化配車" 
				}	,
				{//"NCM作業"*********************** 
					"每日關懷","預約時段", "線上查詢"
				}	,
				{//"經營顧問"	
				}	,
				{//"存車查詢"			     
				}	,
				{//"隨身工具"******************
				    "訊息讀取","貸款試算", "新車領牌費用","強制險費率","燃料費費額","油價資訊","即時路況","我的位置" 
				}	,
				{//"薪資查詢"	
				}	,
				{//"密碼變更"
				}	,
				{//"新車配件"	*****************
				    "配件選取","示例官網" 
				}	,
				{//"教育訓練"
				
				}	,
				{//"個人設定"	
				}	,
				{//"ＴＬ專案"	
				}							
			};
			
			// 國道代碼與名稱
			String[] FreewayIdn  = { "","N1","N2", "N3",  
				"N4","N5", "N6", "N8","N10" ,"N3A" ,"N1H"
			                           , "F62" ,"F64" ,"F66","F68" ,"F72" ,"F74" 
										  ,"F76" ,"F78" ,"F82","F84",  "F86",  "F88" };
	
			     /**
			      * FreewayIdn and this array both have 23 entries. Index 0 pairs an empty code
			      * with a prompt label, and from index 1 on each code matches the name at the same
			      * position; for example, index 1 is N1.
			      */
			     String[] FreewayName = { "請選取...","國一","國二","國三","國四","國五","國六" 
					, "國八"	,"國十"	,"３甲","１汐","台62","台64","台66","台68"
				           ,"台72","台74","台76","台78","台82","台84","台86","台88"};
	
	
	// 廣告起始畫面
			int[] pics = { R.drawable.bg01,R.drawable.bg02, R.drawable.bg03, R.drawable.bg04,
					R.drawable.bg05,R.drawable.bg06 };
			/**
			 * pics, titleArray and messageArray hold 6 entries each, one per slide, so adding a
			 * slide means adding to all three arrays in the same position.
			 */
			String[] titleArray = { "ALL NEW SANTA FE", "Veloster Turbo","ix35"
									, "Elantra", "Grand Starex","Porter" };
			/**
			 * The line breaks and full-width spaces inside these strings set how each message is
			 * laid out when shown.
			 */
			String[] messageArray = { "■地表最豪華旗艦LSUV\n　＊流體雕塑2.0 Modern Premium\n　＊LSUV大七人座旗艦車格\n　＊國產最強悍 R-type柴油動力\n　＊超越進口車的頂級安全及科技" ,//all new
					"■超玩美1+2酷跑\n　＊Coupe的帥氣\n　　Hatchback的機能性\n　＊跑車化空力外觀設計\n　＊GDi 缸內直噴/雙渦流增壓系統\n　＊智慧型多媒體通訊系統\n　＊全景電動天窗" ,// veloster
					"■新概念跑旅\n　＊流體雕塑設計\n　　同級最大馬力 同級唯一\n　＊六速手自排\n　＊全景式電動天窗", //ix35
					"■馭風而行 風動美學\n　＊風動美學外型設計\n　＊146ps同級最大馬力\n　＊ESP先進安全配備" ,// elantra		
					"■頂級歐風商旅\n　＊更舒適的休旅大空間\n　＊新式共軌噴射系統\n　　＋VGTurbo(自排車型)\n　＊強大防護車體與底盤" ,// starex
						"■轎車化豪華商用車\n　＊六速手排\n　＊同級車最大馬力130ps\n　＊CDRi+Turbo柴油科技\n　＊高鋼性底盤，耐操又舒適" 	
						};
					
				
			
	// Velost車型宣傳		
			
			int[] VelosterPics = { R.drawable.velosterbg01,R.drawable.velosterbg02, R.drawable.velosterbg03
					 };
			/**
			 * Each model group from here down holds three images, three titles and three messages,
			 * matched by index.
			 */
			String[] VelosterTitleArray = { "1輛酷跑，2種風格", "智慧型多媒體通訊系統", "雙渦流增壓技術"
									};
			String[] VelostermessageArray = { "以全新的創意，結合Coupe雙門跑車的帥氣、Hatchback的機能性，Veloster Turbo跨界完美融合2種需求。獨特、創新的品味，讓動感與實用完美結合" ,
					"Staying connected ! 最新的車載科技，成為您旅途的最佳搭檔，隨時擁有音樂與通話不間斷" ,
					"全新1.6L引擎加上雙渦流增壓系統，能瞬間爆發186匹馬力，比同排氣量引擎動力更強" 
					
						};
			
	// IX35車型宣傳		
			
			int[] IX35Pics = { R.drawable.ix35bg01,R.drawable.ix35bg02, R.drawable.ix35bg03
					 };
			String[] IX35TitleArray = { "同級最佳安全配備", "後行李箱靈活規劃", "兼顧環保與性能"
									};
			String[] IX35messageArray = { "BOSCH第三代ESP系統 / HAC上坡起步輔助 / DBC斜坡緩降輔助 / ROP電子車身防傾保護" ,
					"分離座百設計，最大容量1,436L，使用更靈活，生活更精采！" ,
					"同級唯一六速手自排加上輕量化的車身設計，使得ix35擁有同級最大馬力同時能兼顧燃油效率" 
					
						};		
			
			// ELentra車型宣傳		
			
			int[] ElentraPics = { R.drawable.elentrabg01,R.drawable.elentrabg02, R.drawable.elentrabg03
					 };
			String[] ElentraTitleArray = { "風動美學外型", "同級最大空間", "146ps同級最大動力"
									};
			String[] ElentramessageArray = { "Elantra以大自然的風為靈感，獨創「Wind Craft 風動藝術」造車理念，創造出結合動感與美感的車身外型。" ,
					"Elantra擁有2,700mm同級最長軸距，以及485L最大行李廂空間，後座更採6:4分離式設計。" ,
					"除了動感的外型外，Elantra更提供了同級最剽悍的動力輸出，讓駕駛者能強悍的征服每一條道路！" 
					
						};
			
			//starex車型宣傳		
			int[] StarexPics = { R.drawable.starexbg01,R.drawable.starexbg02, R.drawable.starexbg03
					 };
			String[] StarexTitleArray = { "連續五年澳洲年度最佳車款", "大膽前衛的歐風設計", "多功能滑軌式座椅設計"
									};
			String[] StarexmessageArray = { "榮獲2012澳洲年度最佳車款最佳多人乘座車肯定" ,
					"略帶方正的線條與優雅的弧線，時尚流行，卻不失穩重優雅" ,
					"前輪15英吋通風碟式煞車盤，搭配8+9吋倍力裝置煞車器" 
					
						};
			//porter車型宣傳		
			int[] PorterPics = { R.drawable.porterbg01,R.drawable.porterbg02, R.drawable.porterbg03
					 };
			String[] PorterTitleArray = { "流線車廂外型", "CRDi + Turbo柴油科技", "強大制動力，完善的主動式安全"
									};
			String[] PortermessageArray = {"採用Hyundai新世代轎車的造型元素，徹底擺脫傳統商用車單調刻版的外型" ,
					"最新 CDRi共軌柴油Turbo引擎同級最大馬力130ps最大扭力26kg-ms，通過全新五期環保法規" ,
					"前輪15英吋通風碟式煞車盤，搭配8+9吋倍力裝置煞車器" 
					
						};
	
		// 其他色彩	
		int[] myColors= { Color.rgb(0, 204, 204), 
				Color.rgb(229, 204, 255 ),		// 紫
			   	Color.rgb(137, 199, 152 ),		//Green
				Color.rgb(204, 25, 153 ),  		// 玫瑰紫
			    Color.rgb(255, 204, 153 ), 		// 金黃
			   	Color.rgb(218, 165, 32), 
			   	Color.rgb(154, 205, 50 ), 
			   	Color.rgb(135, 206, 235) ,  
			   	Color.rgb(255, 250, 205 ), 
			   	Color.rgb(255, 228, 181 ), 
			   	Color.rgb(250, 240, 230), 
			   	Color.rgb( 240, 255, 255), 
			   	Color.rgb( 245, 245, 220),
			   	
			    
			   	Color.rgb(0, 204, 204), 
				Color.rgb(229, 204, 255 ),		// 紫
			   	Color.rgb(137, 199, 152 ),		//Green
				Color.rgb(204, 25, 153 ),  		// 玫瑰紫
			    Color.rgb(255, 204, 153 ), 		// 金黃
			   	Color.rgb(218, 165, 32), 
			   	Color.rgb(154, 205, 50 ), 
			   	Color.rgb(135, 206, 235) ,  
			   	Color.rgb(255, 250, 205 ), 
			   	Color.rgb(255, 228, 181 ), 
			   	Color.rgb(250, 240, 230), 
			   	Color.rgb( 240, 255, 255), 
			   	Color.rgb( 245, 245, 220),
			   	
			   	Color.rgb(0, 204, 204), 
				Color.rgb(229, 204, 255 ),		// 紫
			   	Color.rgb(137, 199, 152 ),		//Green
				Color.rgb(204, 25, 153 ),  		// 玫瑰紫
			    Color.rgb(255, 204, 153 ), 		// 金黃
			   	Color.rgb(218, 165, 32), 
			   	Color.rgb(154, 205, 50 ), 
			   	Color.rgb(135, 206, 235) ,  
			   	Color.rgb(255, 250, 205 ), 
			   	Color.rgb(255, 228, 181 ), 
			   	Color.rgb(250, 240, 230), 
			   	Color.rgb( 240, 255, 255), 
			   	Color.rgb( 245, 245, 220)
			   	
		};
		
		/**
		 * LoginTitle, LoginBody, TextViewGravity and LoginBG have 4 entries each, so index i picks
		 * one login slide's title, body text, text alignment and background.
		 */
		String[] LoginTitle = { "設計與性能開發皆出\n自歐洲頂尖大師之手", 
								"致力頂尖賽事，競逐嶄新科技\n並應用於高性能車種 Performance",
								"Dare to be Global HYUNDAI\n你所不知道的現代",
								"研發設計與 性能調校\n皆源自歐洲德國"};
		
		/**
		 * The trailing comma after the last body is allowed in a Java array initializer and adds
		 * no fifth element.
		 */
		String[] LoginBody = { "車，是為人而造\nHUYNDAI深刻體會\n造出人們所需之車，首重造車之人\n特別延攬享譽歐洲車壇的頂尖人材\nPeter Schreyer與Albert Biermann\n從技術研發到產品設計，為品牌注入嶄新熱血\n更優化的品質，更完善的安全，更驚豔的性能操控\n透過他們的眼，HYUNDAI看見未來汽車該有的絕美身形\n更預見，每位車主臉上滿足的笑容",
				
				 "HYUNDAI全新性能子品牌「N」\n傲然問世傾注集團設計工藝優勢\n及國際賽事WRC的致勝經驗\n實現HYUNDAI挑戰頂尖性能領域的企圖心\n不僅持續深植頂尖的賽車實力\n更將研發成果應用於市售車款，全面強化全車系性能表現\n「N」品牌所傳達的精神：「人車之間最單純互動的時刻」\n正宣告著性能車款的誕生\n將讓車主盡情享受賽道駕馭的激情與樂趣\n開啟HYUNDAI超越奔馳極限的嶄新指標",
				 
				 "非凡不只數字上的成果\n來自世界級的設計與技術實力\n秉持時尚、專業、價值的態度\n才是造就HYUNDAI驚艷全球的原動力\n我們跳躍式進步，超越世界趨勢\n你從未思考過的HYUNDAI\n現在，請與我們重新認識世界的HYUNDAI",
				 
				 "德國 法蘭克福設計研發總部\nHYUNDAI法蘭克福設計研究總部以德國競爭對手為標竿\n為旗下車款反覆升級，從噪音、震動等微細品質\n到轉向、乘駕等大型體感測試無不精益求精\n只為展現HYUNDAI登峰造極的精美工藝。",
				
		};
		
		/**
		 * Alternates the alignment: slides 0 and 2 use RIGHT, and slides 1 and 3 use LEFT.
		 */
		int[] TextViewGravity= { Gravity.RIGHT,Gravity.LEFT,Gravity.RIGHT,Gravity.LEFT};
		
		int LoginBG[] = {R.drawable.bg_genesis,R.drawable.bg_n,R.drawable.bg_all,R.drawable.bg_earth};
	}
