/*
 * Stand-in web service, service centres and bookings: linkinedge.dat:getNYSfInfor:Query (the
 * centres), IT.dat:WSBookingBarInfor:Query (a centre's booked and free slots on a date, counted
 * from the bookings held) and IT.dat:WSBookingCarService:Query (books a car into a centre at a
 * date and time).
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data.Row;

class Booking {
	private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("uuuu/M/d").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("uuuu/MM/dd");

	static void register(Map<String, WsServer.Function> functions) {
		functions.put("linkinedge.dat:getNYSfInfor:Query", Booking::centres);
		functions.put("IT.dat:WSBookingBarInfor:Query", Booking::slots);
		functions.put("IT.dat:WSBookingCarService:Query", Booking::book);
	}

	/** A date typed or picked as y/M/d ("2030/5/6" or "2030/05/06") as yyyy/MM/dd, or null. */
	static String date(String text) {
		try {
			return LocalDate.parse(text.trim(), IN).format(OUT);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** Rows: cCorpIdn, car category, region, centre id, centre name. */
	static String centres(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		List<String[]> rows = new ArrayList<>();
		for (Row sf : Data.table("service_centres").rows)
			rows.add(sf.cols("cCorpIdn", "cCarCtg", "cRegion", "cSfIdn", "cSfName"));
		return Reply.ok("服務廠共 " + rows.size() + " 家").rows(rows).toString();
	}

	/** One row a time slot of the day: the time, how many are booked, how many are still free. */
	static String slots(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row sf = Data.table("service_centres").find("cSfIdn", r.get("cSfIdn").trim());
		if (sf == null)
			return Reply.error("請選擇服務廠");
		String day = date(r.get("dBookingDate"));
		if (day == null)
			return Reply.error("預約日期格式錯誤 YYYY/MM/DD");
		int quota = Integer.parseInt(sf.get("nSlotQuota"));
		List<String[]> rows = new ArrayList<>();
		for (Row slot : Data.table("booking_slots").rows) {
			int booked = booked(sf.get("cSfIdn"), day, slot.get("cTime"));
			rows.add(new String[] { slot.get("cTime"), String.valueOf(booked), String.valueOf(Math.max(quota - booked, 0)) });
		}
		return Reply.ok(day + " " + sf.get("cSfName") + " 預約狀況").put("COLUMN", new String[] { "時段", "已預約", "可預約" }).rows(rows).toString();
	}

	private static int booked(String cSfIdn, String day, String time) {
		return Data.table("bookings").where(b -> b.get("cSfIdn").equals(cSfIdn) && b.get("dBookingDate").equals(day) && b.get("cBookingTime").equals(time)).size();
	}

	/** dBookingDate is the date, a space and one of the day's slots ("2030/5/6 09:00"). */
	static String book(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		Row sf = Data.table("service_centres").find("cSfIdn", r.get("cSfIdn").trim());
		if (sf == null)
			return Reply.error("請選擇服務廠");
		if (r.get("cPlateNo").trim().isEmpty())
			return Reply.error("車牌號碼不得空白");
		String[] when = r.get("dBookingDate").trim().split("\\s+");
		String day = date(when[0]);
		if (day == null)
			return Reply.error("預約日期格式錯誤 YYYY/MM/DD");
		String time = when.length > 1 ? when[1] : "";
		if (Data.table("booking_slots").find("cTime", time) == null)
			return Reply.error("請選擇預約時段");
		if (booked(sf.get("cSfIdn"), day, time) >= Integer.parseInt(sf.get("nSlotQuota")))
			return Reply.error(day + " " + time + " " + sf.get("cSfName") + " 已額滿，請改選其他時段");
		Data.table("bookings").add(sf.get("cSfIdn"), day, time, r.get("cEmpIdn"), r.get("cEmpPhone"), r.get("cPlateNo").trim(),
				r.get("cModelSaleMgtIdn"), r.get("cCustName"), r.get("cPhone"), r.get("cMemo"));
		return Reply.ok("預約完成：" + day + " " + time + " " + sf.get("cSfName")).toString();
	}
}
