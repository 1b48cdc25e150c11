package replacement.server;

import com.sky.and.data.SkyDataMap;

/**
 * Part of the stand-in web service: friend and block state between members, kept on each member
 * record as FRDS (USR_SEQ of the other -> "O" friend, "B" blocked). maniam/doFriend, unFriend,
 * unBlock (TAR_SEQ) answer the target as "tar".
 */
final class Friends {
	private Friends() {}

	static void register(ReplacementServer s) {
		final Store st = s.store();
		s.on("maniam/doFriend", q -> change(st, q.param, "O", null));
		s.on("maniam/unFriend", q -> change(st, q.param, null, "O"));
		s.on("maniam/unBlock", q -> change(st, q.param, null, "B"));
	}

	/** from's code for to: "O", "B" or "N". */
	static String code(Store st, String from, String to) {
		SkyDataMap m = st.member(from);
		SkyDataMap f = m == null ? null : m.getAsSkyMap("FRDS");
		return f != null && f.checkSt(to) ? f.getAsString(to) : "N";
	}

	/** The member tar as me sees it. */
	static SkyDataMap tar(Store st, String me, String tar) {
		SkyDataMap m = st.member(tar);
		SkyDataMap t = Store.map("USR_SEQ", tar, "MY_FRD_CD", code(st, me, tar), "YOU_FRD_CD", code(st, tar, me));
		if (m != null) t.put("NICK", m.getAsString("NICK"));
		return t;
	}

	/** Sets me's code for TAR_SEQ to set (null removes it) when it was was (null: any). */
	private static SkyDataMap change(Store st, SkyDataMap p, String set, String was) {
		String me = p.getAsString("USR_SEQ"), tar = p.getAsString("TAR_SEQ");
		SkyDataMap m = st.member(me);
		if (m == null || st.member(tar) == null || me.equals(tar)) return ReplacementServer.reply(-2, "Member not found.");
		if (set != null && "B".equals(code(st, tar, me))) return ReplacementServer.reply(-1, null);
		if (m.getAsSkyMap("FRDS") == null) m.put("FRDS", new SkyDataMap());
		SkyDataMap f = m.getAsSkyMap("FRDS");
		if (was == null || was.equals(f.getAsString(tar))) {
			if (set == null) f.remove(tar);
			else f.put(tar, set);
		}
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("tar", tar(st, me, tar));
		return r;
	}
}
