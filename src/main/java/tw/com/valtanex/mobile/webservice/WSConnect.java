/*
 * Sends one SOAP request to a form servlet and returns the text of the reply's first "return"
 * element, and turns JSON result strings into a row grid and a matching header array. The caller
 * sets the "namespace:method" function, optional extra parameters and the scheme, then calls
 * action or execute. getSoapString builds the envelope bytes, connect posts them through getURL
 * and retries once at a second servlet path, and getResult walks the parsed reply. The function
 * must be set first: an empty function has no colon, so the call fails before any network use.
 */
package tw.com.valtanex.mobile.webservice;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Webservice Client
 */
public class WSConnect implements HostnameVerifier, X509TrustManager {
    /**
     * Debug TAG
     */
    private static String TAG = "WSConnect";
    /**
     * Default encoding
     */
    private static String enc = "UTF-8";
    /**
     * Server host
     */
    private String host;
    /**
     * Server port
     */
    private int port;
    /**
     * account ID
     */
    private String uid;
    /**
     * account password
     */
    private String pwd;
    /**
     * SSL
     */
    private boolean SSL = false;
    /**
     * Function Name
     */
    private String FUNCTION = "";
    /**
     * Extra request parameters
     */
    private Hashtable values = new Hashtable();

    /**
     * @param host host
     * @param port port
     * @param uid account ID
     * @param pwd account password
     */
    public WSConnect(String host, int port, String uid, String pwd) {
        // The credentials are stored as given; getSoapString writes them, escaped, into uid and
        // pwd elements of every request this instance sends.
        this.host = host;
        this.port = port;
        this.uid = uid;
        this.pwd = pwd;
    }

    /**
     * 設定額外的請求參數
     */
    public void setValue(String key, String value) {
        // Each pair becomes one extra child element of the method element, named by the key. Only
        // the value is escaped. A repeated key replaces the earlier value, and Hashtable rejects a
        // null key or value with a NullPointerException.
        values.put(key, value);
    }

    public void setFunction(String functionName) {
        // Slashes become backslashes before the string is split at its last colon, so
        // "urn/app:run" becomes namespace "urn\app" and method "run". A null name throws a
        // NullPointerException here.
        FUNCTION = functionName.replace('/', '\\');
    }

    public void setSSL(boolean ssl) {
        // Only changes the scheme that connect puts in front of the URL; getURL then picks the
        // connection type from that prefix.
        this.SSL = ssl;
    }

    /**
     * @param value request value
     * @return result
     * @throws IOException IOException
     */
    public String action(String value) throws IOException {
        // action and execute follow the same path: build the envelope, post it, and return the
        // parsed "return" text.
        byte[] soapString = getSoapString(value);
        return connect(soapString);
    }

    public String execute(String value) throws IOException {
        byte[] soapString = getSoapString(value);
        return connect(soapString);
    }

    byte[] getSoapString(String value) throws IOException {
        int index = FUNCTION.lastIndexOf(":");
        if (index == -1) {
            throw new IOException("Function format error");
        }
        String namespace = FUNCTION.substring(0, index);
        String methodName = FUNCTION.substring(index + 1);
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"" + enc + "\"?>\r\n");
        buf.append("<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n");
        buf.append(" <soap-env:Header>\r\n");
        buf.append(" </soap-env:Header>\r\n");
        buf.append(" <soap-env:Body>\r\n");
        // The namespace and method name go into the markup as given; only element text goes
        // through escape.
        buf.append(" <nn:" + methodName + " xmlns:nn=\"" + namespace + "\">\r\n");
        buf.append("   <value>" + escape(value) + "</value>\r\n");
        buf.append("   <uid>" + escape(uid) + "</uid>\r\n");
        buf.append("   <pwd>" + escape(pwd) + "</pwd>\r\n");
        // A Hashtable enumerates its keys in no set order, so the extra elements may appear in any
        // order, not in the order of setValue calls.
        Enumeration enumeration = values.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String val = (String) values.get(key);
            buf.append("   <" + key + ">" + escape(val) + "</" + key + ">\r\n");
        }
        buf.append("  </nn:" + methodName + ">\r\n");
        buf.append(" </soap-env:Body>\r\n");
        buf.append("</soap-env:Envelope>\r\n");
        String soap = buf.toString();
        // The bytes use the same encoding that the XML declaration names, and getURL labels the
        // body utf-8 to match.
        return soap.getBytes(enc);
    }

    // 元素內文的 XML 跳脫：&、<、>
    private static String escape(String text) {
        // The ampersand is replaced first so the entities added afterwards are not escaped twice;
        // "a<b&c" becomes "a&lt;b&amp;c". String.valueOf turns a null into the text "null" rather
        // than failing.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    String connect(byte[] soapString) throws IOException {
        InputStream inputstream = null;
        try {
            StringBuilder url = new StringBuilder("http");
            if (SSL) {
                url.append("s");
            }
            url.append("://").append(host).append(":").append(port).append("/servlet/jform");
            inputstream = getURL(url.toString(), soapString);
        } catch (Exception e) {
            // fall back to the alternative servlet path
            try {
                // Any failure of the first try, including the 404 that getURL throws, leads to one
                // retry with the same scheme, host and port at /emaker/jform. The first exception
                // is dropped.
                StringBuilder url = new StringBuilder("http");
                if (SSL) {
                    url.append("s");
                }
                url.append("://").append(host).append(":").append(port).append("/emaker/jform");
                inputstream = getURL(url.toString(), soapString);
            } catch (Exception te) {
                te.printStackTrace();
                // A non-IO failure is wrapped, so callers only ever see an IOException.
                throw te instanceof IOException ? (IOException) te : new IOException(te);
            }
        }
        // The whole reply body is read into memory before parsing. The network stream is read to
        // its end but not closed here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read;
        byte[] buffer = new byte[1024];
        while ((read = inputstream.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }
        byte[] byteArray = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
        return getResult(bais);
    }

    InputStream getURL(String url, byte[] myByteOut) throws Exception {
        InputStream is;
        BufferedOutputStream outstream;
        // The prefix test ignores case. The two branches differ only in the type of connection
        // that is opened.
        if (url.toLowerCase().startsWith("https")) {
            HttpsURLConnection conn;
            try {
                conn = (HttpsURLConnection) new URL(url).openConnection();
            } catch (Exception ex) {
                throw ex;
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            try {
                conn.setRequestMethod("POST");
                // The length is taken from the encoded bytes, not the characters, so multibyte
                // text is counted correctly.
                conn.setRequestProperty("Content-Length", "" + myByteOut.length);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn.connect();
                outstream = new BufferedOutputStream(conn.getOutputStream());
                outstream.write(myByteOut);
                outstream.flush();
                // Reading the status code sends the request and waits for the reply. Only 404 is
                // rejected here, so connect can fall back to the other path. For other error
                // codes, getInputStream throws an IOException.
                int statusCode = conn.getResponseCode();
                if (statusCode == 404) {
                    throw new IOException("404");
                }
                is = new BufferedInputStream(conn.getInputStream());
            } catch (IOException ex) {
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        } else {
            // The plain HTTP branch repeats the same POST steps without TLS.
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
            } catch (IOException ex) {
                throw ex;
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            try {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", "" + myByteOut.length);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn.connect();
                outstream = new BufferedOutputStream(conn.getOutputStream());
                outstream.write(myByteOut);
                outstream.flush();
                int statusCode = conn.getResponseCode();
                if (statusCode == 404) {
                    throw new IOException("404");
                }
                is = new BufferedInputStream(conn.getInputStream());
            } catch (IOException ex) {
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return is;
    }

    /**
     * Walks the root's children to the element named soap-env:Body, then to each element inside
     * it. A soap-env:Fault ends the call with an exception. For any other element, the text of its
     * first "return" child is the result. Names are compared with their prefix, ignoring case, so
     * "SOAP-ENV:Body" matches but "soapenv:Body" does not.
     */
    String getResult(InputStream bais) throws IOException {
        String rtnparamer = "";
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setValidating(false);
            docBuilderFactory.setNamespaceAware(true);
            docBuilderFactory.setIgnoringComments(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            docBuilderFactory.setExpandEntityReferences(true);
            // Coalescing joins CDATA sections and adjacent text into one text node, so
            // getFirstChild returns the whole value and not just its first piece.
            docBuilderFactory.setCoalescing(true);
            DocumentBuilder docbuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docbuilder.parse(bais);
            Element root = doc.getDocumentElement();
            Hashtable htKeys = new Hashtable();
            NodeList Roots = root.getChildNodes();
            for (int i = 0; i < Roots.getLength(); i++) {
                Node NeBody = Roots.item(i);
                short nodeBodyType = NeBody.getNodeType();
                if (nodeBodyType == Node.ELEMENT_NODE) {
                    String nodeName = NeBody.getNodeName();
                    if (nodeName.equalsIgnoreCase("soap-env:Body")) {
                        NodeList Bodys = NeBody.getChildNodes();
                        for (int j = 0; j < Bodys.getLength(); j++) {
                            Node item = Bodys.item(j);
                            short nodeType = item.getNodeType();
                            if (nodeType == Node.ELEMENT_NODE) {
                                String methodName = item.getNodeName();
                                if (methodName.equalsIgnoreCase("soap-env:Fault")) {
                                    NodeList subNodeList = item.getChildNodes();
                                    String faultcode = "";
                                    String faultstring = "";
                                    for (int k = 0; k < subNodeList.getLength(); k++) {
                                        Node nesub = subNodeList.item(k);
                                        short subNodeType = nesub.getNodeType();
                                        if (subNodeType == Node.ELEMENT_NODE) {
                                            String subNodeName = nesub.getNodeName();
                                            if (subNodeName.equalsIgnoreCase("faultcode")) {
                                                faultcode = nesub.getFirstChild().getNodeValue();
                                            }
                                            if (subNodeName.equalsIgnoreCase("faultstring")) {
                                                faultstring = nesub.getFirstChild().getNodeValue();
                                            }
                                        }
                                    }
                                    // A fault with code "Server" and string "Bad login" becomes
                                    // the message "Server.Bad login". It leaves the method through
                                    // the IOException handler below.
                                    throw new IOException(faultcode + "." + faultstring);
                                } else {
                                    Hashtable bodyHT = new Hashtable();
                                    htKeys.put(methodName, bodyHT);
                                    NodeList bodyList = item.getChildNodes();
                                    for (int k = 0; k < bodyList.getLength(); k++) {
                                        Node nesub = bodyList.item(k);
                                        short subNodeType = nesub.getNodeType();
                                        if (subNodeType == Node.ELEMENT_NODE) {
                                            String subNodeName = nesub.getNodeName();
                                            // The first "return" found ends the whole parse. An
                                            // empty element gives "" because it has no child node.
                                            if (subNodeName.equalsIgnoreCase("return")) {
                                                String nodeValue = "";
                                                Node firstChild = nesub.getFirstChild();
                                                if (firstChild != null) {
                                                    nodeValue = firstChild.getNodeValue();
                                                }
                                                rtnparamer = nodeValue;
                                                return rtnparamer;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SAXParseException err) {
            // Malformed XML and parser setup errors are only printed and the method returns "",
            // the same result as a reply with no "return" element.
            System.out.println("發生錯誤行數: " + err.getLineNumber());
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException pce) {
            System.out.println(pce);
        } catch (IOException e) {
            throw e;
        }
        return rtnparamer;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Host names are checked by the platform's default verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }


    // -------------------------------取得回傳結果集---------------------------------------------------------------------------------------------
    // 解析回傳結果集給客戶端使用 ----------------------------------------------------------------------------------------------------------------------
    public String[][] getResultSet(String result) {
        // Expects a JSON object with keys RESULT0, RESULT1 and so on, each an array that forms one
        // row. Rows are counted by testing consecutive keys until one is missing, so RESULT0,
        // RESULT1 and RESULT3 give two rows and RESULT3 is ignored.
        String[][] results = new String[0][0];// 回傳客戶端的實際資料庫結果
        JSONObject jsonObject;
        boolean result0 = false;// 是否有RESULT0欄位
        int columnLen = 0;// 回傳的結果筆數
        try {
            jsonObject = new JSONObject(result); // 取得回傳的JSON物件
            // 取得有幾筆結果(有幾組RESULT欄位就有幾筆資料)
            if (jsonObject.has("RESULT0"))
                result0 = true;
            while (jsonObject.has("RESULT" + columnLen))
                columnLen++;
            //判斷是否有結果集
            if(result0){
                // Every row gets the width of RESULT0. A longer later row is cut to that width. A
                // shorter one makes getString throw, which empties the whole result.
                results = new String[columnLen][jsonObject.getJSONArray("RESULT0").length()];// 可回傳客戶端的實際資料庫結果初始化設定
                // 取得查詢的結果集
                for (int i = 0; i < results.length; i++) {
                    JSONArray resultData = jsonObject.getJSONArray("RESULT" + i); // 取得結果資料
                    for (int j = 0; j < results[i].length; j++) {
                        results[i][j] = resultData.getString(j); // 設定客戶端的資料庫結果
                    }
                }
            }else{//沒有結果集
                results = new String[0][0];
            }
        } catch (JSONException e) {
            // Text that is not a JSON object, or a row that is missing or too short, gives a 0x0
            // array rather than an exception.
            results = new String[0][0];// 回傳結果初始化
        }
        return results;
    }
    // ====================================================================================================================================
    // -------------------------------取得欄位名稱---------------------------------------------------------------------------------------------
    // 解析回傳欄位名稱集給客戶端使用(配合要顯示在GridView，所以都變成String[])-------------------------------------------------------------------------
    public String[] getColumns(String result) {
        // Headers are sized to fit getResultSet's grid. With no rows, or with no COLUMN key, the
        // result is a single placeholder header. Otherwise the COLUMN names are cut or padded to
        // the width of the first row.
        String[] columns = new String[0];// 回傳客戶端的資料庫欄位名稱
        String[][] results = getResultSet(result);
        JSONObject jsonObject;
        boolean column = false;// 是否有COLUMN欄位
        int columnLen = 0;// 回傳的欄位數
        if (results.length == 0) {//沒有結果集
            columns = new String[]{"訊息提示"};
        } else {//有結果集
            if (results.length > 0) {//有結果
                // The else branch is reached only when there is at least one row, so the width
                // comes from the first row.
                columnLen = results[0].length;
            }
            try {
                jsonObject = new JSONObject(result); // 取得回傳的JSON物件
                // 取得有幾筆結果(取出COLUMN欄位做為Grid欄位名稱)
                if (jsonObject.has("COLUMN")) {
                    column = true;// 有COLUMN欄位
                }
                if (column) {//有設定Grid欄位名稱的話
                    JSONArray columnData = jsonObject.getJSONArray("COLUMN"); // 取得結果資料
                    int len = columnData.length();//欄位名稱長度
                    if(columnLen!=len){//若結果集欄位數與欄位名稱數不同，以結果集為準
                        len = columnLen;
                    }
                    columns = new String[len];// 可回傳客戶端的Grid欄位名稱初始化設定
                    for (int j = 0; j < len; j++) {//取出Grid欄位名稱
                        // optString gives "" for a missing index: for width 3 and COLUMN
                        // ["A","B"], the result is ["A","B",""].
                        columns[j] = columnData.optString(j); // 設定客戶端的Grid欄位名稱(名稱不足者為空白)
                    }
                }else{//沒有設定Grid欄位名稱的話
                    columns = new String[]{"訊息提示"};
                }
            } catch (JSONException e) {
                // This is reached when COLUMN is present but is not an array. The result is then
                // an empty array, unlike the placeholder header used in the other no-header cases.
                Log.d(TAG, "getColumns():" + e.toString());
                columns = new String[0];// 回傳結果初始化
            }
        }
        return columns;
    }
}
