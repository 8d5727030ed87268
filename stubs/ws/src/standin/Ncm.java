/*
 * Stand-in web service, part of the stand-in: NCM customer care. IT.dat:WSNCMJob:Query
 * (NCMDownload: an employee's care rows of a month; getPRInfor: a car's service history),
 * IT.dat:WSNCMUpload:Query (UPLOAD: keeps a row's care result; SendSynSignal: the end of an
 * upload) and IT.dat:WSNCMOnLineQuery:Query (car owners by owner name, contact name or plate).
 */
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class Ncm {
	/** A downloaded row, in the order MyDB.syncNCMData reads it. */
	static final String[] ROW = { "nYM", "cEngNo", "cPlateNo", "dNcmPlanDate", "cNcmDeptIdn", "cNcmEmpIdn", "cNcmItemCtg",
			"dPlateDate", "dLastServiceDate", "cLastServiceSfName", "nMileage", "cContactName", "cContactTelNo1", "cContactTelNo2",
			"cContactAddr", "cDriverName", "cDriverTelNo", "dNewCustVisitDate", "dVisitPer3monthsDate", "dInsuWillExpireDate",
			"dDobDate", "cModelSaleMgtIdn", "cModifyContactTelNo1", "cModifyContactTelNo2", "cModifyContactAddr",
			"cContactResultCtg", "cApproachType", "dInsuFollowDate", "cRenewalInsuFlag", "c3rdInsuFlag", "cCarInsuCtg",
			"cCarInsuCtgDesc", "cVoidDataFlag", "cKeepOnFlag", "cCarCustFlag", "cContactRemark", "dContactDate", "dSyncDate",
			"dNextServiceDate", "nNextServiceMileage", "cNcmItemRemark", "cBookingStatus", "cMarriage", "cFamilySize",
			"cEducation", "cOccupationCategory", "cJobTitle", "cAnnualIncome", "cCarLoanResultCtg", "cCarLoanRejecIdn" };
	/** What an upload keeps, by the key it comes under (the corrected phones and address come as cContact*). */
	static final String[][] UPLOADED = { { "dContactDate", "dContactDate" }, { "cContactResultCtg", "cContactResultCtg" },
			{ "cApproachType", "cApproachType" }, { "cVoidDataFlag", "cVoidDataFlag" }, { "cKeepOnFlag", "cKeepOnFlag" },
			{ "cCarCustFlag", "cCarCustFlag" }, { "cContactRemark", "cContactRemark" }, { "cRenewalInsuFlag", "cRenewalInsuFlag" },
			{ "c3rdInsuFlag", "c3rdInsuFlag" }, { "cCarInsuCtg", "cCarInsuCtg" }, { "cContactTelNo1", "cModifyContactTelNo1" },
			{ "cContactTelNo2", "cModifyContactTelNo2" }, { "cContactAddr", "cModifyContactAddr" },
			{ "cCarInsuCtgDesc", "cCarInsuCtgDesc" }, { "dInsuFollowDate", "dInsuFollowDate" }, { "cBookingStatus", "cBookingStatus" },
			{ "cTransferPartnerFlag", "cTransferPartnerFlag" }, { "cNcmItemCtg", "cNcmItemCtg" }, { "cMarriage", "cMarriage" },
			{ "cFamilySize", "cFamilySize" }, { "cEducation", "cEducation" }, { "cOccupationCategory", "cOccupationCategory" },
			{ "cJobTitle", "cJobTitle" }, { "cAnnualIncome", "cAnnualIncome" }, { "cCarLoanResultCtg", "cCarLoanResultCtg" },
			{ "cCarLoanRejecIdn", "cCarLoanRejecIdn" } };
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

	static void register(Map<String, WsServer.Function> functions) {
		placeInMonths(YearMonth.now());
		functions.put("IT.dat:WSNCMJob:Query NCMDownload", Ncm::download);
		functions.put("IT.dat:WSNCMJob:Query getPRInfor", Ncm::serviceHistory);
		functions.put("IT.dat:WSNCMUpload:Query UPLOAD", Ncm::upload);
		functions.put("IT.dat:WSNCMUpload:Query SendSynSignal", Ncm::syncSignal);
		functions.put("IT.dat:WSNCMOnLineQuery:Query", Ncm::onlineQuery);
	}

	/**
	 * The seed (ncm_customers.tsv) is kept around the current month: its nYM is a month counted
	 * from this one (+0, -1, +1) and a date written "@dd" (with a time after it, if any) is day dd
	 * of the row's month. Both become real dates when the stand-in starts.
	 */
	static void placeInMonths(YearMonth now) {
		for (Row r : Data.table("ncm_customers").rows) {
			YearMonth month = now.plusMonths(Integer.parseInt(r.get("nYM").replace("+", "")));
			r.put("nYM", month.format(DateTimeFormatter.ofPattern("yyyyMM")));
			for (String column : ROW)
				if (r.get(column).startsWith("@"))
					r.put(column, month.atDay(Integer.parseInt(r.get(column).substring(1, 3))).format(DAY) + r.get(column).substring(3));
		}
	}

	/** cEmpIdn, cDeptIdn, nYM (yyyymm): the employee's rows of that month, each as wide as ROW. */
	static String download(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		String nYM = r.get("nYM").trim();
		if (!nYM.matches("\\d{4}(0[1-9]|1[0-2])"))
			return Reply.error("計劃年月格式錯誤：" + nYM);
		List<String[]> rows = new ArrayList<>();
		for (Row c : Data.table("ncm_customers").where(c -> c.get("nYM").equals(nYM) && c.get("cNcmEmpIdn").equals(r.get("cEmpIdn"))
				&& c.get("cNcmDeptIdn").equals(r.get("cDeptIdn"))))
			rows.add(c.cols(ROW));
		return Reply.ok(nYM + " NCM 資料共 " + rows.size() + " 筆").rows(rows).toString();
	}

	/** cEngNo: the car's services, newest first, one line each. */
	static String serviceHistory(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		List<Row> services = Data.table("ncm_service_history").where(s -> s.get("cEngNo").equalsIgnoreCase(r.get("cEngNo").trim()));
		if (services.isEmpty())
			return Reply.error("查無維修紀錄");
		services.sort((a, b) -> b.get("dServiceDate").compareTo(a.get("dServiceDate")));
		List<String[]> rows = new ArrayList<>();
		for (Row s : services)
			rows.add(new String[] { s.get("dServiceDate") + " " + s.get("cSfName") + " " + s.get("cServiceItem") + " "
					+ String.format("%,d", Integer.parseInt(s.get("nMileage"))) + " km" });
		return Reply.ok("維修紀錄共 " + rows.size() + " 筆").rows(rows).toString();
	}

	/**
	 * One care result: the row of nYM, cSaleEmpIdn and cEngNo whose item is the one sent (a 續保
	 * row stays the same row as 續保追蹤) keeps what was sent and counts as synced.
	 */
	static String upload(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		String ctg = r.get("cNcmItemCtg");
		List<Row> rows = Data.table("ncm_customers").where(c -> c.get("nYM").equals(r.get("nYM")) && c.get("cNcmEmpIdn").equals(r.get("cSaleEmpIdn"))
				&& c.get("cEngNo").equals(r.get("cEngNo")) && ctg.length() >= 2 && c.get("cNcmItemCtg").startsWith(ctg.substring(0, 2)));
		if (rows.isEmpty())
			return Reply.error("查無 " + r.get("nYM") + " " + r.get("cEngNo") + " " + ctg + " 的 NCM 資料");
		Row c = rows.get(0);
		for (String[] kept : UPLOADED)
			c.put(kept[1], r.get(kept[0]));
		c.put("dSyncDate", LocalDateTime.now().format(TIME));
		return Reply.ok(c.get("cPlateNo") + " " + c.get("cContactName") + " 上傳完成").toString();
	}

	/** cSaleEmpIdn, nYM: an upload of that month is done. */
	static String syncSignal(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		int contacted = Data.table("ncm_customers").where(c -> c.get("nYM").equals(r.get("nYM")) && c.get("cNcmEmpIdn").equals(r.get("cSaleEmpIdn"))
				&& !c.get("dContactDate").isEmpty()).size();
		Data.table("ncm_sync_signals").add(r.get("cSaleEmpIdn"), r.get("nYM"), LocalDateTime.now().format(TIME), String.valueOf(contacted));
		return Reply.ok(r.get("nYM") + " 已聯絡 " + contacted + " 筆").toString();
	}

	/**
	 * cQueryCtg cOwnerName or cContactName (names holding cValue) or cPlateNo (the whole plate):
	 * owner, birthday, age, phone, address, plate, plate date, engine, last service and centre.
	 */
	static String onlineQuery(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		String ctg = r.get("cQueryCtg"), value = r.get("cValue").trim();
		if (value.isEmpty() || !(ctg.equals("cOwnerName") || ctg.equals("cContactName") || ctg.equals("cPlateNo")))
			return Reply.error("查詢條件錯誤");
		List<String[]> rows = new ArrayList<>();
		for (Row o : Data.table("ncm_car_owners").where(o -> ctg.equals("cPlateNo") ? o.get(ctg).equalsIgnoreCase(value) : o.get(ctg).contains(value))) {
			String age = String.valueOf(Period.between(LocalDate.parse(o.get("dDOB"), DAY), LocalDate.now()).getYears());
			rows.add(new String[] { o.get("cOwnerName"), o.get("dDOB"), age, o.get("cTel"), o.get("cAddr"), o.get("cPlateNo"),
					o.get("dPlateDate"), o.get("cEngNo"), o.get("dLastServiceDate"), o.get("cLastServiceSfName") });
		}
		if (rows.isEmpty())
			return Reply.error("查無「" + value + "」的車主資料");
		return Reply.ok("查得車主 " + rows.size() + " 筆").rows(rows).toString();
	}
}
