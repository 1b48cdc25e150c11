package replacement.server;

import com.sky.and.data.SkyDataMap;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in web service: friends and blocks ("maniam/doFriend", unFriend, doBlock,
 * unBlock). One member's mark on another is "O" (friend) or "B" (blocked); a friend mark answered by
 * the other's friend mark reads "T" (both friends). Friends made and blocks set in a 1:1 chat (Nmc)
 * are these marks too.
 */
public final class Friends {
	private Friends() {}

	/** "USR_SEQ>TAR_SEQ" -> O|B, per server. */
	private static final Map<Store, Map<String, String>> marks = new WeakHashMap<Store, Map<String, String>>();

	static void register(ReplacementServer s) {
		final Store st = s.store();
		synchronized (marks) { marks.put(st, new HashMap<String, String>()); }
		s.on("maniam/doFriend", q -> {
			String me = q.param.getAsString("USR_SEQ"), tar = q.param.getAsString("TAR_SEQ");
			if (st.member(me) == null || st.member(tar) == null || me.equals(tar) || "B".equals(mark(st, tar, me)))
				return ReplacementServer.reply(-1, null);
			return set(st, me, tar, "O");
		});
		s.on("maniam/unFriend", q -> unset(st, q.param, "O"));
		s.on("maniam/doBlock", q -> {
			String me = q.param.getAsString("USR_SEQ"), tar = q.param.getAsString("TAR_SEQ");
			if (st.member(me) == null || st.member(tar) == null || me.equals(tar))
				return ReplacementServer.reply(-1, "이 회원은 차단할 수 없습니다.");
			return set(st, me, tar, "B");
		});
		s.on("maniam/unBlock", q -> unset(st, q.param, "B"));
	}

	/** The mark me holds on tar as the app reads it: O, T (both friends), B, or "". */
	public static String code(Store st, String me, String tar) {
		String m = mark(st, me, tar);
		if ("O".equals(m) && "O".equals(mark(st, tar, me))) return "T";
		return m == null ? "" : m;
	}

	/** The target's record as a profile seen by me: MY_FRD_CD and YOU_FRD_CD added. */
	public static SkyDataMap tar(Store st, String me, SkyDataMap target) {
		SkyDataMap t = st.myinfo(target);
		t.put("MY_FRD_CD", code(st, me, target.getAsString("USR_SEQ")));
		t.put("YOU_FRD_CD", code(st, target.getAsString("USR_SEQ"), me));
		return t;
	}

	/** Sets me's mark on tar (O or B), as doFriend/doBlock do; for 1:1 chats and members a test adds to the Store. */
	public static void setMark(Store st, String me, String tar, String m) {
		synchronized (st) { map(st).put(me + ">" + tar, m); }
	}

	/** Drops every mark made by or on usr (the member left). */
	static void forget(Store st, String usr) {
		synchronized (st) {
			map(st).keySet().removeIf(k -> k.startsWith(usr + ">") || k.endsWith(">" + usr));
		}
	}

	private static SkyDataMap set(Store st, String me, String tar, String m) {
		synchronized (st) { map(st).put(me + ">" + tar, m); }
		return answer(st, me, tar);
	}

	private static SkyDataMap unset(Store st, SkyDataMap p, String m) {
		String me = p.getAsString("USR_SEQ"), tar = p.getAsString("TAR_SEQ");
		if (st.member(me) == null || st.member(tar) == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
		synchronized (st) { map(st).remove(me + ">" + tar, m); }
		return answer(st, me, tar);
	}

	private static SkyDataMap answer(Store st, String me, String tar) {
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("tar", tar(st, me, st.member(tar)));
		return r;
	}

	private static String mark(Store st, String me, String tar) {
		synchronized (st) { return map(st).get(me + ">" + tar); }
	}

	private static Map<String, String> map(Store st) {
		synchronized (marks) { return marks.get(st); }
	}
}
