package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: the board. Posts (newest last in posts), their replies,
 * pictures (served at /img/brd/SEQ and /img/brdthumb/SEQ), vote choices (exms: SUV_EXM_SEQ,
 * EXM_CNT, EXM_NUM), likes, votes and reports. The member calling is the USR_SEQ of the base
 * parameters. Store.board holds one.
 */
public class Board {
	/**
	 * Kept in insertion order, so list walks it from the end to give newest first.
	 */
	public final List<SkyDataMap> posts = new ArrayList<SkyDataMap>();
	/**
	 * Keyed by the post's BRD_SEQ; entries are created on first use by sats(p).
	 */
	public final Map<String, SkyDataList> sats = new HashMap<String, SkyDataList>();
	/**
	 * Keyed by BRD_SEQ and filled by addImage through mdas(p).
	 */
	public final Map<String, SkyDataList> mdas = new HashMap<String, SkyDataList>();
	/**
	 * Keyed by BRD_SEQ; nothing in this class adds entries, so a vote post needs its choices put
	 * here from outside.
	 */
	public final Map<String, SkyDataList> exms = new HashMap<String, SkyDataList>();
	/** "BRD_SEQ:USR_SEQ" of each like. */
	public final Set<String> faces = new HashSet<String>();
	/** "BRD_SEQ:USR_SEQ" -> votes given. */
	public final Map<String, Integer> votes = new HashMap<String, Integer>();
	/** Reports: USR_SEQ (who), TAR_SEQ, COP_KND, MAN_SEQ, SUB_SEQ, CNT. */
	public final SkyDataList cops = new SkyDataList();
	/** Posts per page of getBoardListNew. */
	public int rowNum = 20;

	/**
	 * Every handler below shares st and b, so all endpoints see and change the same posts and
	 * lists.
	 */
	static void register(ReplacementServer s) {
		final Store st = s.store();
		final Board b = st.board;
		s.on("maniam/getBoardListNew", q -> b.list(q.param));
		s.on("maniam/getBoardForReplace", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("brd", new SkyDataMap(p));
			return r;
		});
		s.on("maniam/addBoardRedNum", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			p.put("RED_NUM", String.valueOf(p.getAsInt("RED_NUM") + 1));
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/getOneBoard", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			// The read count rises here only when RED_YN is Y; addBoardRedNum raises it
			// unconditionally.
			if (q.param.isEqual("RED_YN", "Y")) p.put("RED_NUM", String.valueOf(p.getAsInt("RED_NUM") + 1));
			return b.full(st, p, me(q), 1);
		});
		s.on("maniam/addBoard", q -> {
			SkyDataMap m = st.member(me(q));
			// Code -2 tells the caller apart from a missing post, which gives -1.
			if (m == null) return ReplacementServer.reply(-2, "회원 정보가 없습니다.");
			SkyDataMap p = b.addPost(st, m, q.param.getAsString("BRD_KND_CD"), q.param.getAsString("CNT"));
			if (q.file != null) b.addImage(st, p, q.file);
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("brd", new SkyDataMap(p));
			return r;
		});
		s.on("maniam/modBoard", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			// Only the writer may edit; CNT is replaced and an uploaded file is added as a further
			// image, never replacing earlier ones.
			if (!p.isEqual("USR_SEQ", me(q))) return noRight();
			p.put("CNT", q.param.getAsString("CNT"));
			if (q.file != null) b.addImage(st, p, q.file);
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("brd", new SkyDataMap(p));
			return r;
		});
		s.on("maniam/delBrd", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			if (!p.isEqual("USR_SEQ", me(q))) return noRight();
			b.posts.remove(p);
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/addSat", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			SkyDataMap m = st.member(me(q));
			if (p == null || m == null) return gone();
			// A reply from someone the writer blocked is refused with code -3 and no message.
			if (blockedByWriter(st, p, me(q))) return ReplacementServer.reply(-3, null);
			SkyDataMap sat = Store.map("SAT_SEQ", st.nextSeq(), "USR_SEQ", me(q), "NICK", m.getAsString("NICK"), "SEX", m.getAsString("SEX"),
					"CNT", q.param.getAsString("CNT"), "EMO_CD", q.param.getAsString("EMO_CD"), "TAR_SEQ", q.param.getAsString("TAR_SEQ"), "REG_DTM_ST", now("yyyy.MM.dd HH:mm"));
			b.sats(p).add(sat);
			// SAT_NUM is reset from the list size rather than incremented, so it stays equal to
			// the number of stored replies.
			p.put("SAT_NUM", String.valueOf(b.sats(p).size()));
			Push.brdSat(st, p, sat);
			return b.full(st, p, me(q), 1);
		});
		s.on("maniam/delSat", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			SkyDataList l = b.sats(p);
			// The reply is found by SAT_SEQ; a match written by someone else ends with noRight,
			// and no match at all falls through to -1.
			for (int i = 0; i < l.size(); i++) {
				if (!l.get(i).isEqual("SAT_SEQ", q.param.getAsString("SAT_SEQ"))) continue;
				if (!l.get(i).isEqual("USR_SEQ", me(q))) return noRight();
				l.remove(i);
				p.put("SAT_NUM", String.valueOf(l.size()));
				return ReplacementServer.reply(1, null);
			}
			return ReplacementServer.reply(-1, "삭제되었거나 없는 댓글입니다.");
		});
		s.on("maniam/cop", q -> {
			SkyDataMap c = Store.map("USR_SEQ", me(q), "TAR_SEQ", q.param.getAsString("TAR_SEQ"), "COP_KND", q.param.getAsString("COP_KND"),
					"MAN_SEQ", q.param.getAsString("MAN_SEQ"), "SUB_SEQ", q.param.getAsString("SUB_SEQ"));
			// A report counts as a repeat when it matches an earlier one with CNT taken out of
			// both, so the same target, kind, MAN_SEQ and SUB_SEQ from the same member is refused
			// whatever its text.
			for (SkyDataMap o : b.cops) {
				SkyDataMap k = new SkyDataMap(o);
				k.remove("CNT");
				if (k.equals(c)) return ReplacementServer.reply(-1, null);
			}
			c.put("CNT", q.param.getAsString("CNT"));
			b.cops.add(c);
			return ReplacementServer.reply(1, null);
		});
		s.on("maniam/addFace", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			String k = p.getAsString("BRD_SEQ") + ":" + me(q);
			// Toggles the like: a first call adds the key and raises FAC_NUM, a second removes it
			// and lowers it, and full gets code 1 or 2 to tell the caller which happened.
			boolean added = b.faces.add(k);
			if (!added) b.faces.remove(k);
			p.put("FAC_NUM", String.valueOf(p.getAsInt("FAC_NUM") + (added ? 1 : -1)));
			return b.full(st, p, me(q), added ? 1 : 2);
		});
		s.on("maniam/addSuv", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null || !p.isEqual("SUV_YN", "Y")) return gone();
			if (p.isEqual("SUV_END_YN", "Y")) return ReplacementServer.reply(-1, "종료된 투표입니다.");
			if (blockedByWriter(st, p, me(q))) return ReplacementServer.reply(-1, "이 글의 투표에는 참여할 수 없습니다.");
			String k = p.getAsString("BRD_SEQ") + ":" + me(q);
			// Votes this member already gave on this post; with SUV_DUP_YN not Y a second vote is
			// refused, with Y each call adds one.
			int mine = b.votes.containsKey(k) ? b.votes.get(k) : 0;
			if (mine > 0 && !p.isEqual("SUV_DUP_YN", "Y")) return ReplacementServer.reply(-1, "이미 투표하셨습니다.");
			SkyDataList l = b.exms.containsKey(p.getAsString("BRD_SEQ")) ? b.exms.get(p.getAsString("BRD_SEQ")) : new SkyDataList();
			for (SkyDataMap e : l) {
				if (!e.isEqual("SUV_EXM_SEQ", q.param.getAsString("SUV_EXM_SEQ"))) continue;
				e.put("EXM_NUM", String.valueOf(e.getAsInt("EXM_NUM") + 1));
				b.votes.put(k, mine + 1);
				// SUV_JON_NUM counts voters, not votes: it rises only on a member's first vote.
				if (mine == 0) p.put("SUV_JON_NUM", String.valueOf(p.getAsInt("SUV_JON_NUM") + 1));
				return b.full(st, p, me(q), 1);
			}
			// Reached when the post has no choice with the given SUV_EXM_SEQ, including when exms
			// has no list for it.
			return gone();
		});
		s.on("maniam/endSuv", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			if (!p.isEqual("USR_SEQ", me(q))) return noRight();
			// Once set, addSuv refuses every further vote on this post.
			p.put("SUV_END_YN", "Y");
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("brd", new SkyDataMap(p));
			return r;
		});
		s.on("maniam/getBoardImgList", q -> {
			SkyDataMap p = b.post(q.param.getAsString("BRD_SEQ"));
			if (p == null) return gone();
			SkyDataList imgs = new SkyDataList();
			// Only media of kind IMG are listed, each reduced to its MDA_SEQ and MNA_CD.
			for (SkyDataMap m : b.mdas(p)) if (m.isEqual("MDA_KND_CD", "IMG")) imgs.add(Store.map("MDA_SEQ", m.getAsString("MDA_SEQ"), "MNA_CD", m.getAsString("MNA_CD")));
			SkyDataMap r = ReplacementServer.reply(1, null);
			r.put("imgs", imgs);
			return r;
		});
	}

	/** The post's writer has blocked me: no reply from me, and I take no part in its vote. */
	private static boolean blockedByWriter(Store st, SkyDataMap p, String me) {
		return "B".equals(Friends.code(st, p.getAsString("USR_SEQ"), me));
	}

	private static String me(Req q) {
		// The caller is whoever the request's USR_SEQ parameter names; every ownership check rests
		// on it.
		return q.param.getAsString("USR_SEQ");
	}

	private static SkyDataMap gone() {
		return ReplacementServer.reply(-1, "삭제되었거나 없는 게시글입니다.");
	}

	private static SkyDataMap noRight() {
		return ReplacementServer.reply(-1, "권한이 없습니다.");
	}

	private static String now(String f) {
		// Formats with the default locale and time zone.
		return new SimpleDateFormat(f).format(new Date());
	}

	public synchronized SkyDataMap post(String seq) {
		for (SkyDataMap p : posts) if (p.isEqual("BRD_SEQ", seq)) return p;
		return null;
	}

	/**
	 * Creates and stores an empty list on first use, so callers can add to the returned list
	 * directly.
	 */
	SkyDataList sats(SkyDataMap p) {
		if (!sats.containsKey(p.getAsString("BRD_SEQ"))) sats.put(p.getAsString("BRD_SEQ"), new SkyDataList());
		return sats.get(p.getAsString("BRD_SEQ"));
	}

	SkyDataList mdas(SkyDataMap p) {
		if (!mdas.containsKey(p.getAsString("BRD_SEQ"))) mdas.put(p.getAsString("BRD_SEQ"), new SkyDataList());
		return mdas.get(p.getAsString("BRD_SEQ"));
	}

	/** A new post of member m. */
	public synchronized SkyDataMap addPost(Store st, SkyDataMap m, String knd, String cnt) {
		// The sequence must parse as an int, since STD_REG_DTM pads it to eight digits: seq "42"
		// gives the timestamp followed by 00000042.
		String seq = st.nextSeq();
		SkyDataMap p = Store.map("BRD_SEQ", seq, "BRD_KND_CD", knd, "USR_SEQ", m.getAsString("USR_SEQ"), "NICK", m.getAsString("NICK"),
				"SEX", m.getAsString("SEX"), "MNA_CD", m.getAsString("MNA_CD"), "CNT", cnt, "REG_DTM_ST", now("yyyy.MM.dd HH:mm"),
				"STD_REG_DTM", now("yyyyMMddHHmmss") + String.format("%08d", Integer.parseInt(seq)), "SAT_NUM", "0", "FAC_NUM", "0", "RED_NUM", "0",
				"MDA_IMG_NUM", "0", "SUV_YN", "N", "GEO_YN", "N");
		posts.add(p);
		return p;
	}

	public void addImage(Store st, SkyDataMap p, byte[] img) {
		String seq = st.nextSeq();
		// The same bytes are served at both the picture and the thumbnail path.
		st.images.put("/img/brd/" + seq, img);
		st.images.put("/img/brdthumb/" + seq, img);
		mdas(p).add(Store.map("MDA_SEQ", seq, "MDA_KND_CD", "IMG", "MNA_CD", p.getAsString("MNA_CD")));
		p.put("MDA_IMG_NUM", String.valueOf(p.getAsInt("MDA_IMG_NUM") + 1));
		// MDA_IMG_SEQ is filled only when checkSt does not find it, so it keeps the first image
		// added.
		if (!p.checkSt("MDA_IMG_SEQ")) p.put("MDA_IMG_SEQ", seq);
	}

	/** Newest first: by kind (BRD_KND_CD, or BRD_KND_IN "'A','B'"), writer TAR_SEQ, TOKEN in the text, older than START_SEQ. */
	private SkyDataMap list(SkyDataMap q) {
		// Kinds are matched as quoted codes: BRD_KND_CD A gives "'A'", and the quotes stop A from
		// matching inside a code such as AB.
		String in = q.checkSt("BRD_KND_IN") ? q.getAsString("BRD_KND_IN") : "'" + q.getAsString("BRD_KND_CD") + "'";
		SkyDataList l = new SkyDataList();
		// Stops once rowNum posts are collected, so one page never holds more than rowNum entries.
		for (int i = posts.size() - 1; i >= 0 && l.size() < rowNum; i--) {
			SkyDataMap p = posts.get(i);
			// A TAR_SEQ replaces the kind filter: all kinds of that writer's posts are listed.
			if (q.checkSt("TAR_SEQ")) {
				if (!p.isEqual("USR_SEQ", q.getAsString("TAR_SEQ"))) continue;
			} else if (!in.contains("'" + p.getAsString("BRD_KND_CD") + "'")) continue;
			if (q.checkSt("TOKEN") && !p.getAsString("CNT").contains(q.getAsString("TOKEN"))) continue;
			// START_SEQ pages backwards: only posts whose BRD_SEQ is lower than it are kept, e.g.
			// START_SEQ 50 skips 50 and above.
			if (q.checkSt("START_SEQ") && p.getAsInt("BRD_SEQ") >= q.getAsInt("START_SEQ")) continue;
			l.add(new SkyDataMap(p));
		}
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("list", l);
		r.put("ROW_NUM", String.valueOf(rowNum));
		return r;
	}

	/** The post as BoardView reads it: brd, sats, mdas, the vote (exmlst, suvsts) and the writer as me sees them (tar). */
	private SkyDataMap full(Store st, SkyDataMap p, String me, int code) {
		String k = p.getAsString("BRD_SEQ") + ":" + me;
		SkyDataMap r = ReplacementServer.reply(code, null);
		SkyDataMap brd = new SkyDataMap(p);
		// MY_FAC is added to the copy only, so the stored post holds no per-member flag.
		brd.put("MY_FAC", faces.contains(k) ? "Y" : "N");
		r.put("brd", brd);
		r.put("sats", sats(p));
		r.put("mdas", mdas(p));
		// exmlst and suvsts are sent only for vote posts; ME_TAR_YN is N when the writer has
		// blocked this member.
		if (p.isEqual("SUV_YN", "Y")) {
			r.put("exmlst", exms.containsKey(p.getAsString("BRD_SEQ")) ? exms.get(p.getAsString("BRD_SEQ")) : new SkyDataList());
			r.put("suvsts", Store.map("ME_TAR_YN", blockedByWriter(st, p, me) ? "N" : "Y", "SUV_DUP_YN", p.getAsString("SUV_DUP_YN"),
					"ME_NUM", String.valueOf(votes.containsKey(k) ? votes.get(k) : 0)));
		}
		r.put("tar", Friends.tar(st, me, st.member(p.getAsString("USR_SEQ"))));
		return r;
	}
}
