package replacement.server;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sky.and.data.SkyDataMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in web service: pushes. A member's push goes through GCM to the PUT_ID the
 * member's app registered (maniam/setPutId): the message's fields, with PUT_KND naming its kind.
 * The GCM stand-in reaches only an app running in this same process (the start command, the
 * tests); the server run alone sends none.
 */
final class Push {
	private Push() {}

	/** Sends message data of kind knd to member usr, if that member's app registered for pushes. */
	static void send(Store st, String usr, String knd, SkyDataMap data) {
		SkyDataMap m = st.member(usr);
		if (m == null || !m.checkSt("PUT_ID")) return;
		Map<String, String> msg = new HashMap<String, String>();
		for (String k : data.keySet()) msg.put(k, data.getAsString(k));
		msg.put("PUT_KND", knd);
		GoogleCloudMessaging.deliver(m.getAsString("PUT_ID"), msg);
	}

	/**
	 * What member me did in 1:1 chat n, to the other member: the chat as they see it, me as USR_SEQ
	 * and TLK_NM, ASK_FLG for an event (NMC_ASK) and cnt, if given, as its notice.
	 */
	static void nmc(Store st, Nmc.State s, SkyDataMap n, String me, String knd, String askFlg, String cnt) {
		String tar = Nmc.other(n, me);
		SkyDataMap p = Nmc.view(st, s, n, tar);
		p.put("USR_SEQ", me);
		p.put("TLK_NM", st.member(me).getAsString("NICK"));
		if (askFlg != null) p.put("ASK_FLG", askFlg);
		if (cnt != null) p.put("CNT", cnt);
		send(st, tar, knd, p);
	}

	/** An open-chat message m (or one deleted, CHT_DEL) by member usr, to the room's other members. */
	static void cht(Store st, Chat c, String usr, String knd, SkyDataMap m) {
		SkyDataMap room = c.rooms.get(m.getAsString("CHT_SEQ"));
		if (room == null) return;
		SkyDataMap p = new SkyDataMap(m);
		p.put("TIT", room.getAsString("TIT"));
		p.put("COM", room.getAsString("COM"));
		for (String to : c.joins.get(room.getAsString("CHT_SEQ"))) if (!to.equals(usr)) send(st, to, knd, p);
	}

	/** A message or notice cnt that member me made in talk seq, to the talk's other members usrs: me's nick as TLK_NM. */
	static void tlk(Store st, String seq, List<String> usrs, String me, String cnt) {
		SkyDataMap p = Store.map("TLK_SEQ", seq, "TLK_NM", st.member(me).getAsString("NICK"), "CNT", cnt);
		for (String to : usrs) if (!to.equals(me)) send(st, to, "TLK", p);
	}

	/** A reply sat on post p, to the post's writer unless they wrote it. */
	static void brdSat(Store st, SkyDataMap p, SkyDataMap sat) {
		if (p.isEqual("USR_SEQ", sat.getAsString("USR_SEQ"))) return;
		send(st, p.getAsString("USR_SEQ"), "BRD_SAT", Store.map("BRD_SEQ", p.getAsString("BRD_SEQ"),
				"NICK", sat.getAsString("NICK"), "CNT", sat.getAsString("CNT")));
	}
}
