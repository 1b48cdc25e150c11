package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: the exit dialog's app list and log, and the pay points
 * (cas/__checkPayPnt, cas/__consumePayPnt). A member's points are its record's PNT, its paid
 * state PAY_YN.
 */
final class PayGate {
	private PayGate() {}

	static void register(ReplacementServer s) {
		final Store st = s.store();
		s.on("maniam/getEndAppList", q -> {
			SkyDataList list = new SkyDataList();
			list.add(Store.map("APP_SEQ", "1", "APP_NM", "매니아", "AND_ID", q.param.getAsString("PKG"), "WEB_URL", ""));
			list.add(Store.map("APP_SEQ", "2", "APP_NM", "매니아 웹", "AND_ID", "", "WEB_URL", q.base() + "/etcs/shareweb.sky"));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			return r;
		});
		s.on("maniam/sendAppLog", q -> ReplacementServer.reply(1, null));
		s.on("cas/__checkPayPnt", q -> {
			SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("pnt", pnt(m));
			return r;
		});
		s.on("cas/__consumePayPnt", q -> {
			SkyDataMap p = decrypt(q.param.getAsString("DATA"), q.param.getAsString("TOKEN"));
			SkyDataMap m = p == null ? null : st.member(p.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			int pay = p.getAsInt("PNT"), have = Math.max(0, m.getAsInt("PNT"));
			if (pay < 0 || pay > have) return ReplacementServer.reply(-2, "포인트가 부족합니다.");
			m.put("PNT", String.valueOf(have - pay));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("pay_pnt", String.valueOf(pay));
			r.put("pnt", pnt(m));
			return r;
		});
	}

	private static SkyDataMap pnt(SkyDataMap m) {
		return Store.map("PAY_YN", m.isEqual("PAY_YN", "Y") ? "Y" : "N", "PNT", String.valueOf(Math.max(0, m.getAsInt("PNT"))));
	}

	/** Reverse of the app's Util.encAria: key SHA-256(TOKEN), ARIA/CBC/PKCS7, Base64(IV + data). */
	static SkyDataMap decrypt(String data, String token) {
		try {
			byte[] k = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
			byte[] all = Base64.getDecoder().decode(data);
			BufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()), new PKCS7Padding());
			c.init(false, new ParametersWithIV(new KeyParameter(k), all, 0, 16));
			byte[] out = new byte[c.getOutputSize(all.length - 16)];
			int n = c.processBytes(all, 16, all.length - 16, out, 0);
			n += c.doFinal(out, n);
			SkyDataMap m = new SkyDataMap();
			m.parseFromTransSt(new String(out, 0, n, StandardCharsets.UTF_8));
			return m;
		} catch (Exception e) {
			return null;
		}
	}
}
