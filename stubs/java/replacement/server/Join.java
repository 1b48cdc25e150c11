package replacement.server;

import com.sky.and.data.SkyDataMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: join and login ("maniam/regNewWithDevid", checkDupNick, login,
 * setDevToMe, kakaoLogin, googleLogin). A member is found by USR_FLG and EML (the Kakao id or Google
 * e-mail for social members); passwords are kept here, off the member record the app is sent.
 * regNewWithDevid comes encrypted (TOKEN + DATA) and is read with PayGate.decrypt.
 */
public final class Join {
	private Join() {}

	private static final Map<Store, Map<String, String>> pwds = new WeakHashMap<Store, Map<String, String>>();

	static void register(ReplacementServer s) {
		final Store st = s.store();
		synchronized (pwds) { pwds.put(st, new HashMap<String, String>()); }
		s.on("maniam/checkDupNick", q -> ReplacementServer.reply(byNick(st, q.param.getAsString("NICK")) == null ? 1 : -1, null));
		s.on("maniam/regNewWithDevid", q -> {
			SkyDataMap p = PayGate.decrypt(q.param.getAsString("DATA"), q.param.getAsString("TOKEN"));
			if (p == null) return ReplacementServer.reply(-2, "입력하지 않은 항목이 있습니다.");
			String flg = p.checkSt("USR_FLG") ? p.getAsString("USR_FLG") : "NOR";
			if (!p.checkSt("NICK") || !p.checkSt("EML")) return ReplacementServer.reply(-2, "입력하지 않은 항목이 있습니다.");
			if (find(st, flg, p.getAsString("EML")) != null) return ReplacementServer.reply(-1, null);
			if (byNick(st, p.getAsString("NICK")) != null) return ReplacementServer.reply(-2, "이미 사용 중인 닉네임입니다.");
			SkyDataMap m = st.addMember(p.getAsString("DEV_ID"), p.getAsString("NICK"), p.getAsString("SEX"), p.getAsInt("AGE"));
			m.put("MNA_CD", p.getAsString("MNA_CD"));
			m.put("EML", p.getAsString("EML"));
			m.put("USR_FLG", flg);
			if (p.checkSt("PRF_URL")) m.put("PRF_URL", p.getAsString("PRF_URL"));
			pwds(st).put(m.getAsString("USR_SEQ"), p.getAsString("PWD"));
			return ok(st, m);
		});
		s.on("maniam/login", q -> {
			SkyDataMap m = find(st, "NOR", q.param.getAsString("EML"));
			if (m == null) return ReplacementServer.reply(-1, "등록되지 않은 이메일입니다.");
			String pwd = pwds(st).get(m.getAsString("USR_SEQ"));
			if (pwd == null || !pwd.equals(q.param.getAsString("PWD"))) return ReplacementServer.reply(-2, "비밀번호가 맞지 않습니다.");
			return bind(st, m, q);
		});
		s.on("maniam/kakaoLogin", q -> social(st, "KKO", q));
		s.on("maniam/googleLogin", q -> social(st, "GOL", q));
		s.on("maniam/setDevToMe", q -> {
			SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			setDevice(st, m, q.param.getAsString("DEV_ID"));
			return ok(st, m);
		});
	}

	/** Sets the password of a member (for members a test adds to the Store). */
	public static void setPassword(Store st, SkyDataMap m, String pwd) { pwds(st).put(m.getAsString("USR_SEQ"), pwd); }

	/** -1 asks the app for a join; a member bound to no device or to this one logs in. */
	private static SkyDataMap social(Store st, String flg, Req q) {
		SkyDataMap m = find(st, flg, q.param.getAsString("EML"));
		if (m == null) return ReplacementServer.reply(-1, null);
		return bind(st, m, q);
	}

	/** 1 (device bound to the member) unless the member's device is another one: then -4 with myinfo. */
	private static SkyDataMap bind(Store st, SkyDataMap m, Req q) {
		String dev = q.param.getAsString("DEV_ID");
		String usr = m.getAsString("USR_SEQ");
		synchronized (st) {
			for (Map.Entry<String, String> e : st.devices.entrySet())
				if (usr.equals(e.getValue()) && !e.getKey().equals(dev)) {
					SkyDataMap r = ReplacementServer.reply(-4, null);
					r.put("myinfo", st.myinfo(m));
					return r;
				}
		}
		setDevice(st, m, dev);
		return ok(st, m);
	}

	private static void setDevice(Store st, SkyDataMap m, String dev) {
		synchronized (st) {
			for (Iterator<String> it = st.devices.values().iterator(); it.hasNext();)
				if (it.next().equals(m.getAsString("USR_SEQ"))) it.remove();
			if (dev != null) st.devices.put(dev, m.getAsString("USR_SEQ"));
		}
	}

	private static SkyDataMap ok(Store st, SkyDataMap m) {
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("myinfo", st.myinfo(m));
		r.put("CHK_DAT", st.chkDat);
		return r;
	}

	private static SkyDataMap find(Store st, String flg, String eml) {
		if (eml == null || eml.length() == 0) return null;
		synchronized (st) {
			for (SkyDataMap m : st.members.values())
				if (eml.equalsIgnoreCase(m.getAsString("EML")) && flg.equals(m.getAsString("USR_FLG"))) return m;
		}
		return null;
	}

	private static SkyDataMap byNick(Store st, String nick) {
		if (nick == null) return null;
		synchronized (st) {
			for (SkyDataMap m : st.members.values())
				if (nick.trim().equalsIgnoreCase(m.getAsString("NICK"))) return m;
		}
		return null;
	}

	private static Map<String, String> pwds(Store st) {
		synchronized (pwds) { return pwds.get(st); }
	}
}
