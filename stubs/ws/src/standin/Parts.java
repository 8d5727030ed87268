/*
 * Stand-in web service, an order's new-car accessories: IT.dat:WSgetOrderPartsInfor:Query and
 * IT.dat:WSsetOrderPartsInfor:Query (the allowance and purchase budget), and
 * IT.dat:WSZYgetOrderPartsInfor:Query and IT.dat:WSZYsetOrderPartsInfor:Query (each accessory
 * paid by the customer "A" or the salesperson "B", the agreed prices). Both keep the chosen set
 * and the planned shipping date of the order.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Data.Row;

class Parts {
	private static final Pattern DATA = Pattern.compile("\"data\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL);
	private static final Pattern ITEM = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSgetOrderPartsInfor:Query", r -> get(r, false));
		functions.put("IT.dat:WSZYgetOrderPartsInfor:Query", r -> get(r, true));
		functions.put("IT.dat:WSsetOrderPartsInfor:Query", r -> set(r, false));
		functions.put("IT.dat:WSZYsetOrderPartsInfor:Query", r -> set(r, true));
	}

	/** Rows: chosen "Y"/"N", id, description, name, then retail price, [sale price,] URL, budget flag or payer. */
	static String get(Request r, boolean zy) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row order = Data.table("parts_orders").find("cOrderSNo", r.get("cOrderSNo").trim());
		if (order == null || !order.get("cCorpIdn").equals(r.get("cCorpIdn")) || !order.get("cEmpIdn").equals(r.get("cEmpIdn")))
			return Reply.error("查無訂單 " + r.get("cOrderSNo").trim() + " 的資料");
		Map<String, String> chosen = chosen(order.get("cOrderSNo"));
		List<String[]> rows = new ArrayList<>();
		for (Row p : catalogue(order)) {
			String id = p.get("cProductIdn");
			String y = chosen.containsKey(id) ? "Y" : "N";
			String retail = String.format("%,d", Integer.parseInt(p.get("nRetailPrice")));
			if (zy)
				rows.add(new String[] { y, id, p.get("cProductDesc"), p.get("cProductName"), retail,
						String.format("%,d", Integer.parseInt(p.get("nSalePrice"))), p.get("cURL"), chosen.getOrDefault(id, "A") });
			else
				rows.add(new String[] { y, id, p.get("cProductDesc"), p.get("cProductName"), retail, p.get("cURL"), p.get("cPurchaseAccFlag") });
		}
		Reply reply = Reply.ok("訂單 " + order.get("cOrderSNo") + " 適用配件 " + rows.size() + " 項");
		if (zy)
			reply.put("nCustPayPrice", order.get("nCustPayPrice")).put("nSalesPayPrice", order.get("nSalesPayPrice")).put("dPlanShippingDate", order.get("dPlanShippingDate"));
		else
			reply.put("nAllowanceAmt", order.get("nAllowanceAmt")).put("nPurchaseAccAmt", order.get("nPurchaseAccAmt"));
		return reply.rows(rows).toString();
	}

	/** JSON's "data" holds the whole chosen set: ids, or "A@id"/"B@id" for the ZY screen. */
	static String set(Request r, boolean zy) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row order = Data.table("parts_orders").find("cOrderSNo", r.get("cOrderSNo").trim());
		if (order == null || !order.get("cEmpIdn").equals(r.uid()))
			return Reply.error("查無訂單 " + r.get("cOrderSNo").trim() + " 的資料");
		String day = Booking.date(r.get("dPlanShippingDate"));
		if (day == null)
			return Reply.error("計畫交車日期格式錯誤 YYYY/MM/DD");
		Map<String, String> old = chosen(order.get("cOrderSNo"));
		Map<String, String> set = new LinkedHashMap<>();
		Matcher data = DATA.matcher(r.get("JSON"));
		for (Matcher m = ITEM.matcher(data.find() ? data.group(1) : ""); m.find();) {
			String item = m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
			String ctg = zy ? item.substring(0, Math.max(item.indexOf('@'), 0)) : old.getOrDefault(item, "A");
			String id = zy ? item.substring(item.indexOf('@') + 1) : item;
			if (!ctg.equals("A") && !ctg.equals("B"))
				return Reply.error("配件 " + id + " 的付款方式錯誤");
			if (catalogue(order).stream().noneMatch(p -> p.get("cProductIdn").equals(id)))
				return Reply.error("配件 " + id + " 不適用此訂單");
			set.put(id, ctg);
		}
		Data.table("parts_choice").rows.removeIf(c -> c.get("cOrderSNo").equals(order.get("cOrderSNo")));
		for (Map.Entry<String, String> e : set.entrySet())
			Data.table("parts_choice").add(order.get("cOrderSNo"), e.getKey(), e.getValue());
		order.put("dPlanShippingDate", day);
		if (zy) {
			order.put("nCustPayPrice", String.valueOf(Integer.parseInt("0" + r.get("CustPayPrice").replace(",", "").trim())));
			order.put("nSalesPayPrice", String.valueOf(Integer.parseInt("0" + r.get("SalesPayPrice").replace(",", "").trim())));
		}
		return Reply.ok("訂單 " + order.get("cOrderSNo") + " 預選配件 " + set.size() + " 項已儲存").toString();
	}

	private static List<Row> catalogue(Row order) {
		return Data.table("parts").where(p -> p.get("cModelSaleMgtIdn").equals(order.get("cModelSaleMgtIdn")));
	}

	/** The order's chosen accessories: id → payer. */
	private static Map<String, String> chosen(String cOrderSNo) {
		Map<String, String> out = new LinkedHashMap<>();
		for (Row c : Data.table("parts_choice").where(c -> c.get("cOrderSNo").equals(cOrderSNo)))
			out.put(c.get("cProductIdn"), c.get("cCtg"));
		return out;
	}
}
