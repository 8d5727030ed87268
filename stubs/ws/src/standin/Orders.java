/*
 * Stand-in web service, part of the stand-in: orders from prospects (潛在客受訂),
 * IT.dat:WSOrderJob:getOrderInfor and :InsOrderInfor, over data/order_*.tsv (the employees' paper
 * order numbers, delivery places by company, models by group with list prices, colours by model)
 * and data/orders.tsv (the orders kept; a kept order also waits for allocation in preorders.tsv);
 * system allocation (系統化配車), :getPreOrderInfor and :confirmPreOrderInfor, over
 * data/preorders.tsv; recall of lost prospects (消Ａ客轉回), IT.dat:WSMISJob:Query
 * MIS_MisRetrieve_Query and MIS_MisRetrieve_Giveup, over the prospects of Mis (status 敗戰) and
 * data/mis_giveups.tsv (the ones given up).
 */
package standin;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class Orders {
	/** The order's keys as InsOrderInfor gets them, kept as they come (orders.tsv has one column each, and dOrderDate). */
	static final String[] ORDER = { "cOrderSNo", "cPotentialSNo", "cEmpIdn", "cCorpIdn", "cSaleDeptIdn", "cApproachType", "cModelSaleMgtIdn",
			"cModelSaleIdn", "cResaleCargoBedFlag", "cColorIdn", "cPurchaseTypeCtg", "nDemandPayAmt", "nDemandDownPayAmt", "cPrivacyInfoFlag",
			"cShippingWhIdn", "cOwnerIdn", "cOwnerName", "cOwnerSex", "dOwnerDOB", "cOwnerZipCode", "cOwnerAddr", "cCurrentZipCode",
			"cCurrentAddr", "cOwnerEmail", "cOwnerPermitSendEmailFlag", "cOwnerTelNO1", "cOwnerTelNO2", "cContactID", "cContactName",
			"cContactSex", "dContactDOB", "cContactZipCode", "cContactAddr", "cContactConstantZipCode", "cContactConstantAddr", "cContactEmail",
			"cContactPermitSendEmailFlag", "cContactTelNO1", "cContactTelNO2" };

	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSOrderJob:getOrderInfor", Orders::orderForm);
		functions.put("IT.dat:WSOrderJob:InsOrderInfor", Orders::order);
		functions.put("IT.dat:WSMISJob:Query MIS_MisRetrieve_Query", Orders::lostProspects);
		functions.put("IT.dat:WSMISJob:Query MIS_MisRetrieve_Giveup", Orders::giveUp);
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
					+ o.get("cColorName") + "<br>購買類別：" + (o.get("cPurchaseTypeCtg").equals("2") ? "福利車" : "現金車") + "<br>訂單日期："
					+ o.get("dOrderDate"), o.get("cModelGroup") });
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

	/** JSON of strings, lists and maps (the order form's nested lists). */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() == 0 ? "" : ",").append(Reply.quote(e.getKey().toString())).append(':').append(json(e.getValue()));
			return "{" + sb + "}";
		}
		if (o instanceof List) {
			for (Object v : (List<?>) o)
				sb.append(sb.length() == 0 ? "" : ",").append(json(v));
			return "[" + sb + "]";
		}
		return Reply.quote(String.valueOf(o));
	}

	static Map<String, Object> object(String... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** The prospect's order, or null. */
	static Row orderOf(String cPotentialSNo) {
		return Data.table("orders").find("cPotentialSNo", cPotentialSNo);
	}

	/** The employee's paper order numbers not used yet. */
	static List<String> orderNumbers(String cEmpIdn) {
		List<String> out = new ArrayList<>();
		for (Row n : Data.table("order_numbers").where(n -> n.get("cEmpIdn").equals(cEmpIdn)))
			if (Data.table("orders").find("cOrderSNo", n.get("cOrderSNo")) == null)
				out.add(n.get("cOrderSNo"));
		return out;
	}

	/** getOrderInfor: the prospect's contact details and the form's lists. */
	static String orderForm(Request r) {
		Row e = Data.employee(r.uid(), r.pwd());
		if (e == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = Mis.own(r, r.get("cPotentialSNo"));
		if (p == null)
			return Reply.error("查無此潛在客資料");
		Map<String, Object> reply = object("OK", "受訂資料載入完成", "cContactName", p.get("cContactName"), "cContactAddr", p.get("cContactAddr"),
				"cContactTelNo1", p.get("cContactTelNo1"), "cContactTelNo2", p.get("cContactTelNo2"), "cContactZipCode", p.get("cContactZipCode"),
				"cSexCtg", p.get("cGender"));
		reply.put("SNo", orderNumbers(r.get("cEmpIdn")));
		List<Object> places = new ArrayList<>(), zips = new ArrayList<>();
		for (Row w : Data.table("order_places").where(w -> w.get("cCorpIdn").equals(e.get("cCorpIdn"))))
			places.add(object("cShippingWhIdn", w.get("cShippingWhIdn"), "cShippingName", w.get("cShippingName")));
		reply.put("ShippingWhIdn", places);
		for (Row z : Data.table("mis_options").where(z -> z.get("cList").equals("cZipCodeC")))
			zips.add(object("cZipCodeIdn", z.get("cKey"), "cZipCodeName", z.get("cValue")));
		reply.put("ZipCode", zips);
		Map<String, List<Object>> models = new LinkedHashMap<>(), colours = new LinkedHashMap<>();
		for (Row m : Data.table("order_models").rows)
			models.computeIfAbsent(m.get("cModelSaleMgtIdn"), g -> new ArrayList<>())
					.add(object("cIdn", m.get("cIdn"), "cName", m.get("cName"), "nListPrice", m.get("nListPrice")));
		for (Row c : Data.table("order_colors").rows)
			colours.computeIfAbsent(c.get("cIdn"), m -> new ArrayList<>()).add(object("cColorIdn", c.get("cColorIdn"), "cColorName", c.get("cColorName")));
		reply.put("ModelSale", models);
		reply.put("ModelColor", colours);
		return json(reply);
	}

	/** What keeps the order from being taken, or null. */
	static String refusal(Request r, Row p) {
		if (p == null)
			return "查無此潛在客資料";
		if (orderOf(p.get("cSNo")) != null)
			return "客源 " + p.get("cSNo") + " 已受訂（訂單 " + orderOf(p.get("cSNo")).get("cOrderSNo") + "），不可重複受訂";
		if (!orderNumbers(r.get("cEmpIdn")).contains(r.get("cOrderSNo").trim()))
			return "訂單號碼 " + r.get("cOrderSNo").trim() + " 不是您可使用的訂單號碼";
		if (model(r) == null || colour(r) == null)
			return "車款或顏色有誤";
		if (place(r) == null)
			return "交車地點有誤";
		return null;
	}

	static Row model(Request r) {
		for (Row m : Data.table("order_models").rows)
			if (m.get("cModelSaleMgtIdn").equals(r.get("cModelSaleMgtIdn")) && m.get("cIdn").equals(r.get("cModelSaleIdn")))
				return m;
		return null;
	}

	static Row colour(Request r) {
		for (Row c : Data.table("order_colors").rows)
			if (c.get("cIdn").equals(r.get("cModelSaleIdn")) && c.get("cColorIdn").equals(r.get("cColorIdn")))
				return c;
		return null;
	}

	static Row place(Request r) {
		for (Row w : Data.table("order_places").rows)
			if (w.get("cCorpIdn").equals(r.get("cCorpIdn")) && w.get("cShippingWhIdn").equals(r.get("cShippingWhIdn")))
				return w;
		return null;
	}

	static String money(String amount) {
		return amount.matches("\\d+") ? new DecimalFormat("#,###").format(Long.parseLong(amount)) : amount;
	}

	/** InsOrderInfor: with WorkCtg CHECK, what to confirm (OPTION); without it, the order is kept. */
	static String order(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row p = Mis.own(r, r.get("cPotentialSNo"));
		String refusal = refusal(r, p);
		if (refusal != null)
			return Reply.error(refusal);
		Row m = model(r), c = colour(r);
		String cOrderSNo = r.get("cOrderSNo").trim();
		if (r.get("WorkCtg").equals("CHECK"))
			return Reply.ok("訂單檢核完成").put("OPTION", "訂單號碼：" + cOrderSNo + "\n買受人：" + r.get("cContactName") + "\n領牌人：" + r.get("cOwnerName")
					+ "\n車款：" + m.get("cName") + "（" + c.get("cColorName") + "）\n車價：" + money(r.get("nDemandPayAmt")) + "　訂金："
					+ money(r.get("nDemandDownPayAmt")) + "\n交車地點：" + place(r).get("cShippingName") + "\n確定受訂？").toString();
		Row o = Data.table("orders").add();
		for (String k : ORDER)
			o.put(k, r.get(k).trim());
		o.put("dOrderDate", Mis.today());
		// 新訂單等待系統化配車
		Data.table("preorders").add(cOrderSNo, r.get("cEmpIdn"), r.get("cContactName"), r.get("cModelSaleMgtIdn"), m.get("cName"),
				c.get("cColorName"), Mis.today(), "N", r.get("cPurchaseTypeCtg").trim());
		return Reply.ok("受訂成功").put("DIALOG", r.get("cContactName") + " 受訂完成，訂單號碼：" + cOrderSNo).toString();
	}

	/** The employee's lost prospects (敗戰) not recalled into a new prospect and not given up. */
	static List<Row> lost(Request r) {
		return Data.table("prospects").where(p -> p.get("cSaleEmpIdn").equals(r.get("cEmpIdn")) && p.get("cBuyerStatus").equals("敗戰")
				&& !p.get("cCancelFlag").equals("Y") && Data.table("mis_giveups").find("cSNo", p.get("cSNo")) == null
				&& Data.table("prospects").where(n -> n.get("cOldSNo").equals(p.get("cSNo")) && !n.get("cCancelFlag").equals("Y")).isEmpty());
	}

	/** MIS_MisRetrieve_Query: the cards of the lost prospects that can be recalled. */
	static String lostProspects(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		List<String[]> rows = new ArrayList<>();
		for (Row p : lost(r)) {
			StringBuilder history = new StringBuilder();
			for (Row f : Mis.followsOf(p.get("cSNo")))
				history.append(f.get("dApproachDate")).append(' ').append(Mis.text("cApproachType", f.get("cApproachType"))).append(' ')
						.append(f.get("cBuyerStatus")).append(' ').append(f.get("cRemark")).append("<br>");
			String reason = "敗戰 " + p.get("dFailDate") + " " + Mis.text("cFailReasonIdnForDisable", p.get("cFailReasonIdn")) + " "
					+ p.get("cCompareBrandIdn") + " " + p.get("cCompareCarModel");
			rows.add(new String[] { p.get("cSNo"), p.get("dDefineDate"), p.get("cSaleEmpIdn"), Mis.text("cPotentialSrcIdn", p.get("cPotentialSrcIdn")),
					p.get("cModelSaleMgtIdn"), p.get("cContactName"), p.get("cContactTelNo1"), p.get("cContactTelNo2"), p.get("cContactAddr"),
					(reason.trim() + " " + p.get("cMemo")).trim(), history.toString() });
		}
		return Reply.ok(rows.isEmpty() ? "目前沒有可轉回的消Ａ客" : "可轉回的消Ａ客共 " + rows.size() + " 筆").rows(rows).toString();
	}

	/** MIS_MisRetrieve_Giveup: the lost prospect is given up and leaves the list. */
	static String giveUp(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		for (Row p : lost(r))
			if (p.get("cSNo").equals(r.get("cSNo").trim())) {
				Data.table("mis_giveups").add(p.get("cSNo"), r.get("cEmpIdn"), Mis.today());
				return Reply.ok(p.get("cContactName") + " 已放棄轉回").toString();
			}
		return Reply.error("客源 " + r.get("cSNo").trim() + " 不在可轉回的名單中");
	}
}
