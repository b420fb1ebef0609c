/*
 * Stands in for the backup server's SOAP service (SoapCommunication), a host this machine lacks.
 * It listens on 127.0.0.1 at /SoapCommunication and speaks SOAP 1.1 rpc/encoded in the namespace
 * urn:SoapCommunication, as cn.com.tallelix.wsdl.SoapCommunicationStub calls it: sendRemoteMessage
 * with szCommand CommandType_GetEDBServerIP answers the backup database's address in szParameters.
 * Other operations and commands get a SOAP fault.
 *
 * Start: java -cp CLASSPATH stubs.soap.BackupSoapServer [port, default 18090] [database address,
 * default 127.0.0.1]. Tests use the static start/stop.
 */
package stubs.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class BackupSoapServer {

	public static final String PATH = "/SoapCommunication";
	public static final String NAMESPACE = "urn:SoapCommunication";
	public static final String GET_DB_SERVER_IP = "CommandType_GetEDBServerIP";

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private static HttpServer running;

	/**
	 * Starts the stand-in on 127.0.0.1:port, answering databaseAddress for the database's address.
	 * One runs at a time: a running one is stopped first.
	 */
	public static synchronized void start(int port, final String databaseAddress) throws IOException {
		stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, databaseAddress);
			}
		});
		server.start();
		running = server;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.stop(0);
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		String databaseAddress = args.length > 1 ? args[1] : "127.0.0.1";
		start(port, databaseAddress);
		System.out.println("BackupSoapServer: http://127.0.0.1:" + port + PATH + " (database " + databaseAddress + ")");
	}

	private static void answer(HttpExchange exchange, String databaseAddress) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, fault("Client", "POST a SOAP envelope"));
				return;
			}
			Element body = body(readAll(exchange.getRequestBody()));
			Element operation = firstElement(body);
			if (operation == null || !NAMESPACE.equals(operation.getNamespaceURI())) {
				reply(exchange, 500, fault("Client", "no operation in " + NAMESPACE));
				return;
			}
			Element[] args = arguments(operation, body);
			String name = operation.getLocalName();
			if ("sendRemoteMessage".equals(name) && args.length == 1) {
				String command = text(child(args[0], "szCommand", body));
				if (!GET_DB_SERVER_IP.equals(command)) {
					reply(exchange, 500, fault("Server", "unknown command: " + command));
					return;
				}
				reply(exchange, 200, response(name, "<sendRemoteMessageReturn xsi:type=\"ns1:TagSoapMessageData\">"
						+ "<szCommand xsi:type=\"xsd:string\">" + escape(command) + "</szCommand>"
						+ "<szParameters xsi:type=\"xsd:string\">" + escape(databaseAddress) + "</szParameters>"
						+ "</sendRemoteMessageReturn>"));
			} else {
				reply(exchange, 500, fault("Client", "unknown operation: " + name));
			}
		} catch (Exception e) {
			reply(exchange, 500, fault("Client", "bad request: " + e));
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Element body(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // fatal errors still throw, without printing
		Document document = builder.parse(new ByteArrayInputStream(request));
		NodeList bodies = document.getElementsByTagNameNS(SOAP_ENV, "Body");
		if (bodies.getLength() == 0) {
			throw new IllegalArgumentException("no SOAP 1.1 Body");
		}
		return (Element) bodies.item(0);
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The operation's parameters in order, each with a multiRef href followed to its element. */
	private static Element[] arguments(Element operation, Element body) {
		List<Element> args = new ArrayList<Element>();
		for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				args.add(resolve((Element) n, body));
			}
		}
		return args.toArray(new Element[0]);
	}

	private static Element resolve(Element element, Element body) {
		String href = element.getAttribute("href");
		if (!href.startsWith("#")) {
			return element;
		}
		NodeList all = body.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element candidate = (Element) all.item(i);
			if (href.substring(1).equals(candidate.getAttribute("id"))) {
				return candidate;
			}
		}
		throw new IllegalArgumentException("dangling href " + href);
	}

	private static Element child(Element parent, String localName, Element body) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return resolve((Element) n, body);
			}
		}
		return null;
	}

	private static String text(Element element) {
		if (element == null || "true".equals(element.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		return element.getTextContent();
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\">"
				+ "<soapenv:Body>" + content + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String response(String operation, String returnElement) {
		return envelope("<ns1:" + operation + "Response soapenv:encodingStyle=\"" + SOAP_ENC + "\""
				+ " xmlns:ns1=\"" + NAMESPACE + "\">" + returnElement + "</ns1:" + operation + "Response>");
	}

	private static String fault(String code, String message) {
		return envelope("<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode>"
				+ "<faultstring>" + escape(message) + "</faultstring></soapenv:Fault>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
