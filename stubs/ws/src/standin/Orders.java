/*
 * Stand-in web service, part of the stand-in: system allocation (系統化配車) of orders,
 * IT.dat:WSOrderJob:getPreOrderInfor and :confirmPreOrderInfor, over data/preorders.tsv.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class Orders {
	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSOrderJob:getPreOrderInfor", Orders::preOrders);
		functions.put("IT.dat:WSOrderJob:confirmPreOrderInfor", Orders::confirmPreOrder);
	}

	/** The employee's orders waiting for allocation: order number, its text (HTML), banner text. */
	static String preOrders(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		List<String[]> rows = new ArrayList<>();
		for (Row o : Data.table("preorders").where(o -> o.get("cSaleEmpIdn").equals(r.get("cEmpIdn")) && o.get("cAllocFlag").equals("N")))
			rows.add(new String[] { o.get("cOrderSNo"), "客戶：" + o.get("cContactName") + "<br>車型：" + o.get("cModelName") + "<br>顏色："
					+ o.get("cColorName") + "<br>訂單日期：" + o.get("dOrderDate"), o.get("cModelGroup") });
		return Reply.ok("待配車訂單 " + rows.size() + " 筆").rows(rows).toString();
	}

	/** Allocates one of the employee's waiting orders; it leaves the waiting list. */
	static String confirmPreOrder(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row o = Data.table("preorders").find("cOrderSNo", r.get("cOrderSNo"));
		if (o == null || !o.get("cSaleEmpIdn").equals(r.get("cEmpIdn")) || !o.get("cAllocFlag").equals("N"))
			return Reply.error("訂單 " + r.get("cOrderSNo") + " 不在待配車清單中");
		o.put("cAllocFlag", "Y");
		return Reply.ok("訂單 " + o.get("cOrderSNo") + " 已送出系統配車").toString();
	}
}
