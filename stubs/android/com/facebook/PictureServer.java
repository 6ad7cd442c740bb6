// Stand-in for Facebook's picture address http://graph.facebook.com/<id>/picture (the real server
// can't be reached here). The test and start runs point graph.facebook.com at this machine
// (stubs/hosts, named by jdk.net.hosts.file in pom.xml); Session starts this server on port 80
// when it signs someone in. It answers GET /<id>/picture for the person that "facebook.user"
// names with a plain placeholder picture, one solid colour, and any other address with 404.
package com.facebook;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

class PictureServer {
	private static boolean started;

	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getByName("graph.facebook.com"), 80), 0);
			server.createContext("/", exchange -> {
				String id = System.getProperty("facebook.user", "").split(",")[0].trim();
				if (!exchange.getRequestMethod().equals("GET") || id.isEmpty()
						|| !exchange.getRequestURI().getPath().equals("/" + id + "/picture")) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				BufferedImage picture = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
				int[] pixels = new int[200 * 200];
				Arrays.fill(pixels, 0x3b5998);
				picture.setRGB(0, 0, 200, 200, pixels, 0, 200);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(picture, "png", png);
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.size());
				png.writeTo(exchange.getResponseBody());
				exchange.close();
			});
			server.start();
		} catch (IOException e) {
			// an earlier Robolectric sandbox's server may already answer there
			Log.d("sub", "facebook stand-in: no picture server of its own: " + e);
		}
	}
}
