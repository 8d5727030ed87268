/*
 * Stand-in web service, part of the stand-in: password change (IT.dat:WSChangePwd:Query) and the
 * salary slip (IT.dat:WSSalaryQuery:Query).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class User {
	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSChangePwd:Query", User::changePwd);
		functions.put("IT.dat:WSSalaryQuery:Query", User::salary);
	}

	/** ID, OldPWD, PWD: the new password replaces the old one, so the next login takes it. */
	static String changePwd(Request r) {
		Row e = Data.employee(r.get("ID"), r.get("OldPWD"));
		if (e == null)
			return Reply.error("原始密碼錯誤，密碼未變更");
		e.put("cPassword", r.get("PWD"));
		return Reply.ok("密碼變更成功，下次登入請使用新密碼").toString();
	}

	/**
	 * cEmpIdn, cPassword, cID, dDOB (ROC yymmdd), nSalaryYM (ROC yyymm), cSalaryTypeIdn,
	 * cCorpIdnForSalary: the slip's items, then the net pay (應發 less 應扣).
	 */
	static String salary(Request r) {
		Row e = Data.employee(r.get("cEmpIdn"), r.get("cPassword"));
		if (e == null)
			return Reply.error("員工代碼或密碼錯誤");
		Row id = Data.table("employee_ids").find("cEmpIdn", e.get("cEmpIdn"));
		if (id == null || !id.get("cID").equalsIgnoreCase(r.get("cID").trim()))
			return Reply.error("身分證字號錯誤");
		if (!roc(id.get("dDOB")).equals(roc(r.get("dDOB"))))
			return Reply.error("出生日期錯誤");
		List<Row> slip = Data.table("salaries").where(s -> s.get("cEmpIdn").equals(e.get("cEmpIdn"))
				&& s.get("cCorpIdn").equals(r.get("cCorpIdnForSalary")) && roc(s.get("nSalaryYM")).equals(roc(r.get("nSalaryYM")))
				&& s.get("cSalaryTypeIdn").equals(r.get("cSalaryTypeIdn")));
		if (slip.isEmpty())
			return Reply.error("查無 " + r.get("nSalaryYM") + " 的薪資資料");
		List<String[]> rows = new ArrayList<>();
		int net = 0;
		for (Row s : slip) {
			rows.add(s.cols("cKind", "cItemIdn", "cItemName", "nAmt"));
			net += ("應扣".equals(s.get("cKind")) ? -1 : 1) * Integer.parseInt(s.get("nAmt"));
		}
		rows.add(new String[] { "實發", "", "實發金額", String.valueOf(net) });
		return Reply.ok("薪資查詢完成").put("COLUMN", new String[] { "類別", "代碼", "項目", "金額" }).rows(rows).toString();
	}

	/** A ROC date or month without its leading zeros ("0750312" and "750312" are the same day). */
	private static String roc(String s) {
		return s.trim().replaceFirst("^0+", "");
	}
}
