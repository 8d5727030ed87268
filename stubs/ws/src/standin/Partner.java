/*
 * Stand-in web service, part of the stand-in: partners (經營顧問). The partner calendar and one
 * partner (IT.dat:WSPartnerQuery:Query, values Partner_Calendar and Partner_SNo), the form's option
 * lists and the car by plate number (IT.dat:WSPartnerControlC:Query, :EngNoQuery), adding,
 * updating and cancelling a partner (IT.dat:WSPartnerWorking:Add, :Update, :Cancel), and the
 * follow-up records (IT.dat:WSPartnerFollow:Query, :Cancel).
 * Seed data: partners.tsv, partner_follows.tsv, partner_options.tsv (the lists, in order),
 * partner_cars.tsv. A seed date written "+n/dd" or "-n/dd" is day dd of the month n months from
 * now, so the calendar always has partners to show.
 */
package standin;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class Partner {
	/** The partner columns the form sends, by the name it sends them under. */
	static final String[] FORM = { "cPartnerFlag", "cApproachType", "cPartnerName", "nQtyPotentialPush", "nQtyPotentialClose",
			"dDefineDate", "cGender", "dDOB", "dFollowUpDate", "cContactZipCode", "cContactAddr", "cContactEmail", "cContactTelNo1",
			"cContactTelNo2", "cMemo", "cEngNo", "cChgPurchaseBrand", "cChgPurchaseModel" };

	static void register(Map<String, WsServer.Function> functions) {
		for (Row r : Data.table("partners").rows)
			for (String c : new String[] { "dDefineDate", "dFollowUpDate" })
				r.put(c, day(r.get(c)));
		for (Row r : Data.table("partner_follows").rows)
			for (String c : new String[] { "dApproachDate", "dFollowUpDate" })
				r.put(c, day(r.get(c)));
		functions.put("IT.dat:WSPartnerQuery:Query Partner_Calendar", Partner::calendar);
		functions.put("IT.dat:WSPartnerQuery:Query Partner_SNo", Partner::one);
		functions.put("IT.dat:WSPartnerControlC:Query", Partner::options);
		functions.put("IT.dat:WSPartnerControlC:EngNoQuery", Partner::car);
		functions.put("IT.dat:WSPartnerWorking:Add", Partner::add);
		functions.put("IT.dat:WSPartnerWorking:Update", Partner::update);
		functions.put("IT.dat:WSPartnerWorking:Cancel", Partner::cancel);
		functions.put("IT.dat:WSPartnerFollow:Query", Partner::follows);
		functions.put("IT.dat:WSPartnerFollow:Cancel", Partner::cancelFollow);
	}

	static String day(String v) {
		if (!v.matches("[+-]\\d+/\\d\\d"))
			return v;
		YearMonth m = YearMonth.now().plusMonths(Integer.parseInt(v.substring(0, v.indexOf('/')).replace("+", "")));
		return String.format("%04d/%02d/%s", m.getYear(), m.getMonthValue(), v.substring(v.indexOf('/') + 1));
	}

	/** The signed-in user's partner of this number, not cancelled, or null. */
	static Row partner(Request r, String cSNo) {
		Row p = Data.table("partners").find("cSNo", cSNo.trim());
		return p != null && p.get("cEmpIdn").equals(r.uid()) && !p.get("cVoid").equals("Y") ? p : null;
	}

	static String option(String group, String key) {
		for (Row o : Data.table("partner_options").rows)
			if (o.get("cGroup").equals(group) && o.get("cKey").equals(key))
				return o.get("cValue");
		return key;
	}

	/**
	 * cEmpIdn, cPartnerFlag ("'A','B'", "'A',''", … or ALL), cKey (with ALL: part of the name, a
	 * phone or the address): the employee's partners, one row each as the calendar reads them.
	 */
	static String calendar(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		String flags = r.get("cPartnerFlag"), key = r.get("cKey").trim();
		List<String[]> rows = new ArrayList<>();
		for (Row p : Data.table("partners").rows) {
			if (!p.get("cEmpIdn").equals(r.get("cEmpIdn")) || p.get("cVoid").equals("Y"))
				continue;
			if (flags.equals("ALL") ? !(p.get("cPartnerName").contains(key) || p.get("cContactTelNo1").contains(key)
					|| p.get("cContactTelNo2").contains(key) || p.get("cContactAddr").contains(key))
					: !flags.contains("'" + p.get("cPartnerFlag") + "'"))
				continue;
			StringBuilder history = new StringBuilder();
			for (Row f : Data.table("partner_follows").where(f -> f.get("cSNo").equals(p.get("cSNo")) && !f.get("cVoid").equals("Y")))
				history.append("<b>").append(f.get("dApproachDate")).append("</b> ").append(option("cApproachType", f.get("cApproachType")))
						.append("：").append(f.get("cRemark")).append("<br>");
			String follow = p.get("dFollowUpDate");
			rows.add(new String[] { follow.length() >= 7 ? follow.substring(0, 7) : follow, p.get("cPartnerFlag"), p.get("cSNo"),
					p.get("cEmpIdn"), p.get("dDefineDate"), follow, p.get("cPartnerName"), p.get("nQtyPotentialPush"),
					p.get("nQtyPotentialClose"), p.get("cContactTelNo1"), p.get("cContactTelNo2"), p.get("cMemo"), p.get("cContactAddr"),
					p.get("cContactZipCode"), p.get("cChgPurchaseBrand").isEmpty() ? "" : option("cChgPurchaseBrandIdn", p.get("cChgPurchaseBrand")),
					p.get("cChgPurchaseModel"), history.toString(), p.get("cEngNo") });
		}
		return Reply.ok(rows.isEmpty() ? "查無經營顧問資料" : "共 " + rows.size() + " 位經營顧問").rows(rows).toString();
	}

	/** cSNo: the partner as the form reads it. */
	static String one(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = partner(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此經營顧問：" + r.get("cSNo"));
		List<String[]> rows = new ArrayList<>();
		rows.add(p.cols("cSNo", "cEmpIdn", "cPartnerFlag", "cPartnerName", "dDefineDate", "cGender", "dDOB", "cContactZipCode",
				"cContactAddr", "cContactTelNo1", "cContactTelNo2", "cContactEmail", "nQtyPotentialPush", "nQtyPotentialClose", "cMemo",
				"cChgPurchaseBrand", "cChgPurchaseModel", "dFollowUpDate", "cEngNo", "cPlateNo", "cApproachType"));
		return Reply.ok("經營顧問資料讀取完成").rows(rows).toString();
	}

	/** The form's lists: each group as GROUP0, GROUP1, … of [key, value]. */
	static String options(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Reply reply = Reply.ok("選項讀取完成");
		Map<String, Integer> count = new LinkedHashMap<>();
		for (Row o : Data.table("partner_options").rows) {
			int i = count.merge(o.get("cGroup"), 1, Integer::sum) - 1;
			reply.put(o.get("cGroup") + i, new String[] { o.get("cKey"), o.get("cValue") });
		}
		return reply.toString();
	}

	/** cPlateNo: the car as plain text, put into the form as it is. */
	static String car(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return "帳號或密碼錯誤";
		Row c = Data.table("partner_cars").find("cPlateNo", r.get("cPlateNo").trim().toUpperCase());
		return c == null ? "查無車牌 " + r.get("cPlateNo").trim() + " 的車輛資料" : c.get("cCarInfo");
	}

	static String add(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Data.Table t = Data.table("partners");
		int last = 0;
		for (Row p : t.rows)
			last = Math.max(last, Integer.parseInt(p.get("cSNo").substring(1)));
		Row p = t.add();
		p.put("cSNo", String.format("P%04d", last + 1));
		p.put("cEmpIdn", r.get("cSaleEmpIdn"));
		p.put("cDeptIdn", r.get("cSaleDeptIdn"));
		p.put("cCorpIdn", r.get("cCorpIdn"));
		p.put("cVoid", "N");
		for (String c : FORM)
			p.put(c, r.get(c));
		return Reply.ok("新增完成").put("DIALOG", "經營顧問 " + p.get("cPartnerName") + " 新增完成，編號 " + p.get("cSNo")).toString();
	}

	static String update(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = partner(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此經營顧問：" + r.get("cSNo"));
		for (String c : FORM)
			p.put(c, r.get(c));
		return Reply.ok("修改完成").put("TOAST", "經營顧問 " + p.get("cPartnerName") + " 資料已更新").toString();
	}

	static String cancel(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = partner(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此經營顧問：" + r.get("cSNo"));
		p.put("cVoid", "Y");
		return Reply.ok("取消完成").put("TOAST", "經營顧問 " + p.get("cPartnerName") + " 已取消").toString();
	}

	/** cSNo: the partner's follow-up records, oldest first. */
	static String follows(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = partner(r, r.get("cSNo"));
		if (p == null)
			return Reply.error("查無此經營顧問：" + r.get("cSNo"));
		List<String[]> rows = new ArrayList<>();
		for (Row f : Data.table("partner_follows").where(f -> f.get("cSNo").equals(p.get("cSNo")) && !f.get("cVoid").equals("Y")))
			rows.add(new String[] { f.get("nSeq"), f.get("cSNo"), option("cPartnerFlag", p.get("cPartnerFlag")), f.get("dApproachDate"),
					option("cApproachType", f.get("cApproachType")), f.get("dFollowUpDate"), f.get("cRemark") });
		return Reply.ok(rows.isEmpty() ? "查無跟進紀錄" : p.get("cPartnerName") + " 共 " + rows.size() + " 筆跟進紀錄").rows(rows).toString();
	}

	/** cSNo, nSeq: voids the record. */
	static String cancelFollow(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = partner(r, r.get("cSNo"));
		List<Row> f = p == null ? List.of()
				: Data.table("partner_follows").where(x -> x.get("cSNo").equals(p.get("cSNo")) && x.get("nSeq").equals(r.get("nSeq").trim())
						&& !x.get("cVoid").equals("Y"));
		if (f.isEmpty())
			return Reply.error("查無此筆跟進紀錄");
		f.get(0).put("cVoid", "Y");
		return Reply.ok("跟進紀錄已作廢").toString();
	}
}
