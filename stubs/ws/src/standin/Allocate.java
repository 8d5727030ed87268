/*
 * Stand-in web service, stock: IT.dat:WSAllocate:ModelSaleMgtCQuery (the model groups) and
 * IT.dat:WSAllocate:Query (a group's stock for the company, one row a model and colour, with the
 * cars still free to allocate and a total row).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.Data.Row;

class Allocate {
	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSAllocate:ModelSaleMgtCQuery", Allocate::groups);
		functions.put("IT.dat:WSAllocate:Query", Allocate::stock);
	}

	static String groups(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		TreeSet<String> groups = new TreeSet<>();
		for (Row s : Data.table("stock").rows)
			groups.add(s.get("cModelSaleMgtIdn"));
		return new Reply().put("cModelSaleMgtIdn", groups.toArray(new String[0])).toString();
	}

	static String stock(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		List<Row> found = Data.table("stock").where(s -> s.get("cCorpIdn").equals(r.get("cCorpIdn")) && s.get("cModelSaleMgtIdn").equals(r.get("cModelSaleMgtIdn")));
		if (found.isEmpty())
			return Reply.error(r.get("cModelSaleMgtIdn") + " 查無存車資料");
		List<String[]> rows = new ArrayList<>();
		int[] total = new int[4];
		for (Row s : found) {
			int[] n = { Integer.parseInt(s.get("nStock")), Integer.parseInt(s.get("nTransit")), Integer.parseInt(s.get("nAllocated")), 0 };
			n[3] = Math.max(n[0] + n[1] - n[2], 0);
			for (int i = 0; i < 4; i++)
				total[i] += n[i];
			rows.add(new String[] { s.get("cModelSaleName"), s.get("cColorName"), "" + n[0], "" + n[1], "" + n[2], "" + n[3] });
		}
		rows.add(new String[] { "合計", "", "" + total[0], "" + total[1], "" + total[2], "" + total[3] });
		return Reply.ok(r.get("cModelSaleMgtIdn") + " 存車共 " + (rows.size() - 1) + " 筆").put("COLUMN", new String[] { "車型", "顏色", "庫存", "在途", "已配車", "可配車" }).rows(rows).toString();
	}
}
