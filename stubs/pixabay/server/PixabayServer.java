/*
 * Unlike Pixabay's API, it checks no key, gives each hit only id, largeImageURL, views, likes and
 * downloads, and answers every /images/ request with a generated single-colour 64×36 PNG.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Pixabay API server: a JDK HttpServer on loopback that searches the images of
 * stubs/pixabay/images.tsv (read from the project's folder). /api/ filters by q (every word among
 * the tags), image_type, category, orientation, min_width, min_height and safesearch, orders by
 * order (popular: most views first; latest: newest id first), pages by page and per_page (HTTP 400
 * for a page out of range) and answers as Pixabay does; /images/ID.png is a generated PNG.
 * Run it alone with: java stubs/pixabay/server/PixabayServer.java PORT
 */
public class PixabayServer {
    /** The query string of every API call, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The rows of images.tsv, in the file's order. */
    public final List<String[]> images;
    private final HttpServer server;

    public PixabayServer(int port) throws IOException {
        images = Files.readAllLines(Paths.get("stubs/pixabay/images.tsv")).stream().skip(1)
                .map(line -> line.split("\t")).collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::search);
        server.createContext("/images/", this::image);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Pixabay stand-in at " + new PixabayServer(Integer.parseInt(args[0])).url());
    }

    public String url() {
        return base() + "/api/";
    }

    private String base() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        String rawQuery = Objects.toString(exchange.getRequestURI().getRawQuery(), "");
        requests.add(rawQuery);
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        List<String[]> hits = images.stream().filter(image -> matches(image, params))
                .sorted("latest".equals(params.get("order"))
                        ? Comparator.comparingLong((String[] image) -> -Long.parseLong(image[0]))
                        : Comparator.comparingLong((String[] image) -> -Long.parseLong(image[7])))
                .collect(Collectors.toList());
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "20"));
        int from = (page - 1) * perPage;
        if (page < 1 || (page > 1 && from >= hits.size())) {
            send(exchange, 400, "text/plain", "[ERROR 400] \"page\" is out of valid range.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("{\"total\":" + hits.size() + ",\"totalHits\":" + hits.size() + ",\"hits\":[");
        for (String[] image : hits.subList(from, Math.min(from + perPage, hits.size()))) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append(String.format("{\"id\":%s,\"largeImageURL\":\"%s/images/%s.png\",\"views\":%s,\"likes\":%s,\"downloads\":%s}",
                            image[0], base(), image[0], image[7], image[8], image[9]));
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(String[] image, Map<String, String> params) {
        List<String> tags = Arrays.asList(image[3].toLowerCase().split(",\\s*"));
        int width = Integer.parseInt(image[4]);
        int height = Integer.parseInt(image[5]);
        String type = params.getOrDefault("image_type", "all");
        String category = params.getOrDefault("category", "");
        String orientation = params.getOrDefault("orientation", "all");
        return Arrays.stream(params.getOrDefault("q", "").toLowerCase().split("\\s+"))
                .allMatch(word -> word.isEmpty() || tags.contains(word))
                && (type.equals("all") || type.equals(image[1]))
                && (category.isEmpty() || category.equals(image[2]))
                && (orientation.equals("all") || orientation.equals(width >= height ? "horizontal" : "vertical"))
                && width >= Integer.parseInt(params.getOrDefault("min_width", "0"))
                && height >= Integer.parseInt(params.getOrDefault("min_height", "0"))
                && !("true".equals(params.get("safesearch")) && image[6].equals("0"));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
        BufferedImage picture = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = picture.getGraphics();
        graphics.setColor(new Color(Math.abs(name.hashCode()) % 0xffffff));
        graphics.fillRect(0, 0, 64, 36);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
