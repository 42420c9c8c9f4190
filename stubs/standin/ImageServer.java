// Stand-in for the avatar image server (res.avatar.example, port 80): GET /dragonattack/head/<name>
// answers a small PNG drawn in the colour registered for that name, 404 for other names.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.Servers.send;

public final class ImageServer {
	public static final String PREFIX = "/dragonattack/head/";
	/** Image name (e.g. "head101.png") -> RGB colour. */
	public static final Map<String, Integer> IMAGES = new LinkedHashMap<>();

	public static synchronized void addImage(String name, int rgb) { IMAGES.put(name, rgb); }

	public static synchronized void reset() { IMAGES.clear(); }

	static void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Integer rgb;
		synchronized (ImageServer.class) { rgb = path.startsWith(PREFIX) ? IMAGES.get(path.substring(PREFIX.length())) : null; }
		if (rgb == null) { send(ex, 404, "text/plain", "not found"); return; }
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		send(ex, 200, "image/png", b.toByteArray());
	}
}
