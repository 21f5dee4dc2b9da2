package haha;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the joke site www.haha.mx, which OnLine_HahaMx_Main and ShowImage read: GET /good/day/N
 * answers the N-th page (PAGE_SIZE jokes) of the jokes in stubs/haha/jokes.txt (beside this file) in the
 * markup OnLine_HahaMx_Main.fetchNextPage parses (a page past the end has no items), and GET /pic/NAME
 * serves a picture file that the data names from that folder; anything else is 404. Tests start it on
 * 127.0.0.1:80 with the host mapped there; alone: java stubs/haha/HahaMxServer.java [port]
 */
public class HahaMxServer {

	static final int PAGE_SIZE = 3;
	static final Path DATA = Paths.get("stubs/haha");

	public static HttpServer start(int port) throws IOException {
		List<String[]> jokes = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve("jokes.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) jokes.add(line.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = null;
			if (path.matches("/good/day/\\d{1,6}")) {
				int page = Integer.parseInt(path.substring("/good/day/".length()));
				StringBuilder html = new StringBuilder("<html><body><div class='main'>\n");
				for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < page * PAGE_SIZE && i < jokes.size(); i++) {
					html.append(item(jokes.get(i)));
				}
				body = html.append("</div></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			} else {
				for (String[] j : jokes) {
					if (path.equals("/pic/" + j[5])) body = Files.readAllBytes(DATA.resolve(j[5]));
				}
			}
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
		server.start();
		return server;
	}

	// id, uid, good, bad, tag, picture file or "-", text
	static String item(String[] j) {
		String pic = j[5].equals("-") ? ""
				: "<a href='###' class='list-pic'><img src='http://www.haha.mx/pic/" + j[5] + "'/></a>\n";
		return "<div class = 'item'><div class='box'>\n"
				+ "<div class='list-text' id='listText-" + j[0] + "'>" + j[6] + "</div>\n" + pic
				+ "<div class = 'tag'><a href='###'>" + j[4] + "</a></div>\n"
				+ "<div class='act'><dl>\n<dt uid=\"" + j[1] + "\" mark=\"" + j[0] + "\"></dt>\n"
				+ "<dd id=\"good-number-" + j[0] + "\">" + j[2] + "</dd>\n"
				+ "<dd id=\"bad-number-" + j[0] + "\">" + j[3] + "</dd>\n"
				+ "</dl>\n</div>\n</div></div>\n";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("haha.mx stand-in on http://127.0.0.1:" + port + "/good/day/1");
	}
}
