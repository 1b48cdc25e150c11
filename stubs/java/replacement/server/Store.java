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

/**
 * Part of the stand-in web service: the in-memory state (members, devices, logs) and the data the
 * server holds (menus, board kinds, codes, app version, popup notice, ad flag, pages, images).
 * Server threads use it while holding its lock; tests may change the public fields before calls.
 */
public class Store {
	/** Members keyed by USR_SEQ; the map is the member's own record (myinfo sends a copy). */
	public final Map<String, SkyDataMap> members = new LinkedHashMap<String, SkyDataMap>();
	/** DEV_ID -> USR_SEQ. */
	public final Map<String, String> devices = new HashMap<String, String>();
	/** Every call received: KEY ("module/id") and PARAM. */
	public final List<SkyDataMap> calls = new ArrayList<SkyDataMap>();
	/** Page HTML keyed by path, e.g. "/etcs/mob_agree.sky". */
	public final Map<String, String> pages = new HashMap<String, String>();
	/** Image bytes keyed by path (or path?query), served by GET. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Hearts, points and purchases (see Cas). */
	public final Cas.State cas = new Cas.State();

	public int appVer = 1;
	public String adYn = "N";
	public int minAge = 10;
	public String putYn = "Y";
	public String chkDat = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	/** When set, start-up calls answer -20000 with this HTTP_URL. */
	public String httpUrl = null;
	public final SkyDataMap popnoti = map("NOTI_YN", "N", "NOTI_HOR", "24", "NOTI_MNU", "", "NOTI_CLS", "",
			"NOTI_TIT", "Notice", "NOTI_CONT", "Welcome.");
	/** Code table version (NUM_ETC); codes are sent only to apps holding an older one. */
	public int comVer = 1;
	public final SkyDataList coms = new SkyDataList();
	/** Main menu rows: CNT (title), CHA_ETC (class), SEP_CHA "finish_yn,K=V|K2=V2"; {HOST} = this server. */
	public final SkyDataList menus = new SkyDataList();
	public final SkyDataList brdKnds = new SkyDataList();
	/** Phone chat entries {PHO_LST_SEQ, TIT, NICK} (see PhoneChat). */
	public final SkyDataList phoChts = new SkyDataList();
	public final Board board = new Board();

	private int seq = 0;

	public Store() {
		String p = "com.sky.and.mania.acts.";
		menu("Home", p + "etcs.WebTab", "true,WEBS=Notice@{HOST}/etcs/web_notice.sky!Guide@{HOST}/etcs/web_guide.sky");
		menu("Board", p + "board.BoardNew", "true,BRDS=All@NOR@FREE&QNA!Free talk@NOR@FREE!Questions@TIT@QNA");
		menu("Open chat", p + "chat.Chat", "true,MODR=ALL_TIT&NEW_TIT&MINE_BAND|BS_YN=N|GEO_YN=Y");
		menu("1:1 chat", p + "nmc.Nmc", "true,PST_YN=Y|GEO_YN=Y|LIST=NOR");
		menu("Members", p + "talk.SearchMember", "true");
		menu("Free points", p + "cas.Point", "true,GET_BY=NN&AN|AD_NO=N");
		menu("Hearts", p + "cas.CasAll", "true");
		menu("대화", p + "talk.Talk", "true");
		menu("Phone chat", p + "etcs.PhoneChat", "true,LIST=IMG|NUMS=0212345678_0298765432");
		menu("Videos", p + "etcs.MoveTab", "true,MOVS=Videos@UC_x5XG1OV2P6uZZ5FSM9Ttw");
		menu("Settings", p + "setting.Setting", "true,PAY_YN=Y|PAY_TARGET=_cht_nmc_nmcdlg_usrimg_brd_sat|PAY_PNT=N|PAY_PNT_AMT=100|USR_IMG=Y");

		brdKnds.add(map("BRD_KND_CD", "FREE", "BRD_KND_ST", "Free talk", "WRI_YN", "Y", "VIW_YN", "Y"));
		brdKnds.add(map("BRD_KND_CD", "QNA", "BRD_KND_ST", "Questions", "WRI_YN", "Y", "VIW_YN", "Y"));
		brdKnds.add(map("BRD_KND_CD", "CHTB", "BRD_KND_ST", "Chat notice", "WRI_YN", "N", "VIW_YN", "Y"));

		String[][] codes = { {"LOC", "01", "Seoul"}, {"LOC", "02", "Busan"}, {"LOC", "03", "Other"},
				{"MMC_PUR", "01", "Friends"}, {"MMC_PUR", "02", "Talk"}, {"EMO", "001", "Smile"}, {"EMO", "002", "Heart"} };
		for (int i = 0; i < codes.length; i++)
			coms.add(map("COM_CD", codes[i][0], "CD", codes[i][1], "CNT", codes[i][2], "ORD", String.valueOf(i + 1), "NUM_ETC", String.valueOf(comVer)));
		images.put("/img/emo/001", png(0xFFFFC107));
		images.put("/img/emo/002", png(0xFFE91E63));

		page("/etcs/mob_agree.sky", "Terms of use", "Members agree to use this service kindly.");
		page("/etcs/mob_private.sky", "Privacy policy", "Only the data the service needs is kept.");
		page("/etcs/mob_phone_chat.sky", "Phone chat", "Call a counsellor from the list.");
		page("/etcs/shareweb.sky", "Shared page", "Shared from the app.");
		page("/etcs/web_notice.sky", "Notice", "No new notices.");
		page("/etcs/web_guide.sky", "Guide", "Open the menu to choose a screen.");
	}

	/** A small solid PNG in the given ARGB colour: the picture the server holds for a stand-in image. */
	public static byte[] png(int argb) {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 24; y++) for (int x = 0; x < 24; x++) img.setRGB(x, y, argb);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public static SkyDataMap map(String... kv) {
		SkyDataMap m = new SkyDataMap();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	public synchronized void menu(String title, String cls, String sepCha) {
		menus.add(map("CNT", title, "CHA_ETC", cls, "SEP_CHA", sepCha));
	}

	public synchronized void page(String path, String title, String text) {
		pages.put(path, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>");
	}

	public synchronized String nextSeq() { return String.valueOf(++seq); }

	/** Adds a member bound to devId (may be null) and returns its record. */
	public synchronized SkyDataMap addMember(String devId, String nick, String sex, int age) {
		String usr = nextSeq();
		SkyDataMap m = map("USR_SEQ", usr, "MNA_CD", "", "NICK", nick, "SEX", sex, "AGE", String.valueOf(age),
				"USR_STS_ST", "", "EML", "", "USR_FLG", "NOR", "SND_VOL", "80", "PUT_ID", "", "BAD_YN", "N", "AD_YN", "Y", "PNT", "0", "PAY_YN", "N");
		members.put(usr, m);
		if (devId != null) devices.put(devId, usr);
		return m;
	}

	public synchronized SkyDataMap member(String usrSeq) { return usrSeq == null ? null : members.get(usrSeq); }

	public synchronized SkyDataMap memberByDevice(String devId) { return devId == null ? null : member(devices.get(devId)); }

	/** A copy of the member's record as sent to the app. */
	public synchronized SkyDataMap myinfo(SkyDataMap m) {
		SkyDataMap r = new SkyDataMap();
		r.putAll(m);
		return r;
	}

	/** Menu rows with {HOST} set to base. */
	public synchronized SkyDataList menusFor(String base) {
		SkyDataList l = new SkyDataList();
		for (SkyDataMap m : menus) {
			SkyDataMap c = new SkyDataMap();
			c.putAll(m);
			c.put("SEP_CHA", m.getAsString("SEP_CHA").replace("{HOST}", base));
			l.add(c);
		}
		return l;
	}

	synchronized void log(String key, SkyDataMap param) {
		SkyDataMap c = new SkyDataMap();
		c.put("KEY", key);
		c.put("PARAM", param);
		calls.add(c);
	}
}
