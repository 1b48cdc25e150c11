package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in web service: the phone chat list (maniam/getPhoChtLst) from the entries the
 * Store holds (phoChts), each with a small image at the PhoLstImgUrl path (/img/pholst/<PHO_LST_SEQ>).
 */
final class PhoneChat {
	private PhoneChat() {}

	static void register(ReplacementServer s) {
		final Store st = s.store();
		String[][] rows = { {"저녁 수다", "민아"}, {"고민 상담", "소라"}, {"음악 이야기", "지우"} };
		Color[] colors = { Color.PINK, Color.ORANGE, Color.CYAN };
		for (int i = 0; i < rows.length; i++) add(st, String.valueOf(i + 1), rows[i][0], rows[i][1], colors[i]);
		s.on("maniam/getPhoChtLst", q -> {
			SkyDataList list = new SkyDataList();
			for (SkyDataMap m : st.phoChts) list.add(Store.map("PHO_LST_SEQ", m.getAsString("PHO_LST_SEQ"), "TIT", m.getAsString("TIT"), "NICK", m.getAsString("NICK")));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			return r;
		});
	}

	/** Adds an entry and its image, a solid square of the given colour. */
	static void add(Store st, String seq, String tit, String nick, Color c) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", os);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		synchronized (st) {
			st.phoChts.add(Store.map("PHO_LST_SEQ", seq, "TIT", tit, "NICK", nick));
			st.images.put("/img/pholst/" + seq, os.toByteArray());
		}
	}
}
