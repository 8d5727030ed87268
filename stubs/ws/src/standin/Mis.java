/*
 * Stand-in web service, MIS prospects (潛在客作業): WSMISJob:Query (MISQuery, MIS_SNo,
 * MIS_FollowUp_Alarm), WSMISControlC:Query, WSMISWorking:Add/Update/Cancel and
 * WSMISFollow:Query/Add/Cancel. Data: prospects.tsv (cCancelFlag Y = cancelled; status 敗戰 with
 * cFailReasonIdn/dFailDate = lost), mis_follow.tsv (cVoidFlag Y = voided), mis_options.tsv (the
 * option lists, one [key, value] a line, by list name). Seed dates may be given relative to the
 * day the stand-in starts: "@d+N" (N days from today) or "@m+N/DD" (day DD, N months from now).
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Data.Row;
import standin.Data.Table;

class Mis {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	static final String[] APPEAL = { "cB1", "cB2", "cB3", "cB4", "cB5", "cB6", "cB7", "cB8", "cB9" };
	/** The form's fields, as MisAdd sends them and prospects.tsv keeps them. */
	static final String[] FORM = { "cBuyerStatus", "dDefineDate", "dFollowUpDate", "dEstCloseDate", "cContactName", "cModelSaleMgtIdn",
			"cPotentialSrcIdn", "cEventIdn", "cPotentialSubSrcIdn", "cPartnerName", "cIntrodEmpIdn", "cApproachType", "cContactZipCode",
			"cContactAddr", "cGender", "cIsTestDrive", "cTestDriveModel", "cPurchaseCtg", "cCompareBrandIdn", "cCompareCarModel",
			"cInfoSrcIdn", "cContactTelNo1", "cContactTelNo2", "cContactEmail", "cYearsCtg", "cMemo", "cB1", "cB2", "cB3", "cB4", "cB5",
			"cB6", "cB7", "cB8", "cB9" };

	static void register(Map<String, WsServer.Function> functions) {
		relativeDates(Data.table("prospects"));
		relativeDates(Data.table("mis_follow"));
		functions.put("IT.dat:WSMISJob:Query MISQuery", Mis::calendar);
		functions.put("IT.dat:WSMISJob:Query MIS_SNo", Mis::prospect);
		functions.put("IT.dat:WSMISJob:Query MIS_FollowUp_Alarm", Mis::followUpAlarm);
		functions.put("IT.dat:WSMISControlC:Query", Mis::options);
		functions.put("IT.dat:WSMISWorking:Add", Mis::add);
		functions.put("IT.dat:WSMISWorking:Update", Mis::update);
		functions.put("IT.dat:WSMISWorking:Cancel", Mis::cancel);
		functions.put("IT.dat:WSMISFollow:Query", Mis::follows);
		functions.put("IT.dat:WSMISFollow:Add", Mis::addFollow);
		functions.put("IT.dat:WSMISFollow:Cancel", Mis::cancelFollow);
	}

	static String today() {
		return LocalDate.now().format(DAY);
	}

	static void relativeDates(Table t) {
		Pattern days = Pattern.compile("@d([+-]\\d+)"), months = Pattern.compile("@m([+-]\\d+)/(\\d+)");
		for (Row r : t.rows)
			for (Map.Entry<String, String> e : r.entrySet()) {
				Matcher d = days.matcher(e.getValue()), m = months.matcher(e.getValue());
				if (d.matches())
					e.setValue(LocalDate.now().plusDays(Integer.parseInt(d.group(1))).format(DAY));
				else if (m.matches()) {
					LocalDate month = LocalDate.now().plusMonths(Integer.parseInt(m.group(1)));
					e.setValue(month.withDayOfMonth(Math.min(Integer.parseInt(m.group(2)), month.lengthOfMonth())).format(DAY));
				}
			}
	}

	static Row login(Request r) {
		return Data.employee(r.uid(), r.pwd());
	}

	/** The signed-in employee's prospect by serial, cancelled ones left out, or null. */
	static Row own(Request r, String cSNo) {
		Row p = Data.table("prospects").find("cSNo", cSNo.trim());
		return p != null && p.get("cSaleEmpIdn").equals(r.uid()) && !p.get("cCancelFlag").equals("Y") ? p : null;
	}

	/** The text of an option list's key ("" when the key is not in the list). */
	static String text(String list, String key) {
		for (Row o : Data.table("mis_options").rows)
			if (o.get("cList").equals(list) && o.get("cKey").equals(key))
				return o.get("cValue");
		return "";
	}

	static String key(String list, String text) {
		for (Row o : Data.table("mis_options").rows)
			if (o.get("cList").equals(list) && o.get("cValue").equals(text))
				return o.get("cKey");
		return "";
	}

	static List<Row> followsOf(String cSNo) {
		List<Row> rows = Data.table("mis_follow").where(f -> f.get("cSNo").equals(cSNo) && !f.get("cVoidFlag").equals("Y"));
		rows.sort(Comparator.comparingInt(f -> Integer.parseInt(f.get("nSeq"))));
		return rows;
	}

	// 月曆上的日期：下次追蹤日，沒有時 (持D、敗戰) 用最後一次接觸日
	static String calendarDay(Row p) {
		if (!p.get("dFollowUpDate").isEmpty())
			return p.get("dFollowUpDate");
		List<Row> f = followsOf(p.get("cSNo"));
		return f.isEmpty() ? p.get("dDefineDate") : f.get(f.size() - 1).get("dApproachDate");
	}

	/** MISQuery: the employee's prospects by the status list cCtg ('持A','持B',…) or ALL with the search text cKey. */
	static String calendar(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		String cCtg = r.get("cCtg").trim(), cKey = r.get("cKey").trim();
		Set<String> statuses = new LinkedHashSet<>();
		Matcher m = Pattern.compile("'([^']*)'").matcher(cCtg);
		while (m.find())
			statuses.add(m.group(1));
		List<String[]> rows = new ArrayList<>();
		for (Row p : Data.table("prospects").rows) {
			if (!p.get("cSaleEmpIdn").equals(r.get("cEmpIdn")) || p.get("cCancelFlag").equals("Y"))
				continue;
			if (cCtg.equals("ALL") ? !matches(p, cKey) : !statuses.contains(p.get("cBuyerStatus")))
				continue;
			StringBuilder history = new StringBuilder();
			for (Row f : followsOf(p.get("cSNo")))
				history.append(f.get("dApproachDate")).append(' ').append(text("cApproachType", f.get("cApproachType"))).append(' ')
						.append(f.get("cBuyerStatus")).append(' ').append(f.get("cRemark")).append("<br>");
			boolean testDrive = p.get("cIsTestDrive").equals("Y");
			rows.add(new String[] { p.get("cSNo"), p.get("cBuyerStatus"), p.get("dDefineDate"), text("cApproachType", p.get("cApproachType")),
					p.get("cModelSaleMgtIdn"), calendarDay(p), p.get("cContactName"), p.get("cContactTelNo1"), testDrive ? "有試乘" : "無試乘",
					testDrive ? text("cModelSaleMgtIdn", p.get("cTestDriveModel")) : "", p.get("cMemo").isEmpty() ? "" : "備註：" + p.get("cMemo"),
					p.get("cContactEmail"), p.get("cContactAddr"), p.get("cContactTelNo2"), history.toString(),
					text("cPotentialSrcIdn", p.get("cPotentialSrcIdn")), p.get("cCompareBrandIdn"), p.get("cCompareCarModel") });
		}
		return Reply.ok(rows.isEmpty() ? "查無潛在客資料" : "潛在客共 " + rows.size() + " 筆").rows(rows).toString();
	}

	// 名稱、電話、地址擇一包含查詢字串
	static boolean matches(Row p, String cKey) {
		String key = cKey.replace("-", "");
		for (String c : new String[] { "cContactName", "cContactTelNo1", "cContactTelNo2", "cContactAddr" })
			if (!key.isEmpty() && p.get(c).replace("-", "").contains(key))
				return true;
		return false;
	}

	/** MIS_SNo: one prospect as the form reads it (OK with no rows when there is none). */
	static String prospect(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = own(r, r.get("cSNo"));
		if (p == null)
			return Reply.ok("查無此潛在客資料").toString();
		String sub = p.get("cPotentialSubSrcIdn");
		String list = sub.equals("現代之友") ? "cVIPPartnerNameC" : sub.equals("一般顧問") ? "cPartnerNameC" : sub.startsWith("二輪") ? "cSYMDealerC"
				: sub.startsWith("企業") ? "cHorizontalAlliancesC" : "";
		List<String> row = new ArrayList<>(List.of(p.get("cCorpIdn"), p.get("cSaleDeptIdn"), p.get("cSaleEmpIdn"), p.get("cEventIdn"),
				p.get("cIntrodEmpIdn"), p.get("cSNo"), p.get("cPotentialSrcIdn"), p.get("dDefineDate"), p.get("cContactName"), p.get("cGender"),
				p.get("cModelSaleMgtIdn"), p.get("cIsTestDrive"), p.get("cApproachType"), p.get("dFollowUpDate"), p.get("cContactZipCode"),
				p.get("cContactAddr"), p.get("cContactTelNo1"), p.get("cContactTelNo2"), p.get("cContactEmail"), p.get("cMemo"),
				p.get("cPurchaseCtg"), p.get("cCompareBrandIdn"), p.get("cInfoSrcIdn"), p.get("cYearsCtg"), p.get("dInsDate"),
				p.get("cTestDriveModel"), p.get("cBuyerStatus"), key("cPartnerNameC", p.get("cPartnerName")), sub,
				key(list, p.get("cPartnerName")), p.get("cPurchaseCtg")));
		for (String b : APPEAL)
			row.add(p.get(b));
		return Reply.ok("潛在客資料載入完成").rows(List.<String[]>of(row.toArray(new String[0]))).toString();
	}

	/** MIS_FollowUp_Alarm: the employee's prospects to follow up today. */
	static String followUpAlarm(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		List<String> names = new ArrayList<>();
		for (Row p : Data.table("prospects").rows)
			if (p.get("cSaleEmpIdn").equals(r.get("cEmpIdn")) && !p.get("cCancelFlag").equals("Y") && p.get("cBuyerStatus").startsWith("持")
					&& p.get("dFollowUpDate").equals(today()))
				names.add(p.get("cContactName") + "(" + p.get("cBuyerStatus") + ")");
		return Reply.ok(names.isEmpty() ? "今日沒有需要追蹤的潛在客" : "今日需追蹤 " + names.size() + " 位潛在客：" + String.join("、", names)).toString();
	}

	/** The option lists: list name + position → [key, value]. */
	static String options(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		Reply reply = Reply.ok("選單載入完成");
		Map<String, Integer> count = new java.util.HashMap<>();
		for (Row o : Data.table("mis_options").rows) {
			int i = count.merge(o.get("cList"), 1, Integer::sum) - 1;
			reply.put(o.get("cList") + i, new String[] { o.get("cKey"), o.get("cValue") });
		}
		return reply.toString();
	}

	// 新增、修改共同的檢核：姓名、購買意願必填，持A～持C 須有下次追蹤日
	static String check(Request r) {
		if (r.get("cContactName").trim().isEmpty())
			return "聯絡人姓名不得空白";
		if (r.get("cBuyerStatus").trim().isEmpty())
			return "購買意願不得空白";
		if (r.get("cBuyerStatus").matches("持[ABC]") && r.get("dFollowUpDate").trim().isEmpty())
			return "下次追蹤日不得空白";
		return null;
	}

	static void fill(Row p, Request r) {
		for (String c : FORM)
			p.put(c, r.get(c).trim());
	}

	static String add(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		String error = check(r);
		if (error != null)
			return Reply.error(error);
		Table t = Data.table("prospects");
		int last = 0;
		for (Row p : t.rows)
			last = Math.max(last, Integer.parseInt(p.get("cSNo").substring(1)));
		String cSNo = String.format("P%06d", last + 1);
		Row p = t.add(cSNo);
		fill(p, r);
		p.put("cCorpIdn", r.get("cCorpIdn"));
		p.put("cSaleDeptIdn", r.get("cSaleDeptIdn"));
		p.put("cSaleEmpIdn", r.uid());
		p.put("cOldSNo", r.get("cOldSNo"));
		p.put("dInsDate", today());
		p.put("cCancelFlag", "N");
		// 建檔即第一筆接觸紀錄
		Data.table("mis_follow").add(cSNo, "1", p.get("dDefineDate"), p.get("cApproachType"), p.get("cBuyerStatus"), p.get("dFollowUpDate"),
				p.get("dEstCloseDate"), p.get("cIsTestDrive"), p.get("cTestDriveModel"), "建檔", "", "", "", "", "N");
		return Reply.ok("新增成功").put("DIALOG", p.get("cContactName") + " 建檔完成，客源編號：" + cSNo).toString();
	}

	static String update(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = own(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此潛在客資料");
		String error = check(r);
		if (error != null)
			return Reply.error(error);
		fill(p, r);
		return Reply.ok("更新成功").put("TOAST", p.get("cContactName") + " 資料已更新").toString();
	}

	static String cancel(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = own(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此潛在客資料");
		p.put("cCancelFlag", "Y");
		return Reply.ok("取消成功").put("TOAST", p.get("cContactName") + " 資料已取消").toString();
	}

	static List<String[]> followRows(String cSNo) {
		List<String[]> rows = new ArrayList<>();
		for (Row f : followsOf(cSNo))
			rows.add(new String[] { f.get("nSeq"), f.get("cSNo"), f.get("cBuyerStatus"), f.get("dApproachDate"),
					text("cApproachType", f.get("cApproachType")), f.get("dFollowUpDate"), f.get("cIsTestDrive"),
					text("cModelSaleMgtIdn", f.get("cTestDriveModel")), f.get("cRemark"), text("cFailReasonIdnForDisable", f.get("cFailReasonIdn")),
					f.get("cToOrderSNo") });
		return rows;
	}

	static String follows(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		if (own(r, r.get("cSNo")) == null)
			return Reply.error("查無此潛在客資料");
		List<String[]> rows = followRows(r.get("cSNo").trim());
		return Reply.ok(rows.isEmpty() ? "尚無跟進紀錄" : "跟進紀錄共 " + rows.size() + " 筆").rows(rows).toString();
	}

	// 潛在客的狀態、追蹤日等隨最後一筆跟進紀錄
	static void follow(Row p, Row f) {
		for (String c : new String[] { "cBuyerStatus", "dFollowUpDate", "dEstCloseDate", "cApproachType", "cIsTestDrive", "cTestDriveModel" })
			p.put(c, f.get(c));
		p.put("cFailReasonIdn", f.get("cFailReasonIdn"));
		p.put("dFailDate", f.get("cBuyerStatus").equals("敗戰") ? f.get("dApproachDate") : "");
	}

	static String addFollow(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = own(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此潛在客資料");
		String status = r.get("cBuyerStatus").trim();
		if (status.isEmpty())
			return Reply.error("購買意願不得空白");
		if (status.matches("持[ABC]") && r.get("dFollowUpDate").trim().isEmpty())
			return Reply.error("下次追蹤日不得空白");
		if (status.equals("敗戰") && r.get("cFailReasonIdn").trim().isEmpty())
			return Reply.error("敗戰須選擇不購原因");
		int last = 0;
		for (Row f : Data.table("mis_follow").rows)
			if (f.get("cSNo").equals(p.get("cSNo")))
				last = Math.max(last, Integer.parseInt(f.get("nSeq")));
		boolean testDrive = r.get("cIsTestDrive").equals("Y");
		Row f = Data.table("mis_follow").add(p.get("cSNo"), String.valueOf(last + 1), r.get("dApproachDate").trim(), r.get("cApproachType"),
				status, r.get("dFollowUpDate").trim(), r.get("dEstCloseDate").trim(), testDrive ? "Y" : "N", testDrive ? r.get("cTestDriveModel") : "",
				r.get("cRemark"), r.get("cFailReasonIdn"), r.get("cFailBrandIdn"), r.get("cFailCarModel"), "", "N");
		follow(p, f);
		if (!r.get("cModelSaleMgtIdn").isEmpty())
			p.put("cModelSaleMgtIdn", r.get("cModelSaleMgtIdn"));
		if (status.equals("敗戰")) {
			p.put("cCompareBrandIdn", r.get("cFailBrandIdn"));
			p.put("cCompareCarModel", r.get("cFailCarModel"));
		}
		return Reply.ok("跟進紀錄新增完成").toString();
	}

	static String cancelFollow(Request r) {
		if (login(r) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = own(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此潛在客資料");
		Row voided = null;
		for (Row f : followsOf(p.get("cSNo")))
			if (f.get("nSeq").equals(r.get("nSeq").trim()))
				voided = f;
		if (voided == null)
			return Reply.error("查無此筆跟進資料");
		voided.put("cVoidFlag", "Y");
		List<Row> left = followsOf(p.get("cSNo"));
		if (!left.isEmpty())
			follow(p, left.get(left.size() - 1));
		return Reply.ok("第 " + voided.get("nSeq") + " 筆跟進資料已作廢").rows(followRows(p.get("cSNo"))).toString();
	}
}
