package guideserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the user guide server, which is outside this project: serves the files under a
 * folder (stubs/guide: &lt;language code&gt;/userguide_&lt;code&gt;.html, placeholder pages) over
 * HTTP on this machine's loopback address. Point the app's "guideUrl" preference at url().
 * Run by hand: java stubs/java/guideserver/GuideServer.java [port, default 8765]
 */
public class GuideServer
{
	private final HttpServer server;

	private GuideServer(HttpServer server)
	{
		this.server = server;
	}

	// port 0 takes a free one
	public static GuideServer start(File root, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/", exchange ->
		{
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return new GuideServer(server);
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		GuideServer server = start(new File("stubs/guide"), args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("serving stubs/guide at " + server.url());
	}
}
