/*
 * Stand-in for the photo-enhancer web service (not reachable here): a small HTTP server on
 * 127.0.0.1. A request to /mlservices/enhancer with an image (PNG, JPEG, ...) as the body answers 200 and
 * the image contrast-stretched per colour channel, in the upload's format; a body that is no
 * readable image answers 400. Run: java -cp target/classes server.EnhancerServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class EnhancerServer {

    public static final String PATH = "/mlservices/enhancer";

    private final HttpServer http;
    private final AtomicInteger requests = new AtomicInteger();

    private EnhancerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static EnhancerServer start(int port) throws IOException {
        return new EnhancerServer(port);
    }

    /** The value for the app's "enhancer.base" setting, e.g. http://127.0.0.1:8089. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Requests received so far. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = enhance(in.readAllBytes());
        }
        int status = body != null ? 200 : 400;
        if (body == null) {
            body = "unreadable image".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/octet-stream" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The image stretched so each channel spans 0..255, or null when the bytes are no image. */
    static byte[] enhance(byte[] upload) throws IOException {
        String format;
        BufferedImage image;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(upload))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            format = reader.getFormatName();
            reader.setInput(in);
            image = reader.read(0);
            reader.dispose();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        int[] min = {255, 255, 255}, max = {0, 0, 0};
        for (int p : rgb) {
            for (int c = 0; c < 3; c++) {
                int v = (p >> (16 - 8 * c)) & 0xff;
                min[c] = Math.min(min[c], v);
                max[c] = Math.max(max[c], v);
            }
        }
        for (int i = 0; i < rgb.length; i++) {
            int out = 0;
            for (int c = 0; c < 3; c++) {
                int v = (rgb[i] >> (16 - 8 * c)) & 0xff;
                int range = max[c] - min[c];
                out |= (range == 0 ? v : (v - min[c]) * 255 / range) << (16 - 8 * c);
            }
            rgb[i] = out;
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        result.setRGB(0, 0, w, h, rgb, 0, w);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!ImageIO.write(result, format, bytes)) {
            ImageIO.write(result, "png", bytes);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        EnhancerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Enhancer service on " + server.baseUrl() + PATH
                + "  (app setting: -Denhancer.base=" + server.baseUrl() + ")");
    }
}
