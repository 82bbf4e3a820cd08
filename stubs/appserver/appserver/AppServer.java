// Stand-in for the app's own server behind app.example and spots.example, which can't be had here.
// The app reaches it as the JVM's HTTP proxy, so each request names its whole URL. It checks logins,
// answers the spot query and the version check, and serves the apk, all from the plain files in
// stubs/appserver/data. Anything else, HTTPS CONNECT among it, gets an error status.
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class AppServer {
	private static final String FRONT = "/interfaceclass/web/front3/";
	private final Path data;
	private final ServerSocket server;
	/** The newest version code the server offers: from version.txt, unless a test sets it. */
	public int newestVersion;
	private final String apkName;

	public AppServer(Path data) throws IOException {
		this.data = data;
		String[] version = read("version.txt").get(0).split("\t");
		newestVersion = Integer.parseInt(version[0]);
		apkName = version[1];
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts the server and points the JVM's proxy settings at it. */
	public AppServer start() {
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException closed) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		String port = String.valueOf(server.getLocalPort());
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	public static Path defaultData() {
		return Paths.get("stubs/appserver/data");
	}

	private List<String> read(String name) throws IOException {
		List<String> lines = new ArrayList<>(Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8));
		lines.removeIf(l -> l.isEmpty() || l.startsWith("#"));
		return lines;
	}

	/** One request a connection: the request line names the whole URL, as a proxy gets it. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] request = readLine(in).split(" ");
			int length = 0;
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			in.readFully(body);
			try {
				URI uri = URI.create(request[1]);
				byte[] answer = answer(request[0], uri.getHost(), uri.getPath(), parseForm(new String(body, StandardCharsets.UTF_8)));
				//the apk goes out as over a slow line, so that its download takes a while
				reply(out, 200, answer, uri.getPath().endsWith(apkName) ? 100 : 0);
			} catch (RuntimeException e) {
				reply(out, 404, new byte[0], 0);
			}
		} catch (IOException ignored) {
		}
	}

	private byte[] answer(String method, String host, String path, Map<String, String> form) throws IOException {
		if (method.equals("CONNECT")) {
			throw new NoSuchElementException(host);
		} else if ("app.example".equals(host) && path.equals(FRONT + "interface/log.php")) {
			return login(form.get("userName"), form.get("password")).getBytes(StandardCharsets.UTF_8);
		} else if ("spots.example".equals(host) && path.equals(FRONT + "interface/spots.php")) {
			return spots(Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lng")));
		} else if ("app.example".equals(host) && path.equals(FRONT + "interface/version.php")) {
			String json = "{\"versionCode\":" + newestVersion + ",\"url\":\"http://app.example" + FRONT + "download/" + apkName + "\"}";
			return json.getBytes(StandardCharsets.UTF_8);
		} else if ("app.example".equals(host) && path.equals(FRONT + "download/" + apkName)) {
			return Files.readAllBytes(data.resolve(apkName));
		}
		throw new NoSuchElementException(host + path);
	}

	private String login(String user, String password) throws IOException {
		for (String line : read("users.txt")) {
			String[] f = line.split("\t");
			if (f[0].equals(user) && f[1].equals(password)) {
				return "{\"result\":\"1\",\"URL\":\"" + f[2] + "\"}\n";
			}
		}
		return "{\"result\":\"0\"}\n";
	}

	/** The spots, nearest to the given position first. */
	private byte[] spots(double lat, double lng) throws IOException {
		List<String[]> spots = new ArrayList<>();
		for (String line : read("spots.txt")) {
			spots.add(line.split("\t"));
		}
		spots.sort(Comparator.comparingDouble(f -> Math.pow(Double.parseDouble(f[5]) - lat, 2)
				+ Math.pow(Double.parseDouble(f[6]) - lng, 2)));
		StringBuilder json = new StringBuilder("{\"spots\":[");
		for (String[] f : spots) {
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
				.append(String.format("{\"id\":\"%s\",\"name\":\"%s\",\"type\":\"%s\",\"grade\":\"%s\",\"hot\":%s,\"lat\":%s,\"lng\":%s}",
						(Object[]) f));
		}
		return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	/** Sends the body in 1 KB pieces, pauseMillis apart. */
	private static void reply(OutputStream out, int status, byte[] body, int pauseMillis) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Refused") + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		for (int at = 0; at < body.length; at += 1024) {
			out.write(body, at, Math.min(1024, body.length - at));
			out.flush();
			try {
				Thread.sleep(pauseMillis);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		out.flush();
	}
}
