/*
 * Stand-in for the app's wallpaper server, which can't be had: serves the files of a folder over
 * HTTP on localhost, with wallpaper/wallpaper.json built from the images that are in the folder's
 * wallpaper/ when it is asked. firstreport.json is the settings file in the folder.
 * Run: java -cp target/classes server.WallpaperServer [folder] [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class WallpaperServer {
    private final File folder;
    private final HttpServer http;

    public WallpaperServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/wallpaper/wallpaper.json")) {
            body = wallpaperList().getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {"category_list": [{"path": name}, ...]} of the images in wallpaper/, in name order. */
    String wallpaperList() {
        String[] names = new File(folder, "wallpaper").list((dir, name) -> name.matches("(?i).+\\.(png|jpe?g|webp)"));
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"category_list\": [");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "" : ", ").append("{\"path\": \"").append(names[i]).append("\"}");
        }
        return json.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/www");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new WallpaperServer(folder, port);
        System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
    }
}
