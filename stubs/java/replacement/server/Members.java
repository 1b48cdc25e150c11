package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: my info, album and background, leaving the device or the
 * service, member search and member profiles ("maniam/saveUserInfo", ...). Pictures
 * go to Store.images at the paths of the app's URL templates: /img/prf|prfthumb|bkg/USR_SEQ and
 * /img/usr/FIL_SEQ.
 */
public final class Members {
	private Members() {}

	/** USR_SEQ -> album rows (FIL_SEQ, MNA_CD), per server. */
	private static final Map<Store, Map<String, SkyDataList>> albums = new WeakHashMap<Store, Map<String, SkyDataList>>();

	static void register(ReplacementServer s) {
		final Store st = s.store();
		synchronized (albums) { albums.put(st, new HashMap<String, SkyDataList>()); }
		s.on("maniam/getServerVersion", q -> {
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("APP_VER", String.valueOf(st.appVer));
			return r;
		});
		s.on("maniam/saveUserInfo", q -> save(st, q));
		s.on("maniam/saveUserInfoFile", q -> save(st, q));
		s.on("maniam/getUserImageList", q -> album(st, q.param.getAsString("USR_SEQ")));
		s.on("maniam/addUserImage", q -> {
			if (st.member(q.param.getAsString("USR_SEQ")) == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			if (q.file == null) return ReplacementServer.reply(-2, "사진이 없습니다.");
			addPicture(st, q.param.getAsString("USR_SEQ"), q.file);
			return album(st, q.param.getAsString("USR_SEQ"));
		});
		s.on("maniam/deleteUsrImg", q -> {
			String fil = q.param.getAsString("FIL_SEQ");
			for (Iterator<SkyDataMap> it = list(st, q.param.getAsString("USR_SEQ")).iterator(); it.hasNext();)
				if (it.next().isEqual("FIL_SEQ", fil)) {
					it.remove();
					st.images.remove("/img/usr/" + fil);
				}
			return album(st, q.param.getAsString("USR_SEQ"));
		});
		s.on("maniam/setBkgImg", q -> {
			if (st.member(q.param.getAsString("USR_SEQ")) == null || q.file == null) return ReplacementServer.reply(-1, "처리할 수 없습니다.");
			st.images.put("/img/bkg/" + q.param.getAsString("USR_SEQ"), q.file);
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/setBkgNull", q -> {
			st.images.remove("/img/bkg/" + q.param.getAsString("USR_SEQ"));
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/freeDev", q -> {
			String dev = q.param.getAsString("DEV_ID");
			if (dev == null || !q.param.isEqual("USR_SEQ", st.devices.get(dev)))
				return ReplacementServer.reply(-15, "회원님의 기기가 아니어서 해제할 수 없습니다.");
			st.devices.remove(dev);
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/exitUsr", q -> {
			String usr = q.param.getAsString("USR_SEQ");
			if (st.member(usr) == null) return ReplacementServer.reply(-15, "회원 정보가 없습니다.");
			st.members.remove(usr);
			st.devices.values().removeIf(usr::equals);
			for (SkyDataMap one : list(st, usr)) st.images.remove("/img/usr/" + one.getAsString("FIL_SEQ"));
			list(st, usr).clear();
			st.images.remove("/img/prf/" + usr);
			st.images.remove("/img/prfthumb/" + usr);
			st.images.remove("/img/bkg/" + usr);
			Friends.forget(st, usr);
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/searchMember", q -> {
			String me = q.param.getAsString("USR_SEQ");
			String token = q.param.getAsString("TOKEN").trim().toLowerCase();
			SkyDataList members = new SkyDataList();
			for (SkyDataMap m : st.members.values())
				if (m.getAsString("NICK").toLowerCase().contains(token)) {
					SkyDataMap one = Store.map("USR_SEQ", m.getAsString("USR_SEQ"), "NICK", m.getAsString("NICK"), "SEX", m.getAsString("SEX"),
							"USR_STS_ST", m.getAsString("USR_STS_ST"), "MNA_CD", m.getAsString("MNA_CD"));
					one.put("FRD_CD", Friends.code(st, me, m.getAsString("USR_SEQ")));
					members.add(one);
				}
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("members", members);
			return r;
		});
		s.on("maniam/getUserDetailMmc", q -> detail(st, q));
		s.on("maniam/getUserDetailInfo", q -> detail(st, q));
	}

	/** Adds a picture to usr's album (served at /img/usr/FIL_SEQ); returns its FIL_SEQ. */
	public static String addPicture(Store st, String usr, byte[] png) {
		String fil = st.nextSeq();
		st.images.put("/img/usr/" + fil, png);
		list(st, usr).add(Store.map("FIL_SEQ", fil, "MNA_CD", st.member(usr).getAsString("MNA_CD")));
		return fil;
	}

	private static SkyDataMap save(Store st, Req q) {
		SkyDataMap p = q.param;
		SkyDataMap m = st.member(p.getAsString("USR_SEQ"));
		if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
		if (p.get("NICK") != null) {
			String nick = p.getAsString("NICK").trim();
			if (nick.length() == 0) return ReplacementServer.reply(-2, "닉네임을 입력하세요.");
			for (SkyDataMap o : st.members.values())
				if (o != m && nick.equalsIgnoreCase(o.getAsString("NICK"))) return ReplacementServer.reply(-2, "이미 사용 중인 닉네임입니다.");
			m.put("NICK", nick);
		}
		if (p.checkSt("SEX")) m.put("SEX", p.getAsString("SEX"));
		if (p.checkSt("AGE")) m.put("AGE", p.getAsString("AGE"));
		if (p.get("USR_STS_ST") != null) m.put("USR_STS_ST", p.getAsString("USR_STS_ST"));
		String usr = m.getAsString("USR_SEQ");
		if (q.file != null) {
			st.images.put("/img/prf/" + usr, q.file);
			st.images.put("/img/prfthumb/" + usr, q.file);
		} else if (p.isEqual("DEL_PRF_IMG", "Y")) {
			st.images.remove("/img/prf/" + usr);
			st.images.remove("/img/prfthumb/" + usr);
		}
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("myinfo", st.myinfo(m));
		return r;
	}

	/** A profile as seen by the caller: tar (with the talk fields MMC/NMC screens read) and imgs. */
	private static SkyDataMap detail(Store st, Req q) {
		SkyDataMap m = st.member(q.param.getAsString("TAR_SEQ"));
		if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
		SkyDataMap t = Friends.tar(st, q.param.getAsString("USR_SEQ"), m);
		if (!t.checkSt("TLK_NM")) t.put("TLK_NM", m.getAsString("NICK"));
		if (!t.checkSt("TLK_STS")) t.put("TLK_STS", m.getAsString("USR_STS_ST"));
		t.put("CAN_NMC_YN", Nmc.canAsk(st, q.param.getAsString("USR_SEQ"), m.getAsString("USR_SEQ")) ? "Y" : "N");
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("tar", t);
		if (q.param.isEqual("USR_IMG_YN", "Y")) r.put("imgs", album(st, m.getAsString("USR_SEQ")).getAsSkyList("list"));
		return r;
	}

	private static SkyDataMap album(Store st, String usr) {
		SkyDataList l = new SkyDataList();
		l.addAll(list(st, usr));
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("list", l);
		return r;
	}

	private static SkyDataList list(Store st, String usr) {
		synchronized (albums) {
			Map<String, SkyDataList> a = albums.get(st);
			if (!a.containsKey(usr)) a.put(usr, new SkyDataList());
			return a.get(usr);
		}
	}
}
