package dispatch;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import unnamed.AdvertListRequest;
import unnamed.ColumnRecord;
import unnamed.IndexedRecord;

/**
 * The stand-in's adverts and avatars: the advert list (GetAdvertise) of the company's profile, the advert
 * video files and the drivers' avatar images, served over HTTP under /files/.
 */
final class AdvertReplies {

    /** The advert list's version; the sync tells the phone, which fetches the list when its own is older. */
    static final int VERSION = 1;
    /** The company's advert campaigns: title to its video file names (served under /files/adverts/). */
    static final Map<String, String[]> CAMPAIGNS = new LinkedHashMap<>();
    /** Drivers that have an avatar image; any other driver's avatar address answers 404. */
    static final String[] AVATARS = {"driver01"};

    static {
        CAMPAIGNS.put("Taxi app promotion", new String[]{"promo-1.mp4", "promo-2.mp4"});
    }

    private AdvertReplies() {
    }

    static void install(DispatchServer server) {
        for (String[] names : CAMPAIGNS.values()) {
            for (String name : names) {
                server.files.put("adverts/" + name, videoBytes(name));
            }
        }
        for (String user : AVATARS) {
            server.files.put("avatars/" + user + ".png", avatarPng());
        }

        // Params (type, profileId): the company's campaigns as ranks of files; another profile has none.
        server.onApi("GetAdvertise", param -> {
            AdvertListRequest.Params request = unnamed.Serializer.deserialize(new AdvertListRequest.Params(0, 0), param);
            AdvertListRequest.Result result = new AdvertListRequest.Result();
            result.records = new ArrayList<>();
            if (request.profileId != server.data.company.id) {
                return result;
            }
            int rank = 0;
            for (Map.Entry<String, String[]> campaign : CAMPAIGNS.entrySet()) {
                IndexedRecord record = new IndexedRecord();
                record.rank = ++rank;
                record.title = campaign.getKey();
                record.subtitle = server.data.company.name;
                record.items = new ArrayList<>();
                for (String name : campaign.getValue()) {
                    ColumnRecord file = new ColumnRecord();
                    file.key = server.url() + "/files/adverts/" + name;
                    file.value = name;
                    file.createdAt = System.currentTimeMillis();
                    // The app stores this field as the file's size (AdvertVideoDownloader).
                    file.expiresAt = server.files.get("adverts/" + name).length;
                    record.items.add(file);
                }
                result.records.add(record);
            }
            return result;
        });
    }

    /** The address the login reply gives as the driver's avatar. */
    static String avatarUrl(DispatchServer server, DispatchData.Driver driver) {
        return server.url() + "/files/avatars/" + driver.user + ".png";
    }

    /**
     * An advert file's bytes. The stand-in serves named bytes, not a decodable video: under Robolectric the
     * platform's MediaPlayer is a shadow that reads no media.
     */
    private static byte[] videoBytes(String name) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            text.append("advert video ").append(name).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A plain solid square as the avatar image (PNG). */
    private static byte[] avatarPng() {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3F51B5));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
