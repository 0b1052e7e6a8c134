/*
 * Part of the backend stand-in (see Server): the pictures its answers link to. img/<name>.png is a
 * plain placeholder, one solid colour taken from the name; files/<id> serves a stored upload.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

class Media {

    static void register(Server s) {
        s.raw("img/", (req, exchange) -> {
            String name = req.path.substring("img/".length());
            Server.send(exchange, 200, "image/png", placeholder(name));
        });
        s.raw("files/", (req, exchange) -> {
            JSONObject file = req.store.find("files", "id", req.path.substring("files/".length()));
            if (file == null) {
                Server.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                Server.send(exchange, 200, file.getString("type"), Base64.getDecoder().decode(file.getString("data")));
            }
        });
    }

    /** Keeps the bytes and answers the URL that serves them back. */
    static String store(Req req, String type, byte[] data) {
        JSONObject file = new JSONObject();
        file.put("type", type);
        file.put("data", Base64.getEncoder().encodeToString(data));
        req.store.insert("files", file);
        return req.server.baseUrl() + "files/" + file.getLongValue("id");
    }

    static byte[] placeholder(String name) throws java.io.IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
