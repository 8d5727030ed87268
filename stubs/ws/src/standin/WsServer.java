/*
 * Stand-in for the company's SOAP web service (port 8087) and its plain file server (port 8085).
 * It speaks WSConnect's protocol, keeps its seed data (../../data) in memory and does the real
 * work on it: each area registers the functions the app calls. JDK alone.
 * Run: java -cp <classes> standin.WsServer <stubs/ws folder> [address, 127.0.0.1 by default]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WsServer {
	/**
	 * An area's functions, by "namespace:method" (e.g. "IT.dat:WSLogin:Query"), or by
	 * "namespace:method value" where one function serves several actions.
	 */
	public interface Function {
		String call(Request request) throws Exception;
	}

	static final Map<String, Function> FUNCTIONS = new HashMap<>();
	static File home;
	/** Port 8085: the plain files under files/; an area may add its own contexts. */
	static HttpServer files;

	public static void main(String[] args) throws Exception {
		home = new File(args.length > 0 ? args[0] : "stubs/ws");
		String address = args.length > 1 ? args[1] : "127.0.0.1";
		Data.load(new File(home, "data"));
		files = HttpServer.create(new InetSocketAddress(address, 8085), 0);
		files.createContext("/", WsServer::file);
		Core.register(FUNCTIONS);
		Push.register(FUNCTIONS);
		Mis.register(FUNCTIONS);
		Orders.register(FUNCTIONS);
		Partner.register(FUNCTIONS);
		Ncm.register(FUNCTIONS);
		Booking.register(FUNCTIONS);
		Allocate.register(FUNCTIONS);
		Parts.register(FUNCTIONS);
		Tucson.register(FUNCTIONS);
		Tools.register(FUNCTIONS);
		User.register(FUNCTIONS);

		HttpServer soap = HttpServer.create(new InetSocketAddress(address, 8087), 0);
		soap.createContext("/servlet/jform", WsServer::soap);
		soap.start();
		files.start();
		System.out.println("stand-in ready on 8087 and 8085");
	}

	private static void soap(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Request request;
		try {
			request = Request.parse(body);
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", ("XML 格式錯誤：" + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String reply;
		synchronized (WsServer.class) {
			Function function = FUNCTIONS.getOrDefault(request.function() + " " + request.value(), FUNCTIONS.get(request.function()));
			try {
				reply = function == null ? Reply.error("無此服務：" + request.function()) : function.call(request);
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.error("系統錯誤：" + e);
			}
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body>"
				+ "<nn:" + request.method + "Response xmlns:nn=\"" + request.namespace + "\"><return>"
				+ reply.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</return></nn:" + request.method + "Response></soap-env:Body></soap-env:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex) throws IOException {
		File root = new File(home, "files").getCanonicalFile();
		File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
