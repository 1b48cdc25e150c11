package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: 1:1 chats (module nmc). Members to find are Store.members (SEX,
 * AGE, LOC_CD, PUR_CD, POS_LAT, POS_LOG); an ask (FLG ASK) becomes a chat (ING) when accepted, or
 * REF/BLK/CNL; a left chat is EXT. Messages and reports are kept per server; friendships and blocks
 * are the members' marks in Friends, the same ones member search and profiles read.
 */
final class Nmc {
	private Nmc() {}

	static final int ROW_NUM = 20;

	static final class State {
		final Map<String, SkyDataMap> nmcs = new LinkedHashMap<String, SkyDataMap>();
		final Map<String, SkyDataList> msgs = new HashMap<String, SkyDataList>();
		final Map<String, String> askTmp = new HashMap<String, String>();
		final List<SkyDataMap> reports = new ArrayList<SkyDataMap>();
		int seq = 0;
	}

	private static final Map<Store, State> STATES = new WeakHashMap<Store, State>();

	static synchronized State state(Store st) {
		State s = STATES.get(st);
		if (s == null) STATES.put(st, s = new State());
		return s;
	}

	static void register(ReplacementServer srv) {
		final Store st = srv.store();
		final State s = state(st);
		srv.on("nmc/getNmcUserList", q -> {
			String me = q.param.getAsString("USR_SEQ");
			int lst = q.param.checkSt("LST_ORD") ? q.param.getAsInt("LST_ORD") : Integer.MAX_VALUE;
			List<SkyDataMap> all = new ArrayList<SkyDataMap>(st.members.values());
			SkyDataList list = new SkyDataList();
			for (int i = all.size() - 1; i >= 0 && list.size() < ROW_NUM; i--) {
				SkyDataMap m = all.get(i);
				String u = m.getAsString("USR_SEQ");
				if (Integer.parseInt(u) >= lst || !m.isEqual("SEX", q.param.getAsString("SEX"))) continue;
				if (!match(q, m, "PUR_CD") || !match(q, m, "LOC_CD") || blocked(st, u, me) || blocked(st, me, u)) continue;
				if (q.param.checkSt("MIN_AGE") && m.getAsInt("AGE") < q.param.getAsInt("MIN_AGE")) continue;
				if (q.param.checkSt("MAX_AGE") && m.getAsInt("AGE") > q.param.getAsInt("MAX_AGE")) continue;
				SkyDataMap r = Store.map("USR_SEQ", u, "TLK_NM", m.getAsString("NICK"), "TLK_STS", m.getAsString("USR_STS_ST"),
						"SEX", m.getAsString("SEX"), "AGE", m.getAsString("AGE"), "USR_ORD", u, "MMC_FLG", "FREE");
				copy(m, r, "PUR_CD", "LOC_CD", "POS_LAT", "POS_LOG");
				SkyDataMap n = between(s, me, u);
				if (n != null) r.put("MMC_FLG", view(st, s, n, me).getAsString("NMC_FLG"));
				list.add(r);
			}
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			r.put("ROW_NUM", String.valueOf(ROW_NUM));
			return r;
		});
		srv.on("nmc/doNmcAsk", q -> {
			String me = q.param.getAsString("USR_SEQ"), tar = q.param.getAsString("TAR_SEQ");
			if (st.member(tar) == null || me.equals(tar)) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			if (blocked(st, tar, me)) return ReplacementServer.reply(-2, "이 회원에게는 대화를 신청할 수 없습니다.");
			if (between(s, me, tar) != null) return ReplacementServer.reply(-2, "이미 이 회원과 신청 중이거나 대화 중입니다.");
			String no = String.valueOf(++s.seq);
			s.nmcs.put(no, Store.map("NMC_SEQ", no, "ASK_USR", me, "TAR_USR", tar, "FLG", "ASK", "ASK_ST", q.param.getAsString("ASK_ST"),
					"FRD_ASK_SEQ", ""));
			s.msgs.put(no, new SkyDataList());
			s.askTmp.put(me, q.param.getAsString("ASK_ST"));
			Push.nmc(st, s, s.nmcs.get(no), me, "NMC_ASK", "ASK", q.param.getAsString("ASK_ST"));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("mynmc", mynmc(s, me));
			return r;
		});
		srv.on("nmc/getNmcList", q -> {
			String me = q.param.getAsString("USR_SEQ");
			SkyDataList list = new SkyDataList();
			for (SkyDataMap n : s.nmcs.values()) if (visible(n, me)) list.add(0, view(st, s, n, me));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			r.put("mynmc", mynmc(s, me));
			return r;
		});
		srv.on("nmc/getNmcList_havedlg", q -> {
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("nmclist", chats(st, s, q.param.getAsString("USR_SEQ")));
			return r;
		});
		answer(srv, st, s, "nmcAskAppr", "TAR_USR", "ASK", "ING", "1:1 대화 신청을 수락했습니다.");
		answer(srv, st, s, "nmcAskRefuse", "TAR_USR", "ASK", "REF", "1:1 대화 신청을 거절했습니다.");
		answer(srv, st, s, "nmcAskBlock", "TAR_USR", "ASK", "BLK", "1:1 대화 신청을 거절했습니다.");
		answer(srv, st, s, "nmcAskCancel", "ASK_USR", "ASK", "CNL", "1:1 대화 신청을 취소했습니다.");
		srv.on("nmc/getNmcDlgList", q -> {
			String me = q.param.getAsString("USR_SEQ");
			SkyDataMap n = s.nmcs.get(q.param.getAsString("NMC_SEQ"));
			if (n == null || !visible(n, me)) return ReplacementServer.reply(-1, "없는 대화입니다.");
			SkyDataList all = s.msgs.get(n.getAsString("NMC_SEQ")), list = new SkyDataList();
			boolean unread = false;
			for (SkyDataMap m : all) unread |= m.checkSt("USR_SEQ") && !m.isEqual("USR_SEQ", me) && !m.isEqual("RED_YN", "Y");
			for (int i = all.size() - 1; i >= 0 && list.size() < ROW_NUM; i--) {
				SkyDataMap m = all.get(i);
				int no = m.getAsInt("NMC_CNT_SEQ");
				if (m.checkSt("USR_SEQ") && !m.isEqual("USR_SEQ", me)) m.put("RED_YN", "Y");
				if (q.param.checkSt("MIN_SEQ") && no >= q.param.getAsInt("MIN_SEQ")) continue;
				if (q.param.checkSt("MAX_SEQ") && no <= q.param.getAsInt("MAX_SEQ")) break;
				SkyDataMap c = new SkyDataMap();
				c.putAll(m);
				list.add(0, c);
			}
			for (SkyDataMap m : all) if (m.checkSt("USR_SEQ") && !m.isEqual("USR_SEQ", me)) m.put("RED_YN", "Y");
			if (unread) Push.nmc(st, s, n, me, "NMC_RED", null, null);
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			r.put("nmc", view(st, s, n, me));
			if (q.param.isEqual("NMC_YN", "Y")) r.put("nmclist", chats(st, s, me));
			return r;
		});
		srv.on("nmc/sendNmcDlg", q -> send(st, s, q));
		srv.on("nmc/sendNmcDlgFile", q -> send(st, s, q));
		srv.on("nmc/askNmcFriend", q -> friend(st, s, q, 0));
		srv.on("nmc/nmcFrdOk", q -> friend(st, s, q, 1));
		srv.on("nmc/nmcFrdDeny", q -> friend(st, s, q, 2));
		srv.on("nmc/nmcChatExit", q -> {
			String me = q.param.getAsString("USR_SEQ");
			SkyDataMap n = s.nmcs.get(q.param.getAsString("NMC_SEQ"));
			if (n == null || !visible(n, me) || n.isEqual("FLG", "ASK")) return ReplacementServer.reply(-1, "없는 대화입니다.");
			if (n.isEqual("FLG", "ING")) {
				n.put("FLG", "EXT");
				s.msgs.get(n.getAsString("NMC_SEQ")).add(msg(s, Store.map("CNT", st.member(me).getAsString("NICK") + "님이 대화방을 나갔습니다.")));
				Push.nmc(st, s, n, me, "NMC_ASK", "EXT", null);
			}
			n.put("HIDE_" + me, "Y");
			return ReplacementServer.reply(1, null);
		});
		srv.on("nmc/doNmcCop", q -> {
			String me = q.param.getAsString("USR_SEQ");
			SkyDataMap n = s.nmcs.get(q.param.getAsString("NMC_SEQ"));
			if (n == null || !visible(n, me)) return ReplacementServer.reply(-2, "없는 대화입니다.");
			if (n.checkSt("COP_" + me)) return ReplacementServer.reply(-1, null);
			n.put("COP_" + me, "Y");
			s.reports.add(Store.map("NMC_SEQ", n.getAsString("NMC_SEQ"), "USR_SEQ", me, "TAR_SEQ", other(n, me)));
			return ReplacementServer.reply(1, null);
		});
	}

	/**
	 * Accept, refuse, block or cancel an ask: only the member in role may, while FLG is from. The
	 * other member is pushed the new FLG as ASK_FLG with notice (a block reads as a refusal).
	 */
	private static void answer(ReplacementServer srv, final Store st, final State s, String id, final String role, final String from, final String to,
			final String notice) {
		srv.on("nmc/" + id, q -> {
			String me = q.param.getAsString("USR_SEQ");
			SkyDataMap n = s.nmcs.get(q.param.getAsString("NMC_SEQ"));
			if (n == null || !n.isEqual(role, me) || !n.isEqual("FLG", from)) return ReplacementServer.reply(-1, "이미 처리된 신청입니다.");
			n.put("FLG", to);
			if (to.equals("ING")) s.msgs.get(n.getAsString("NMC_SEQ")).add(msg(s, talk(st, n.getAsString("ASK_USR"), n.getAsString("ASK_ST"))));
			if (to.equals("BLK")) Friends.setMark(st, me, other(n, me), "B");
			Push.nmc(st, s, n, me, "NMC_ASK", to, notice);
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("nmc", view(st, s, n, me));
			r.put("TAR_SEQ", other(n, me));
			return r;
		});
	}

	private static SkyDataMap send(Store st, State s, Req q) {
		String me = q.param.getAsString("USR_SEQ");
		SkyDataMap n = s.nmcs.get(q.param.getAsString("NMC_SEQ"));
		if (n == null || !visible(n, me) || !n.isEqual("FLG", "ING")) return ReplacementServer.reply(-1, "종료된 대화입니다.");
		SkyDataMap m = talk(st, me, q.param.getAsString("CNT"));
		copy(q.param, m, "EMO_CD", "POS_LAT", "POS_LOG", "LNK_ID", "LNK_TIT", "LNK_KND_CD");
		if (q.file != null) {
			String fil = String.valueOf(++s.seq);
			st.images.put("/img/tlk/" + fil, q.file);
			st.images.put("/img/tlkthumb/" + fil, q.file);
			m.put("FIL_SEQ", fil);
		}
		s.msgs.get(n.getAsString("NMC_SEQ")).add(msg(s, m));
		Push.nmc(st, s, n, me, "NMC", null, null);
		return ReplacementServer.reply(1, null);
	}

	/** what 0 asks, 1 accepts, 2 refuses friendship; CNT becomes a notice row in the chat. */
	private static SkyDataMap friend(Store st, State s, Req q, int what) {
		String me = q.param.getAsString("USR_SEQ");
		SkyDataMap n = s.nmcs.get(q.param.getAsString("NMC_SEQ"));
		if (n == null || !visible(n, me) || !n.isEqual("FLG", "ING")) return ReplacementServer.reply(-1, "종료된 대화입니다.");
		boolean asked = n.checkSt("FRD_ASK_SEQ");
		if (what == 0 ? (asked || friends(st, me, other(n, me))) : (!asked || n.isEqual("FRD_ASK_SEQ", me)))
			return ReplacementServer.reply(-1, "지금은 할 수 없습니다.");
		n.put("FRD_ASK_SEQ", what == 0 ? me : "");
		if (what == 1) {
			Friends.setMark(st, me, other(n, me), "O");
			Friends.setMark(st, other(n, me), me, "O");
		}
		s.msgs.get(n.getAsString("NMC_SEQ")).add(msg(s, Store.map("CNT", q.param.getAsString("CNT"))));
		Push.nmc(st, s, n, me, "NMC_ASK", new String[] { "FRD_ASK", "FRD_OK", "FRD_DEN" }[what], null);
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("nmc", view(st, s, n, me));
		return r;
	}

	private static SkyDataMap talk(Store st, String usr, String cnt) {
		SkyDataMap u = st.member(usr);
		return Store.map("USR_SEQ", usr, "TLK_NM", u.getAsString("NICK"), "MNA_CD", u.getAsString("MNA_CD"), "CNT", cnt == null ? "" : cnt, "RED_YN", "N");
	}

	private static SkyDataMap msg(State s, SkyDataMap m) {
		Date d = new Date();
		m.put("NMC_CNT_SEQ", String.valueOf(++s.seq));
		m.put("REG_DTM_DAY", new SimpleDateFormat("yyyy-MM-dd").format(d));
		m.put("REG_DTM_TIME", new SimpleDateFormat("HH:mm").format(d));
		return m;
	}

	/** The chat as member me sees it. */
	static SkyDataMap view(Store st, State s, SkyDataMap n, String me) {
		String tar = other(n, me), flg = n.getAsString("FLG");
		if (flg.equals("ASK") && n.isEqual("TAR_USR", me)) flg = "ASKD";
		SkyDataMap t = st.member(tar);
		SkyDataMap v = Store.map("NMC_SEQ", n.getAsString("NMC_SEQ"), "NMC_FLG", flg, "TAR_SEQ", tar, "TAR_TLK_NM", t.getAsString("NICK"),
				"TAR_TLK_STS", t.getAsString("USR_STS_ST"), "TAR_AGE", t.getAsString("AGE"), "TAR_SEX", t.getAsString("SEX"),
				"TAR_PUR_CD", t.checkSt("PUR_CD") ? t.getAsString("PUR_CD") : "", "TAR_LOC_CD", t.checkSt("LOC_CD") ? t.getAsString("LOC_CD") : "",
				"ASK_ST", n.getAsString("ASK_ST"), "FRD_YN", friends(st, me, tar) ? "Y" : "N", "FRD_ASK_SEQ", n.getAsString("FRD_ASK_SEQ"));
		SkyDataList l = s.msgs.get(n.getAsString("NMC_SEQ"));
		if (l != null && l.size() > 0) copy(l.get(l.size() - 1), v, "CNT", "EMO_CD", "FIL_SEQ");
		return v;
	}

	private static SkyDataList chats(Store st, State s, String me) {
		SkyDataList l = new SkyDataList();
		for (SkyDataMap n : s.nmcs.values())
			if (visible(n, me) && (n.isEqual("FLG", "ING") || n.isEqual("FLG", "EXT"))) l.add(view(st, s, n, me));
		return l;
	}

	private static SkyDataMap mynmc(State s, String me) {
		String t = s.askTmp.get(me);
		return Store.map("USR_SEQ", me, "ASK_TMP_ST", t == null ? "" : t);
	}

	/** Whether me may ask tar for a 1:1 chat now, as doNmcAsk decides (the profile's CAN_NMC_YN). */
	static boolean canAsk(Store st, String me, String tar) {
		return st.member(tar) != null && !tar.equals(me) && !blocked(st, tar, me) && between(state(st), me, tar) == null;
	}

	/** a and b marked each other friends. */
	private static boolean friends(Store st, String a, String b) {
		return "T".equals(Friends.code(st, a, b));
	}

	/** a has blocked b. */
	private static boolean blocked(Store st, String a, String b) {
		return "B".equals(Friends.code(st, a, b));
	}

	private static SkyDataMap between(State s, String a, String b) {
		for (SkyDataMap n : s.nmcs.values())
			if ((n.isEqual("FLG", "ASK") || n.isEqual("FLG", "ING")) && other(n, a) != null && other(n, a).equals(b)) return n;
		return null;
	}

	private static boolean visible(SkyDataMap n, String me) {
		return other(n, me) != null && !n.checkSt("HIDE_" + me)
				&& (n.isEqual("FLG", "ASK") || n.isEqual("FLG", "ING") || n.isEqual("FLG", "EXT"));
	}

	static String other(SkyDataMap n, String me) {
		if (n.isEqual("ASK_USR", me)) return n.getAsString("TAR_USR");
		if (n.isEqual("TAR_USR", me)) return n.getAsString("ASK_USR");
		return null;
	}

	private static boolean match(Req q, SkyDataMap m, String key) {
		return !q.param.checkSt(key) || m.isEqual(key, q.param.getAsString(key));
	}

	private static void copy(SkyDataMap from, SkyDataMap to, String... keys) {
		for (String k : keys) if (from.checkSt(k)) to.put(k, from.getAsString(k));
	}
}
