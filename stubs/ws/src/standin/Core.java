/*
 * Stand-in web service, login: IT.dat:WSLogin:Query.
 */
package standin;

import java.util.Map;

import standin.Data.Row;

class Core {
	static final String[] LOGIN_KEYS = { "cEmpIdn", "cEmpName", "cCorpIdn", "cCorpName", "cDeptIdn", "cDeptName", "cJobIdn",
			"cJobName", "cJobLevel", "cEmpCellPhone", "cDeptFuncSysIdn", "cPerfCorpIdn", "cPassword" };

	static void register(Map<String, WsServer.Function> functions) {
		functions.put("IT.dat:WSLogin:Query", Core::login);
	}

	static String login(Request r) {
		Row e = Data.employee(r.get("cEmpIdn"), r.get("cPassword"));
		if (e == null)
			return Reply.error("帳號或密碼錯誤");
		Reply reply = Reply.ok(e.get("cEmpName") + " 您好，登入成功").put("nVersion", Data.table("settings").find("cKey", "nVersion").get("cValue"));
		for (String key : LOGIN_KEYS)
			reply.put(key, e.get(key));
		return reply.toString();
	}
}
