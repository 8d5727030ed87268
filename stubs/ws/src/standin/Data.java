/*
 * Stand-in web service: the seed data, one tab-separated file a table (first line the column
 * names), kept in memory; writes change what later queries return.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Data {
	private static final Map<String, Table> TABLES = new HashMap<>();

	static void load(File dir) throws IOException {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".tsv"));
		if (files == null)
			return;
		for (File f : files) {
			List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			Table t = new Table(lines.get(0).split("\t", -1));
			for (String line : lines.subList(1, lines.size()))
				if (!line.isEmpty())
					t.add(line.split("\t", -1));
			TABLES.put(f.getName().replace(".tsv", ""), t);
		}
	}

	public static Table table(String name) {
		Table t = TABLES.get(name);
		if (t == null)
			throw new IllegalStateException("no data file " + name + ".tsv");
		return t;
	}

	/** The employee whose id and password these are, or null. */
	public static Row employee(String cEmpIdn, String cPassword) {
		Row e = table("employees").find("cEmpIdn", cEmpIdn);
		return e != null && e.get("cPassword").equals(cPassword) ? e : null;
	}

	public static class Table {
		final String[] columns;
		public final List<Row> rows = new ArrayList<>();

		Table(String[] columns) {
			this.columns = columns;
		}

		public Row add(String... values) {
			Row r = new Row();
			for (int i = 0; i < columns.length; i++)
				r.put(columns[i], i < values.length ? values[i] : "");
			rows.add(r);
			return r;
		}

		public Row find(String column, String value) {
			for (Row r : rows)
				if (r.get(column).equals(value))
					return r;
			return null;
		}

		public List<Row> where(Predicate<Row> test) {
			List<Row> out = new ArrayList<>();
			for (Row r : rows)
				if (test.test(r))
					out.add(r);
			return out;
		}
	}

	public static class Row extends LinkedHashMap<String, String> {
		@Override
		public String get(Object column) {
			// A column the row lacks gives an empty string here, unlike LinkedHashMap.get, which
			// returns null, so callers such as find and where can call equals on any column's
			// value without a null check.
			String v = super.get(column);
			return v == null ? "" : v;
		}

		/** The named columns, in order, as one reply row. */
		public String[] cols(String... names) {
			String[] out = new String[names.length];
			for (int i = 0; i < names.length; i++)
				out[i] = get(names[i]);
			return out;
		}
	}
}
