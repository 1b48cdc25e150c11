package replacement.server;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import replacement.server.ReplacementServer.Req;

/**
 * Part of the stand-in web service: hearts, points and purchases ("cas/..." and
 * maniam/getUserForPst). A member's record holds PNT (points), BUY_PST (bought hearts), SAV_PST
 * (hearts received, which may be withdrawn), PAY_YN, SUB_YN, PAY_TIL_ST; missing counts are 0.
 * Logs, orders, withdrawal requests and account details are kept per member here. Encrypted
 * requests (TOKEN + DATA) are read with PayGate.decrypt.
 */
public final class Cas {
	static final int ROW_NUM = 20;
	static final int MIN_OUT = 1000;

	/** State of one server (Store.cas); tests may add to it. */
	public static final class State {
		/** In-app items: ITM_ID, PRC, CNT and PST (hearts) or DAYS (premium days). */
		public final SkyDataList items = new SkyDataList();
		/** Point-shop products; the server holds the icon and page of each one here at its start (paths). */
		public final SkyDataList products = new SkyDataList();
		/** Per member: "PST", "IAB", "PNT", "OUT" logs (newest last), "ORD" orders. */
		final Map<String, SkyDataList> lists = new HashMap<String, SkyDataList>();
		final Map<String, SkyDataMap> accinfo = new HashMap<String, SkyDataMap>();
		final Set<String> orders = new HashSet<String>();
		int seq = 0;

		State() {
			items.add(Store.map("ITM_ID", "pay_30days", "PRC", "3300", "CNT", "프리미엄 30일", "DAYS", "30"));
			items.add(Store.map("ITM_ID", "pay_month_sub", "PRC", "2900", "CNT", "프리미엄 월 구독", "DAYS", "31"));
			items.add(Store.map("ITM_ID", "pst_100", "PRC", "1100", "CNT", "하트 100개", "PST", "100"));
			products.add(Store.map("PRD_SEQ", "1", "PRD_NM", "커피 쿠폰", "PNT", "1000", "ADDR_YN", "N", "ADD_PER", "0",
					"ICO_URL", "/point/prd/1.png", "CNT_URL", "/point/prd/1.html"));
			products.add(Store.map("PRD_SEQ", "2", "PRD_NM", "선물 상자", "PNT", "50000", "ADDR_YN", "Y", "ADD_PER", "10",
					"ICO_URL", "/point/prd/2.png", "CNT_URL", "/point/prd/2.html"));
		}

		/** Adds a log row (what: PST, IAB, PNT) for member m; sign P = in, else out. */
		public synchronized void log(SkyDataMap m, String what, String sign, int amt, String byWhat) {
			list(m.getAsString("USR_SEQ"), what).add(Store.map("LOG_SEQ", String.valueOf(++seq), "CNT", byWhat, "SIGN", sign,
					"AMT", String.valueOf(amt), "BY_WHAT", "P".equals(sign) ? "+" : "-", "REG_DTM_ST", now()));
		}

		public SkyDataList list(String usr, String what) {
			String k = usr + "/" + what;
			if (!lists.containsKey(k)) lists.put(k, new SkyDataList());
			return lists.get(k);
		}
	}

	private Cas() {}

	/**
	 * The pay screen's page (InAppPay opens /iabs/<ManiaCode>/index.html for premium, pst.html for
	 * hearts): the items on offer, split and named as IABDialog lists them; its own Buy button picks
	 * one. Null for any other path.
	 */
	static String page(State cs, String path) {
		boolean pst = path.endsWith("/pst.html");
		if (!path.startsWith("/iabs/") || !pst && !path.endsWith("/index.html")) return null;
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		sb.append(pst ? "<h3>하트 구입</h3><p>하트는 마음에 드는 회원에게 선물할 수 있습니다.</p><ul>"
				: "<h3>유료회원 안내</h3><p>유료회원은 오픈채팅, 1:1 대화, 게시판 글쓰기와 댓글, 회원 앨범을 마음껏 이용할 수 있습니다.</p><ul>");
		for (SkyDataMap itm : cs.items) {
			if (itm.checkSt("PNT") || itm.checkSt("PST") != pst) continue;
			sb.append("<li>").append(itm.getAsString("CNT")).append(" : ").append(String.format(java.util.Locale.KOREA, "%,d원", itm.getAsInt("PRC"))).append("</li>");
		}
		return sb.append("</ul><p>아래 버튼을 눌러 구입할 상품을 고르세요.</p></body></html>").toString();
	}

	static void register(ReplacementServer s) {
		final Store st = s.store();
		final State cs = st.cas;
		// Placeholder pictures, one solid colour each, for the free-points rows and each product's
		// icon, and each product's page: the product, its points, what the order needs.
		int[] colours = { 0xFF3F51B5, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0, 0xFF00BCD4, 0xFFF44336, 0xFF795548, 0xFF607D8B };
		String[] codes = { "AN", "NN", "KN", "KM", "PN" };
		for (int i = 0; i < codes.length; i++) st.images.put("/point/charge/charge" + codes[i] + ".png", Store.png(colours[i]));
		for (int i = 0; i < cs.products.size(); i++) {
			SkyDataMap prd = cs.products.get(i);
			st.images.put(prd.getAsString("ICO_URL"), Store.png(colours[(codes.length + i) % colours.length]));
			st.page(prd.getAsString("CNT_URL"), prd.getAsString("PRD_NM"), String.format(java.util.Locale.KOREA, "%,d 포인트. ", prd.getAsInt("PNT"))
					+ "주문에는 이름, 생년월일, 휴대폰 번호" + (prd.isEqual("ADDR_YN", "Y") ? "와 받을 주소가" : "가") + " 필요합니다.");
		}
		s.on("cas/getMyPoint", q -> {
			SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			SkyDataMap r = ok(cs, m);
			if (q.param.isEqual("ITM_YN", "Y")) r.put("itmlist", cs.items);
			if (q.param.isEqual("PRD_YN", "Y")) r.put("prdlist", products(cs, q.base()));
			return r;
		});
		s.on("cas/getPSTLogList", q -> page(st, cs, q, "PST", "LOG_SEQ"));
		s.on("cas/getIABLogList", q -> page(st, cs, q, "IAB", "LOG_SEQ"));
		s.on("cas/getPointLogList", q -> page(st, cs, q, "PNT", "LOG_SEQ"));
		s.on("cas/getPstOutLog", q -> page(st, cs, q, "OUT", "PST_OUT_SEQ"));
		s.on("cas/buyByGoogleIAB", q -> {
			SkyDataMap p = PayGate.decrypt(q.param.getAsString("DATA"), q.param.getAsString("TOKEN"));
			SkyDataMap m = p == null ? null : st.member(p.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			SkyDataMap itm = find(cs.items, "ITM_ID", p.getAsString("ITM_ID"));
			if (itm == null) return ReplacementServer.reply(-2, "없는 상품입니다.");
			// a paid item needs the store's order id, granted once per order
			if (itm.getAsInt("PRC") > 0 && (!p.checkSt("ORD_ID") || !cs.orders.add(p.getAsString("ORD_ID")))) return ok(cs, m);
			if (itm.checkSt("PST")) {
				add(m, "BUY_PST", itm.getAsInt("PST"));
				cs.log(m, "PST", "P", itm.getAsInt("PST"), itm.getAsString("CNT"));
			} else {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, itm.getAsInt("DAYS"));
				m.put("PAY_YN", "Y");
				m.put("PAY_TIL_ST", new SimpleDateFormat("yyyy.MM.dd").format(c.getTime()));
				if (p.isEqual("SUB_YN", "Y")) m.put("SUB_YN", "Y");
			}
			cs.log(m, "IAB", "P", itm.getAsInt("PRC"), itm.getAsString("CNT"));
			return ok(cs, m);
		});
		s.on("cas/unSetSub", q -> {
			SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
			if (m != null) m.put("SUB_YN", "N");
			return ReplacementServer.reply(1, null);
		});
		s.on("cas/buyProduct", q -> {
			SkyDataMap p = PayGate.decrypt(q.param.getAsString("DATA"), q.param.getAsString("TOKEN"));
			SkyDataMap m = p == null ? null : st.member(p.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			SkyDataMap prd = find(cs.products, "PRD_SEQ", p.getAsString("PRD_SEQ"));
			if (prd == null) return ReplacementServer.reply(-2, "없는 상품입니다.");
			int price = prd.getAsInt("PNT");
			if (price > num(m, "PNT")) return ReplacementServer.reply(-3, "포인트가 부족합니다.");
			add(m, "PNT", -price);
			SkyDataMap ord = Store.map("PRD_SEQ", prd.getAsString("PRD_SEQ"), "PNT", String.valueOf(price), "FLG_CD", "000");
			for (String k : new String[] { "NM", "BIR_DAY", "ADDR", "PHO_NO", "USR_COM" }) ord.put(k, p.getAsString(k));
			cs.list(m.getAsString("USR_SEQ"), "ORD").add(ord);
			cs.log(m, "PNT", "M", price, prd.getAsString("PRD_NM"));
			return ok(cs, m);
		});
		s.on("cas/givePst", q -> {
			SkyDataMap p = PayGate.decrypt(q.param.getAsString("DATA"), q.param.getAsString("TOKEN"));
			SkyDataMap m = p == null ? null : st.member(p.getAsString("USR_SEQ"));
			SkyDataMap tar = p == null ? null : st.member(p.getAsString("TAR_SEQ"));
			if (m == null || tar == null || tar == m) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			int amt = p.getAsInt("AMT");
			if (amt <= 0) return ReplacementServer.reply(-2, "숫자를 입력하세요.");
			if (amt > num(m, "BUY_PST")) return ReplacementServer.reply(-3, "보유한 하트가 부족합니다.");
			add(m, "BUY_PST", -amt);
			add(tar, "SAV_PST", amt);
			cs.log(m, "PST", "M", amt, tar.getAsString("NICK") + "님에게 선물");
			cs.log(tar, "PST", "P", amt, m.getAsString("NICK") + "님이 선물");
			return ok(cs, m);
		});
		s.on("maniam/getUserForPst", q -> {
			SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			SkyDataMap r = ok(cs, m);
			SkyDataMap tar = st.member(q.param.getAsString("TAR_SEQ"));
			if (tar != null) {
				r.put("tar", Store.map("USR_SEQ", tar.getAsString("USR_SEQ"), "TLK_NM", tar.getAsString("NICK"), "SEX", tar.getAsString("SEX"),
						"AGE", tar.getAsString("AGE"), "TLK_STS", tar.getAsString("USR_STS_ST"), "LOC_CD", tar.getAsString("LOC_CD"),
						"PUR_CD", tar.getAsString("PUR_CD")));
			}
			return r;
		});
		s.on("cas/askOutPst", q -> {
			SkyDataMap p = PayGate.decrypt(q.param.getAsString("DATA"), q.param.getAsString("TOKEN"));
			SkyDataMap m = p == null ? null : st.member(p.getAsString("USR_SEQ"));
			if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
			int amt = p.getAsInt("AMT");
			if (amt > num(m, "SAV_PST")) return ReplacementServer.reply(-2, "선물받은 하트가 인출 갯수 보다 작습니다.");
			if (amt < MIN_OUT) return ReplacementServer.reply(-3, "최소 1000개 이상의 하트만 인출할수 있습니다.");
			SkyDataMap acc = cs.accinfo.get(m.getAsString("USR_SEQ"));
			if (acc == null || !acc.checkSt("ID_PIC_SEQ")) return ReplacementServer.reply(-4, "인출 정보를 먼저 저장하세요.");
			add(m, "SAV_PST", -amt);
			int cash = Math.max(0, (int) ((amt * 35f) * 0.967f - 500f));
			cs.list(m.getAsString("USR_SEQ"), "OUT").add(Store.map("PST_OUT_SEQ", String.valueOf(++cs.seq), "AMT", String.valueOf(amt),
					"CASH", String.valueOf(cash), "ASK_DTM_ST", now(), "FLG_ST", "신청"));
			cs.log(m, "PST", "M", amt, "하트 인출");
			return ok(cs, m);
		});
		s.on("cas/getAccInfo", q -> {
			SkyDataMap r = ReplacementServer.reply(1, null);
			SkyDataMap acc = cs.accinfo.get(q.param.getAsString("USR_SEQ"));
			r.put("accinfo", acc == null ? new SkyDataMap() : acc);
			return r;
		});
		s.on("cas/saveAccInfo", q -> saveAcc(st, cs, q));
		s.on("cas/saveAccInfoFile", q -> saveAcc(st, cs, q));
	}

	/** Saves the account fields; a sent file becomes the ID picture, served at /img/id/<ID_PIC_SEQ>. */
	private static SkyDataMap saveAcc(Store st, State cs, Req q) {
		SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
		if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
		String usr = m.getAsString("USR_SEQ");
		SkyDataMap acc = cs.accinfo.containsKey(usr) ? cs.accinfo.get(usr) : new SkyDataMap();
		if (q.file != null) {
			String pic = String.valueOf(++cs.seq);
			st.images.put("/img/id/" + pic, q.file);
			acc.put("ID_PIC_SEQ", pic);
		}
		if (!acc.checkSt("ID_PIC_SEQ")) return ReplacementServer.reply(-2, "신분증 사진을 지정하세요.");
		for (String k : new String[] { "ACC_NM", "ACC_BNK", "ACC_NO", "PHO_NO" }) acc.put(k, q.param.getAsString(k));
		cs.accinfo.put(usr, acc);
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("accinfo", acc);
		return r;
	}

	/** Newest first, ROW_NUM a page; START_SEQ: rows older than that one. */
	private static SkyDataMap page(Store st, State cs, Req q, String what, String key) {
		SkyDataMap m = st.member(q.param.getAsString("USR_SEQ"));
		if (m == null) return ReplacementServer.reply(-1, "회원 정보가 없습니다.");
		SkyDataList all = cs.list(m.getAsString("USR_SEQ"), what), list = new SkyDataList();
		int start = q.param.checkSt("START_SEQ") ? q.param.getAsInt("START_SEQ") : Integer.MAX_VALUE;
		for (int i = all.size() - 1; i >= 0 && list.size() < ROW_NUM; i--) {
			if (all.get(i).getAsInt(key) < start) list.add(all.get(i));
		}
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("list", list);
		r.put("ROW_NUM", String.valueOf(ROW_NUM));
		return r;
	}

	private static SkyDataMap ok(State cs, SkyDataMap m) {
		SkyDataMap r = ReplacementServer.reply(1, null);
		r.put("pnt", Store.map("PNT", String.valueOf(num(m, "PNT")), "BUY_PST", String.valueOf(num(m, "BUY_PST")),
				"SAV_PST", String.valueOf(num(m, "SAV_PST")), "PAY_YN", m.isEqual("PAY_YN", "Y") ? "Y" : "N",
				"SUB_YN", m.isEqual("SUB_YN", "Y") ? "Y" : "N", "PAY_TIL_ST", m.getAsString("PAY_TIL_ST"),
				"HAS_OUT_LOG", cs.list(m.getAsString("USR_SEQ"), "OUT").size() > 0 ? "Y" : "N"));
		return r;
	}

	/** The products, with an ICO_URL or CNT_URL held as a path made a full URL back to this server. */
	private static SkyDataList products(State cs, String base) {
		SkyDataList l = new SkyDataList();
		for (SkyDataMap p : cs.products) {
			SkyDataMap c = new SkyDataMap(p);
			for (String k : new String[] { "ICO_URL", "CNT_URL" }) if (c.getAsString(k).startsWith("/")) c.put(k, base + c.getAsString(k));
			l.add(c);
		}
		return l;
	}

	private static SkyDataMap find(SkyDataList l, String key, String val) {
		for (SkyDataMap one : l) if (one.isEqual(key, val)) return one;
		return null;
	}

	static int num(SkyDataMap m, String key) { return Math.max(0, m.getAsInt(key)); }

	static void add(SkyDataMap m, String key, int d) { m.put(key, String.valueOf(num(m, key) + d)); }

	private static String now() { return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new java.util.Date()); }
}
