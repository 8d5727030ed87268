/*
 * Stand-in web service, the TL project: IT.dat:WSTucsonProjectJob:Query with cQueryCtg QUERY (the
 * employee's project cars) and UPDATE (records the contact of one car, dated today).
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class Tucson {
	static final String NOT_YET = "尚未登錄";

	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSTucsonProjectJob:Query", Tucson::job);
	}

	static String job(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		switch (r.get("cQueryCtg")) {
		case "QUERY":
			return query(r);
		case "UPDATE":
			return update(r);
		default:
			return Reply.error("查詢類別錯誤：" + r.get("cQueryCtg"));
		}
	}

	/** Rows: engine no., HTML, owner phone, contact phone, contact date or 尚未登錄, change Y/N, work 01/02. */
	private static String query(Request r) {
		List<String[]> rows = new ArrayList<>();
		for (Row car : Data.table("tucson_project").where(c -> c.get("cEmpIdn").equals(r.get("cEmpIdn"))))
			rows.add(car.cols("cEngNo", "cContent", "cOwnerPhone", "cContactPhone", "dContactDate", "cIsChangeFlag", "cWorkCtg"));
		return Reply.ok("專案車輛共 " + rows.size() + " 台").rows(rows).toString();
	}

	private static String update(Request r) {
		Row car = Data.table("tucson_project").where(c -> c.get("cEmpIdn").equals(r.get("cEmpIdn")) && c.get("cEngNo").equals(r.get("cEngNo").trim()))
				.stream().findFirst().orElse(null);
		if (car == null)
			return Reply.error("查無專案車輛 " + r.get("cEngNo"));
		if (!car.get("dContactDate").equals(NOT_YET))
			return Reply.error(car.get("cEngNo") + " 已於 " + car.get("dContactDate") + " 登錄");
		String change = r.get("isChangeFlag");
		if (!change.equals("Y") && !change.equals("N"))
			return Reply.error("請選擇是否更換");
		car.put("dContactDate", LocalDate.now().format(DateTimeFormatter.ofPattern("uuuu/MM/dd")));
		car.put("cIsChangeFlag", change);
		car.put("cWorkCtg", change.equals("Y") ? r.get("cWorkCtg") : "");
		return Reply.ok(car.get("cEngNo") + " 聯繫紀錄已登錄").toString();
	}
}
