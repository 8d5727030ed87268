/*
 * Stand-in web service, push registrations: IT.dat:WSGCMRegister:Query keeps (INSERT) or drops
 * (DELETE) an employee's GCM registration id and phone number (data/registrations.tsv).
 */
package standin;

import java.util.List;
import java.util.Map;

import standin.Data.Row;
import standin.Data.Table;

class Push {
	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSGCMRegister:Query", Push::gcmRegister);
	}

	static String gcmRegister(Request r) {
		String cEmpIdn = r.get("cEmpIdn").trim(), regId = r.get("RegisterID").trim();
		if (Data.table("employees").find("cEmpIdn", cEmpIdn) == null)
			return Reply.error("查無此員工：" + cEmpIdn);
		if (regId.isEmpty())
			return Reply.error("未提供註冊碼");
		Table t = Data.table("registrations");
		switch (r.get("cWorkCtg").trim()) {
		case "INSERT":
			// 一台裝置只有一個註冊碼：換人登入時改登記為新的員工
			t.rows.removeIf(row -> row.get("RegisterID").equals(regId));
			t.add(cEmpIdn, regId, r.get("PhoneNumber").trim());
			return Reply.ok("推播註冊完成").toString();
		case "DELETE":
			List<Row> held = t.where(row -> row.get("cEmpIdn").equals(cEmpIdn) && row.get("RegisterID").equals(regId));
			if (held.isEmpty())
				return Reply.error("查無此推播註冊");
			t.rows.removeAll(held);
			return Reply.ok("推播註冊已取消").toString();
		default:
			return Reply.error("作業別錯誤：" + r.get("cWorkCtg"));
		}
	}
}
