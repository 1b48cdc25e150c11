package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: open chat rooms, their members and messages. A member owns at
 * most one room; room pictures are served at /img/chatot/<CHT_SEQ>, sent pictures at
 * /img/tlk/<FIL_SEQ>.
 */
public final class Chat {
	private static final Map<Store, Chat> ALL = new WeakHashMap<Store, Chat>();
	private static final String[] MSG_KEYS = { "CNT", "EMO_CD", "POS_LAT", "POS_LOG", "LNK_ID", "LNK_TIT", "LNK_KND_CD" };

	/** CHT_SEQ -> {CHT_SEQ, TIT, COM, USR_SEQ (owner)}. */
	public final Map<String, SkyDataMap> rooms = new LinkedHashMap<String, SkyDataMap>();
	/** CHT_SEQ -> USR_SEQ of its members. */
	public final Map<String, Set<String>> joins = new LinkedHashMap<String, Set<String>>();
	/** Messages, oldest first. */
	public final List<SkyDataMap> msgs = new ArrayList<SkyDataMap>();
	private final Store st;

	private Chat(Store st) { this.st = st; }

	public static synchronized Chat of(Store st) {
		Chat c = ALL.get(st);
		if (c == null) ALL.put(st, c = new Chat(st));
		return c;
	}

	static void register(ReplacementServer s) {
		final Chat c = of(s.store());
		s.on("maniam/getMyChatStat", q -> {
			SkyDataMap r = ReplacementServer.reply(1, null), mine = new SkyDataMap();
			for (SkyDataMap room : c.rooms.values())
				if (room.isEqual("USR_SEQ", usr(q))) mine = c.view(room, usr(q));
			r.put("mychat", mine);
			return r;
		});
		s.on("maniam/getChatList", q -> {
			SkyDataList list = new SkyDataList();
			String what = q.param.getAsString("WHAT"), tok = q.param.getAsString("TOKEN");
			for (SkyDataMap room : c.rooms.values()) {
				SkyDataMap v = c.view(room, usr(q));
				if ("MINE".equals(what) && !v.isEqual("JON_YN", "Y")) continue;
				if (tok != null && !(room.getAsString("TIT") + " " + room.getAsString("COM")).contains(tok)) continue;
				if ("NEW".equals(what)) list.add(0, v);
				else list.add(v);
			}
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			return r;
		});
		s.on("maniam/makeChat", q -> {
			if (!q.param.checkSt("TIT")) return ReplacementServer.reply(-1, "채팅방 이름을 입력하세요.");
			for (SkyDataMap room : c.rooms.values())
				if (room.isEqual("USR_SEQ", usr(q))) return ReplacementServer.reply(-1, "이미 만든 채팅방이 있습니다.");
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("chat", c.view(c.makeRoom(usr(q), q.param.getAsString("TIT"), q.param.getAsString("COM")), usr(q)));
			return r;
		});
		s.on("maniam/joinChat", q -> {
			SkyDataMap room = c.rooms.get(q.param.getAsString("CHT_SEQ"));
			if (room == null) return ReplacementServer.reply(-1, "없어진 채팅방입니다.");
			c.joins.get(room.getAsString("CHT_SEQ")).add(usr(q));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("chat", c.view(room, usr(q)));
			return r;
		});
		s.on("maniam/getChatDlgList", q -> {
			SkyDataList list = new SkyDataList();
			int min = q.param.getAsInt("MIN_SEQ"), max = q.param.getAsInt("MAX_SEQ");
			for (SkyDataMap m : c.msgs) {
				int seq = m.getAsInt("CHT_CNT_SEQ");
				if (!m.isEqual("CHT_SEQ", q.param.getAsString("CHT_SEQ"))) continue;
				if (q.param.checkSt("MIN_SEQ") ? seq < min : seq > max) list.add(m);
			}
			// The first and older pages hold the last 20; newer rows come all at once.
			if (!q.param.checkSt("MAX_SEQ")) while (list.size() > 20) list.remove(0);
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("list", list);
			return r;
		});
		s.on("maniam/sendChatDlg", q -> c.send(q));
		s.on("maniam/sendChatDlgFile", q -> c.send(q));
		s.on("maniam/deleteChtDlg", q -> {
			SkyDataMap room = c.rooms.get(q.param.getAsString("CHT_SEQ"));
			for (SkyDataMap m : c.msgs) {
				if (!m.isEqual("CHT_CNT_SEQ", q.param.getAsString("CHT_CNT_SEQ"))) continue;
				if (!m.isEqual("USR_SEQ", usr(q)) && (room == null || !room.isEqual("USR_SEQ", usr(q))))
					return ReplacementServer.reply(-1, "쓴 사람이나 방장만 삭제할 수 있습니다.");
				c.msgs.remove(m);
				Push.cht(c.st, c, usr(q), "CHT_DEL", m);
				return ReplacementServer.reply(1, null);
			}
			return ReplacementServer.reply(-1, "이미 삭제된 대화입니다.");
		});
	}

	private static String usr(Req q) { return q.param.getAsString("USR_SEQ"); }

	/** A room as a member sees it: with JON_NUM and JON_YN. */
	private SkyDataMap view(SkyDataMap room, String usr) {
		SkyDataMap v = new SkyDataMap();
		v.putAll(room);
		Set<String> who = joins.get(room.getAsString("CHT_SEQ"));
		v.put("JON_NUM", String.valueOf(who.size()));
		v.put("JON_YN", who.contains(usr) ? "Y" : "N");
		return v;
	}

	public SkyDataMap makeRoom(String usr, String tit, String com) {
		synchronized (st) {
			String seq = st.nextSeq();
			SkyDataMap room = Store.map("CHT_SEQ", seq, "TIT", tit, "COM", com, "USR_SEQ", usr);
			rooms.put(seq, room);
			joins.put(seq, new LinkedHashSet<String>());
			joins.get(seq).add(usr);
			st.images.put("/img/chatot/" + seq, Store.png(0xFF2E7D32));
			return room;
		}
	}

	/** Adds a message of member usr (p: CHT_SEQ and the MSG_KEYS given; file: a picture or null). */
	public SkyDataMap post(String usr, SkyDataMap p, byte[] file) {
		synchronized (st) {
			SkyDataMap me = st.member(usr);
			SkyDataMap m = Store.map("CHT_CNT_SEQ", st.nextSeq(), "CHT_SEQ", p.getAsString("CHT_SEQ"), "USR_SEQ", usr,
					"NICK", me.getAsString("NICK"), "MNA_CD", me.getAsString("MNA_CD"));
			for (String k : MSG_KEYS) if (p.checkSt(k)) m.put(k, p.getAsString(k));
			if (file != null) {
				m.put("FIL_SEQ", st.nextSeq());
				st.images.put("/img/tlk/" + m.getAsString("FIL_SEQ"), file);
			}
			msgs.add(m);
			return m;
		}
	}

	private SkyDataMap send(Req q) {
		Set<String> who = joins.get(q.param.getAsString("CHT_SEQ"));
		if (who == null || !who.contains(usr(q))) return ReplacementServer.reply(-1, "먼저 채팅방에 참여하세요.");
		Push.cht(st, this, usr(q), "CHT", post(usr(q), q.param, q.file));
		return ReplacementServer.reply(1, null);
	}
}
