/*
 * Stand-in web service, pocket tools: live freeway traffic (IT.dat:WSFreewayInfor:Query), and on
 * port 8085 the fuel-price feed (R.string.gasurl) and the freeway cameras' MJPEG streams.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Data.Row;

class Tools {
	/** Where the cameras' streams are served (a host name stubs/hosts maps here). */
	static final String CCTV = "http://server.example:8085/freeway/cctv/";
	static final String BOUNDARY = "frame";

	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSFreewayInfor:Query", Tools::freeway);
		WsServer.files.createContext("/NYAppResource/GasPrice/gasprice.json", Tools::gasPrice);
		WsServer.files.createContext("/freeway/cctv/", Tools::camera);
	}

	/** The freeway's speed and camera rows in order of kilometre: type, area, SE, NW, km. */
	static String freeway(Request r) {
		if (Data.employee(r.uid(), r.pwd()) == null)
			return Reply.error("帳號或密碼錯誤");
		String cFreewayCode = r.get("cFreewayCode");
		List<Row> rows = Data.table("freeway").where(x -> x.get("cFreewayCode").equals(cFreewayCode));
		if (rows.isEmpty())
			return Reply.error("查無此路線的路況資料");
		rows.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get("nKM"))));
		List<String[]> out = new ArrayList<>();
		String updateTime = "";
		for (Row x : rows) {
			String se = x.get("cSE"), nw = x.get("cNW");
			if (x.get("cType").equals("CCTV")) {
				se = se.isEmpty() ? "" : CCTV + se;
				nw = nw.isEmpty() ? "" : CCTV + nw;
			}
			out.add(new String[] { x.get("cType"), x.get("cArea"), se, nw, x.get("nKM") });
			if (x.get("dUpdate").compareTo(updateTime) > 0)
				updateTime = x.get("dUpdate");
		}
		return Reply.ok("查詢完成").put("updateTime", updateTime).rows(out).toString();
	}

	/** This week's prices with the changes since last week, as GetGasPrice reads them. */
	static void gasPrice(HttpExchange ex) throws IOException {
		List<Row> weeks = new ArrayList<>(Data.table("gasprice").rows);
		weeks.sort(Comparator.comparing(x -> x.get("dEffect")));
		Row now = weeks.get(weeks.size() - 1), last = weeks.get(weeks.size() - 2);
		String gas = change(now, last, "gas_92"), diesel = change(now, last, "diesel");
		String say = "中油已公告:自" + now.get("dEffect") + "起汽油每公升" + say(gas) + "、柴油每公升" + say(diesel);
		Reply cache = new Reply().put("say_app", say).put("gas_price", gas).put("diesel_price", diesel)
				.put("gas_92", now.get("gas_92")).put("gas_95", now.get("gas_95")).put("gas_98", now.get("gas_98"))
				.put("diesel", now.get("diesel")).put("currency_realtime_updated_at", now.get("cUpdatedAt"));
		WsServer.send(ex, 200, "application/json; charset=utf-8", ("{\"cache_gas\":" + cache + "}").getBytes(StandardCharsets.UTF_8));
	}

	static String change(Row now, Row last, String column) {
		return new BigDecimal(now.get(column)).subtract(new BigDecimal(last.get(column))).stripTrailingZeros().toPlainString();
	}

	static String say(String change) {
		if (change.equals("0"))
			return "不調整";
		return (change.startsWith("-") ? "調降" + change.substring(1) : "調漲" + change) + "元";
	}

	/** A few plain JPEG frames of a known camera as multipart/x-mixed-replace. */
	static void camera(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring("/freeway/cctv/".length());
		boolean known = !id.isEmpty() && !Data.table("freeway").where(x -> x.get("cType").equals("CCTV")
				&& (x.get("cSE").equals(id) || x.get("cNW").equals(id))).isEmpty();
		if (!known) {
			WsServer.send(ex, 404, "text/plain", "no camera".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			byte[] jpeg = frame(i);
			body.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			body.write(jpeg);
			body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.US_ASCII));
		WsServer.send(ex, 200, "multipart/x-mixed-replace; boundary=" + BOUNDARY, body.toByteArray());
	}

	/** Frame i: a grey road with a car-coloured block moving along it. */
	static byte[] frame(int i) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillRect(0, 116, 320, 8);
		g.setColor(Color.RED);
		g.fillRect(40 + i * 80, 90, 40, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
