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

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: talks between members ("maniam/getTlkList", getTlkDlgList,
 * sendTlkDlg, tlkInvite, tlkExit, getInviteList). Opened from a profile (TAR_SEQ), a talk is the
 * one of those two members alone, or a new one; its members are then whom they invite (friends
 * of the inviter who do not block them), at most MAX_JOIN, the app's MAX_TALK_JOIN_NUM. What a
 * member read last counts their unread messages.
 */
final class Talk {
	private Talk() {}

	static final int ROW_NUM = 20;
	static final int MAX_JOIN = 10;

	private static final class Tlk {
		final String seq;
		final List<String> usrs = new ArrayList<String>();
		final SkyDataList msgs = new SkyDataList();
		/** USR_SEQ -> TLK_CNT_SEQ of the last message read. */
		final Map<String, Integer> red = new HashMap<String, Integer>();

		Tlk(String seq) { this.seq = seq; }

		int last() { return msgs.size() == 0 ? 0 : msgs.get(msgs.size() - 1).getAsInt("TLK_CNT_SEQ"); }
	}

	static void register(ReplacementServer srv) {
		final Store st = srv.store();
		final Map<String, Tlk> talks = new LinkedHashMap<String, Tlk>();
		srv.on("maniam/getTlkList", q -> {
			String me = q.param.getAsString("USR_SEQ");
			SkyDataList list = new SkyDataList();
			for (Tlk t : talks.values()) if (t.usrs.contains(me) && t.msgs.size() > 0) list.add(view(st, t, me));
			list.sort((x, y) -> y.getAsInt("TLK_CNT_SEQ") - x.getAsInt("TLK_CNT_SEQ"));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			return r;
		});
		srv.on("maniam/getTlkDlgList", q -> {
			String me = q.param.getAsString("USR_SEQ"), tar = q.param.getAsString("TAR_SEQ");
			Tlk t = null;
			if (!q.param.checkSt("TLK_SEQ")) {
				if (st.member(me) == null || st.member(tar) == null || me.equals(tar)) return ReplacementServer.reply(-1, "회원을 찾을 수 없습니다.");
				if ("B".equals(Friends.code(st, me, tar)) || "B".equals(Friends.code(st, tar, me)))
					return ReplacementServer.reply(-2, "이 회원과는 대화할 수 없습니다.");
				for (Tlk o : talks.values()) if (o.usrs.size() == 2 && o.usrs.contains(me) && o.usrs.contains(tar)) t = o;
				if (t == null) {
					t = new Tlk(st.nextSeq());
					t.usrs.add(me);
					t.usrs.add(tar);
					talks.put(t.seq, t);
				}
			} else if ((t = mine(talks, q)) == null) return ReplacementServer.reply(-1, "대화방이 없습니다.");
			SkyDataList list = new SkyDataList();
			for (int i = t.msgs.size() - 1; i >= 0 && list.size() < ROW_NUM; i--) {
				int no = t.msgs.get(i).getAsInt("TLK_CNT_SEQ");
				if (q.param.checkSt("MIN_SEQ") && no >= q.param.getAsInt("MIN_SEQ")) continue;
				if (q.param.checkSt("MAX_SEQ") && no <= q.param.getAsInt("MAX_SEQ")) break;
				list.add(0, t.msgs.get(i));
			}
			t.red.put(me, t.last());
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("tlk", view(st, t, me));
			r.put("list", list);
			return r;
		});
		srv.on("maniam/sendTlkDlg", q -> {
			Tlk t = mine(talks, q);
			if (t == null) return ReplacementServer.reply(-1, "대화방이 없습니다.");
			t.msgs.add(msg(st, q.param.getAsString("USR_SEQ"), q.param.getAsString("CNT")));
			Push.tlk(st, t.seq, t.usrs, q.param.getAsString("USR_SEQ"), q.param.getAsString("CNT"));
			return ReplacementServer.reply(1, null);
		});
		srv.on("maniam/getInviteList", q -> {
			Tlk t = mine(talks, q);
			if (t == null) return ReplacementServer.reply(-1, "대화방이 없습니다.");
			SkyDataList list = new SkyDataList();
			for (SkyDataMap m : st.members.values())
				if (invitable(st, t, q.param.getAsString("USR_SEQ"), m.getAsString("USR_SEQ")))
					list.add(Store.map("USR_SEQ", m.getAsString("USR_SEQ"), "NICK", m.getAsString("NICK"), "SEX", m.getAsString("SEX"),
							"USR_STS_ST", m.getAsString("USR_STS_ST"), "SEL_YN", "N"));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("JON_NUM", String.valueOf(t.usrs.size()));
			r.put("list", list);
			return r;
		});
		srv.on("maniam/tlkInvite", q -> {
			String me = q.param.getAsString("USR_SEQ");
			Tlk t = mine(talks, q);
			SkyDataList rows = q.param.getAsSkyList("list");
			if (t == null || rows == null) return ReplacementServer.reply(-1, "대화방이 없습니다.");
			List<String> nicks = new ArrayList<String>();
			for (SkyDataMap row : rows) {
				if (!invitable(st, t, me, row.getAsString("USR_SEQ"))) return ReplacementServer.reply(-1, "초대할 수 없는 회원이 있습니다.");
				nicks.add(st.member(row.getAsString("USR_SEQ")).getAsString("NICK"));
			}
			if (t.usrs.size() + rows.size() > MAX_JOIN) return ReplacementServer.reply(-1, "더 이상 초대할 수 없습니다.");
			for (SkyDataMap row : rows) {
				t.usrs.add(row.getAsString("USR_SEQ"));
				t.red.put(row.getAsString("USR_SEQ"), t.last());
			}
			String notice = st.member(me).getAsString("NICK") + "님이 " + String.join(", ", nicks) + "님을 초대했습니다.";
			t.msgs.add(msg(st, null, notice));
			Push.tlk(st, t.seq, t.usrs, me, notice);
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("tlk", view(st, t, me));
			return r;
		});
		srv.on("maniam/tlkExit", q -> {
			String me = q.param.getAsString("USR_SEQ");
			Tlk t = mine(talks, q);
			if (t == null) return ReplacementServer.reply(-1, "대화방이 없습니다.");
			t.usrs.remove(me);
			t.red.remove(me);
			if (t.usrs.isEmpty()) talks.remove(t.seq);
			else {
				String notice = st.member(me).getAsString("NICK") + "님이 나갔습니다.";
				t.msgs.add(msg(st, null, notice));
				Push.tlk(st, t.seq, t.usrs, me, notice);
			}
			return ReplacementServer.reply(1, null);
		});
	}

	/** The talk TLK_SEQ names, if the caller is one of its members. */
	private static Tlk mine(Map<String, Tlk> talks, Req q) {
		Tlk t = talks.get(q.param.getAsString("TLK_SEQ"));
		return t != null && t.usrs.contains(q.param.getAsString("USR_SEQ")) ? t : null;
	}

	/** usr is my friend, not in the talk yet, and does not block me. */
	private static boolean invitable(Store st, Tlk t, String me, String usr) {
		String c = Friends.code(st, me, usr);
		return st.member(usr) != null && !t.usrs.contains(usr) && ("O".equals(c) || "T".equals(c)) && !"B".equals(Friends.code(st, usr, me));
	}

	/** A message; without usr it is a notice of the talk itself. */
	private static SkyDataMap msg(Store st, String usr, String cnt) {
		Date d = new Date();
		SkyDataMap m = Store.map("TLK_CNT_SEQ", st.nextSeq(), "CNT", cnt == null ? "" : cnt,
				"REG_DTM_DAY", new SimpleDateFormat("yyyy-MM-dd").format(d), "REG_DTM_TIME", new SimpleDateFormat("HH:mm").format(d));
		if (usr != null) {
			m.put("USR_SEQ", usr);
			m.put("TLK_NM", st.member(usr).getAsString("NICK"));
		}
		return m;
	}

	/** The talk as member me sees it: TIT (the others' nicks), JON_NUM, the last message and UN_RED_NUM. */
	private static SkyDataMap view(Store st, Tlk t, String me) {
		List<String> others = new ArrayList<String>();
		for (String u : t.usrs) if (!u.equals(me) && st.member(u) != null) others.add(st.member(u).getAsString("NICK"));
		Integer red = t.red.get(me);
		int unread = 0;
		for (SkyDataMap m : t.msgs) if (m.getAsInt("TLK_CNT_SEQ") > (red == null ? 0 : red) && !m.isEqual("USR_SEQ", me)) unread++;
		SkyDataMap v = Store.map("TLK_SEQ", t.seq, "TIT", String.join(", ", others), "JON_NUM", String.valueOf(t.usrs.size()),
				"UN_RED_NUM", String.valueOf(unread), "TLK_CNT_SEQ", String.valueOf(t.last()));
		if (t.msgs.size() > 0) {
			SkyDataMap m = t.msgs.get(t.msgs.size() - 1);
			v.put("CNT", m.getAsString("CNT"));
			v.put("REG_DTM_DAY", m.getAsString("REG_DTM_DAY"));
			v.put("REG_DTM_TIME", m.getAsString("REG_DTM_TIME"));
		}
		return v;
	}
}
