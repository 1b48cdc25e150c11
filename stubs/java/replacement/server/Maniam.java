package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import replacement.server.ReplacementServer.Req;

/** Part of the stand-in web service: the "maniam/..." endpoints. */
final class Maniam {
	private Maniam() {}

	static void register(ReplacementServer s) {
		final Store st = s.store();
		s.on("maniam/getMyInfoWithDevid", q -> startUp(st, q));
		s.on("maniam/getStarUpInfo", q -> startUp(st, q));
		s.on("maniam/createBypassUser", q -> {
			SkyDataMap m = st.memberByDevice(q.param.getAsString("DEV_ID"));
			if (m == null) {
				m = st.addMember(q.param.getAsString("DEV_ID"), null, "M", 20);
				m.put("NICK", "손님" + m.getAsString("USR_SEQ"));
				m.put("MNA_CD", q.param.getAsString("MNA_CD"));
			}
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("myinfo", st.myinfo(m));
			return r;
		});
		s.on("maniam/setPutId", q -> {
			SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
			if (m == null) m = st.memberByDevice(q.param.getAsString("DEV_ID"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			// A device's pushes go to the member who registered on it last.
			for (SkyDataMap o : st.members.values()) if (o.isEqual("PUT_ID", q.param.getAsString("PUT_ID"))) o.put("PUT_ID", "");
			m.put("PUT_ID", q.param.getAsString("PUT_ID"));
			return ReplacementServer.reply(1, null);
		});
	}

	/**
	 * Both start-up calls: known device -> 1 with myinfo; unknown -> -1. The shared payload goes
	 * with both, since the app stores menus before it reads the code (the join path needs them).
	 */
	private static SkyDataMap startUp(Store st, Req q) {
		if (st.httpUrl != null) {
			SkyDataMap r = ReplacementServer.reply(-20000, null);
			r.put("HTTP_URL", st.httpUrl);
			return r;
		}
		SkyDataMap m = st.memberByDevice(q.param.getAsString("DEV_ID"));
		SkyDataMap r = ReplacementServer.reply(m == null ? -1 : 1, null);
		r.put("CHK_DAT", st.chkDat);
		r.put("PUT_YN", st.putYn);
		SkyDataList coms = new SkyDataList();
		if (q.param.getAsInt("NUM_ETC") < st.comVer) coms.addAll(st.coms);
		r.put("coms", coms);
		r.put("mainmenulist", st.menusFor(q.base()));
		r.put("brdkndlist", st.brdKnds);
		r.put("AD_YN", st.adYn);
		r.put("MIN_AGE", String.valueOf(st.minAge));
		r.put("APP_VER", String.valueOf(st.appVer));
		r.put("popnoti", st.popnoti);
		if (m != null) r.put("myinfo", st.myinfo(m));
		return r;
	}
}
