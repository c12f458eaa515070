// Stand-in for the app's backend: the magic emoticon sets of the preload ("emjoy"). Each set is a
// zip of its emoticons' pictures (unpacked by the app into the set's dir) and, per emoticon, the
// GIF that a magic message carries; every file is one the server stores and serves.
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class MagicEmotes {

    private MagicEmotes() {
    }

    /** Adds a set of emoticons (one solid colour each) to the store's files and sets. */
    static Store.MagicSet add(Store s, String name, boolean vip, String[] names, int[] colours) {
        Store.MagicSet set = new Store.MagicSet(s.newId(), name, vip);
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (int i = 0; i < names.length; i++) {
                    byte[] png = picture(colours[i], "png");
                    String pngId = s.putFile(names[i] + ".png", "image/png", png);
                    out.putNextEntry(new ZipEntry(pngId));
                    out.write(png);
                    out.closeEntry();
                    set.emotes.add(new String[]{names[i], pngId,
                            s.putFile(names[i] + ".gif", "image/gif", picture(colours[i], "gif"))});
                }
            }
            set.iconFile = set.emotes.get(0)[1];
            set.zipFile = s.putFile(name + ".zip", "application/zip", zip.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.magicSets.add(set);
        return set;
    }

    /** A 48x48 picture of one solid colour (also the drawn gift's placeholder, Store). */
    static byte[] picture(int colour, String format) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The preload's emjoy list (HorizontalEmote, its files ChatEmoteMagic). */
    static List<Object> preload(Store s) {
        List<Object> out = new ArrayList<>();
        for (Store.MagicSet set : s.magicSets) {
            List<Object> files = new ArrayList<>();
            for (String[] e : set.emotes) {
                files.add(Json.obj("name", e[0], "png", s.fileUrl(e[1]), "gif", s.fileUrl(e[2])));
            }
            out.add(Json.obj("id", set.id, "name", set.name, "dir", "magic_" + set.id, "type", 1, "vip", set.vip,
                    "png", s.fileUrl(set.iconFile), "download", s.fileUrl(set.iconFile), "zip", s.fileUrl(set.zipFile),
                    "files", files));
        }
        return out;
    }
}
