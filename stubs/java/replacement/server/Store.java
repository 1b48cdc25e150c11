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
			"NOTI_TIT", "공지", "NOTI_CONT", "매니아에 오신 것을 환영합니다.");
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
		menu("홈", p + "etcs.WebTab", "true,WEBS=공지사항@{HOST}/etcs/web_notice.sky!이용안내@{HOST}/etcs/web_guide.sky");
		menu("게시판", p + "board.BoardNew", "true,BRDS=전체@NOR@FREE&QNA!자유게시판@NOR@FREE!질문답변@TIT@QNA");
		menu("오픈채팅", p + "chat.Chat", "true,MODR=ALL_TIT&NEW_TIT&MINE_BAND|BS_YN=N|GEO_YN=Y");
		menu("1:1 대화", p + "nmc.Nmc", "true,PST_YN=Y|GEO_YN=Y|LIST=NOR");
		menu("회원 찾기", p + "talk.SearchMember", "true");
		menu("무료 포인트", p + "cas.Point", "true,GET_BY=NN&AN|AD_NO=N");
		menu("하트", p + "cas.CasAll", "true");
		menu("대화", p + "talk.Talk", "true");
		menu("전화 채팅", p + "etcs.PhoneChat", "true,LIST=IMG|NUMS=0212345678_0298765432");
		menu("동영상", p + "etcs.MoveTab", "true,MOVS=동영상@UC_x5XG1OV2P6uZZ5FSM9Ttw");
		menu("설정", p + "setting.Setting", "true,PAY_YN=Y|PAY_TARGET=_cht_nmc_nmcdlg_usrimg_brd_sat|PAY_PNT=N|PAY_PNT_AMT=100|USR_IMG=Y");

		brdKnds.add(map("BRD_KND_CD", "FREE", "BRD_KND_ST", "자유게시판", "WRI_YN", "Y", "VIW_YN", "Y"));
		brdKnds.add(map("BRD_KND_CD", "QNA", "BRD_KND_ST", "질문답변", "WRI_YN", "Y", "VIW_YN", "Y"));
		brdKnds.add(map("BRD_KND_CD", "CHTB", "BRD_KND_ST", "채팅방 공지", "WRI_YN", "N", "VIW_YN", "Y"));

		String[][] codes = { {"LOC", "01", "서울"}, {"LOC", "02", "부산"}, {"LOC", "03", "기타"},
				{"MMC_PUR", "01", "친구"}, {"MMC_PUR", "02", "수다"}, {"EMO", "001", "웃음"}, {"EMO", "002", "하트"} };
		for (int i = 0; i < codes.length; i++)
			coms.add(map("COM_CD", codes[i][0], "CD", codes[i][1], "CNT", codes[i][2], "ORD", String.valueOf(i + 1), "NUM_ETC", String.valueOf(comVer)));
		images.put("/img/emo/001", png(0xFFFFC107));
		images.put("/img/emo/002", png(0xFFE91E63));

		page("/etcs/mob_agree.sky", "이용약관", "회원은 서로 예의를 지키며 서비스를 이용하는 데 동의합니다.");
		page("/etcs/mob_private.sky", "개인정보 처리방침", "서비스에 꼭 필요한 정보만 보관합니다.");
		page("/etcs/mob_phone_chat.sky", "전화 채팅", "목록에서 상대를 골라 전화하세요.");
		page("/etcs/shareweb.sky", "공유 페이지", "매니아 앱에서 공유한 페이지입니다.");
		page("/etcs/web_notice.sky", "공지사항", "새 공지사항이 없습니다.");
		page("/etcs/web_guide.sky", "이용안내", "메뉴를 열어 원하는 화면을 선택하세요.");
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
