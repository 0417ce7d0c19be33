package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's content server, which can't be had. It answers the wrapper's GET on
 * /content: req=news gets the data file (stubs/content.xml) with every localized text cut to the
 * languages of the request's lang list, in that order (English where the file has no text);
 * req=update answers that the download was handed over. Usage: ContentServer [port] [data file].
 */
public final class ContentServer implements HttpHandler {
	private final File data;

	public ContentServer(File data) {
		this.data = data;
	}

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/content", new ContentServer(data));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/content.xml");
		start(port, data);
		System.out.println("Content server on http://localhost:" + port + "/content from " + data);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		System.out.println("Content request: " + query);
		byte[] body;
		int code = 200;
		try {
			if ("news".equals(query.get("req"))) {
				String langs = query.get("lang");
				body = reply(langs == null ? new String[] { "en" } : langs.split(","));
			} else {
				body = ("Request " + query.get("req") + " handed over").getBytes("UTF-8");
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] reply(String[] langs) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
		List<Element> owners = new ArrayList<Element>();
		NodeList all = doc.getElementsByTagName("lang");
		for (int i = 0; i < all.getLength(); i++) {
			Element owner = (Element) all.item(i).getParentNode();
			if (!owners.contains(owner)) owners.add(owner);
		}
		for (Element owner : owners) {
			Map<String, String> texts = new HashMap<String, String>();
			for (Node n = owner.getFirstChild(); n != null; n = owner.getFirstChild()) {
				if (n instanceof Element) texts.put(((Element) n).getAttribute("name"), n.getTextContent());
				owner.removeChild(n);
			}
			for (String lang : langs) {
				Element e = doc.createElement("lang");
				e.setAttribute("name", lang);
				e.setTextContent(texts.containsKey(lang) ? texts.get(lang) : texts.get("en"));
				owner.appendChild(e);
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}
}
