/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry). This class is NOT an SDK
 * member: it is the stand-in's in-memory platform, where a run or a test puts the data. */
package com.hangame.hsp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.hangame.hsp.HSPDetailedProfile.HSPGender;
import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPDetailedProfile.HSPPunishmentType;
import com.hangame.hsp.util.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The platform the stand-in answers from: members, games, achievements, rankings, follows and
 * blocks, the device user's SNS accounts, message counts, and who is signed in. Everything lives in
 * memory; nothing is sent anywhere. The SDK classes read and change these objects directly, so a
 * test sees each change (a saved nickname, a new follow, a reset account) right here.
 *
 * Threading: every SDK callback is posted to the main Looper with {@link #post(Runnable)}, never
 * called before the SDK method returns. Under Robolectric run
 * {@code shadowOf(getMainLooper()).idle()} to deliver them.
 */
public final class HSPStandIn {

    /** Failure codes the plug-in's callers test for: an SNS login was cancelled, a phone number is not valid. */
    private static final int CODE_LOGIN_CANCELLED = 16389;
    static final int CODE_WRONG_PHONE_NUMBER = 61444;

    // ---- configuration of the running game ----

    /** The running game's number (HSPCore.getGameNo()). */
    public static int gameNo = 0;
    /** Whether the game is configured for push (HSPCore.getConfiguration().isUsePush()). */
    public static boolean usePush = true;
    /** OAuth client id of the login pages (LncInfoManager.getIdpClientId()). */
    public static String idpClientId = "hsp-standin";
    /**
     * The login pages (LncInfoManager.getLoginUrlMap()): keys toastLoginUrl, emailToastLoginUrl,
     * paycoPwdChangeUrl. The host ".invalid" never resolves: there is no login server here. A login
     * page "redirects" with a URL carrying {@code code=<account id>} (see HSPWebView).
     */
    public static final Map<String, Object> loginUrls = new HashMap<String, Object>();
    /** The SDK's own pages (gameplus, supports.*): action -&gt; URL; HSPCore.initialize registers each as a web page screen. */
    public static final Map<String, String> pageUrls = new LinkedHashMap<String, String>();

    // ---- data ----

    public static final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    public static final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
    public static final List<Achievement> achievements = new ArrayList<Achievement>();
    public static final List<Ranking> rankings = new ArrayList<Ranking>();
    /** The games recommended to the signed-in member, by number. */
    public static final List<Integer> recommendedGameNos = new ArrayList<Integer>();
    /** The SNS account of this device's user, per service: what HSPTwitter/HSPMe2day/HSPFacebook.login link. */
    public static final Map<HSPIDPCode, SnsAccount> snsAccounts = new EnumMap<HSPIDPCode, SnsAccount>(HSPIDPCode.class);
    public static int newMessageCount = 0;
    public static int newNoticeCount = 0;
    /**
     * What the platform sent for the member, one line each: "sms &lt;to&gt; &lt;name&gt;",
     * "email &lt;to&gt;", "certification &lt;phone&gt; &lt;code&gt;", "twitter &lt;text&gt;",
     * "me2day &lt;text&gt;".
     */
    public static final List<String> outbox = new ArrayList<String>();

    // ---- session ----

    /** The member bound to this device (device login, silos auto-login); 0: none yet. */
    public static long deviceMemberNo = 0;
    /** The signed-in member; 0: nobody is signed in. */
    public static long signedInMemberNo = 0;
    /** How the signed-in member logged in: "device" or the OAuth provider ("hangame", "neid"). */
    public static String memberIdType = null;
    /** The session token of the signed-in member (HSPSilosService.getExtraData()). */
    public static String sessionToken = null;
    /** Phone number and code of the last requestCertificationNo, until reportPhoneNo uses them. */
    public static String certificationPhoneNo = null;
    public static int certificationNo = 0;

    static {
        reset();
    }

    private HSPStandIn() {
    }

    /** A member of the platform. Public fields: set whatever a screen should show. */
    public static final class Member {
        public final long memberNo;
        public String nickname;
        public String todayWords;
        /** Null: no profile image (downloads answer no image). */
        public String profileImageUrl;
        /** The image uploaded by reportProfileImage, which downloads then answer. */
        public Bitmap profileImage;
        /** The mapped (Hangame) account id; null for a device-only member. */
        public String hangameId;
        public String phoneNo;
        public boolean useAddressBook = false;
        public boolean onlineExposed = true;
        public Date lastLoginDate;
        /** The game the member played last, and the game being played now (0: offline). */
        public int recentGameNo;
        public int currentGameNo;
        /** The games the member played: game number -&gt; when it was last played (queries answer the most recent first). */
        public final Map<Integer, Date> playedGames = new LinkedHashMap<Integer, Date>();
        public int age;
        public boolean ageExposed = true;
        public HSPGender gender;
        public boolean genderExposed = true;
        /** Game user data shown on the profile, as JSON (null: none). */
        public String gameUserData;
        /** The member's SNS ids (linked accounts), and which of them others may see. */
        public final Map<HSPIDPCode, String> idpIds = new EnumMap<HSPIDPCode, String>(HSPIDPCode.class);
        public final Set<HSPIDPCode> idpExposed = EnumSet.allOf(HSPIDPCode.class);
        public final Map<HSPPunishmentType, Integer> punishmentCount = new EnumMap<HSPPunishmentType, Integer>(HSPPunishmentType.class);
        public final Map<HSPPunishmentType, Date> punishmentEndDate = new EnumMap<HSPPunishmentType, Date>(HSPPunishmentType.class);
        /** Member numbers this member follows / blocks, in the order added. */
        public final Set<Long> follows = new LinkedHashSet<Long>();
        public final Set<Long> blocks = new LinkedHashSet<Long>();

        Member(long memberNo, String nickname) {
            this.memberNo = memberNo;
            this.nickname = nickname;
        }
    }

    public static final class Game {
        public final int gameNo;
        public String name;
        public String redirectionUrl;
        public boolean supported = true;

        Game(int gameNo, String name) {
            this.gameNo = gameNo;
            this.name = name;
        }
    }

    public static final class Achievement {
        public final int gameNo;
        public String title;
        public String detail;
        public int score;
        /** Members who achieved it. */
        public final Set<Long> achievedBy = new LinkedHashSet<Long>();

        Achievement(int gameNo, String title, String detail, int score) {
            this.gameNo = gameNo;
            this.title = title;
            this.detail = detail;
            this.score = score;
        }
    }

    public static final class Ranking {
        public final int gameNo;
        public final int factor;
        public String name;
        public String unit;
        /** memberNo -&gt; score; a higher score ranks higher. */
        public final Map<Long, Long> scores = new LinkedHashMap<Long, Long>();

        Ranking(int gameNo, int factor, String name, String unit) {
            this.gameNo = gameNo;
            this.factor = factor;
            this.name = name;
            this.unit = unit;
        }

        /** 1 + the number of members with a higher score; 0 when the member has no score. */
        public int gradeOf(long memberNo) {
            Long own = scores.get(memberNo);
            if (own == null) return 0;
            int grade = 1;
            for (Long other : scores.values()) {
                if (other > own) grade++;
            }
            return grade;
        }
    }

    public static final class SnsAccount {
        public final String id;
        public String name;
        public String imageUrl;
        public final List<SnsAccount> friends = new ArrayList<SnsAccount>();

        SnsAccount(String id, String name, String imageUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
        }

        public SnsAccount addFriend(String id, String name, String imageUrl) {
            SnsAccount friend = new SnsAccount(id, name, imageUrl);
            friends.add(friend);
            return friend;
        }
    }

    // ---- seeding ----

    public static Member addMember(long memberNo, String nickname) {
        Member member = new Member(memberNo, nickname);
        members.put(memberNo, member);
        return member;
    }

    public static Member member(long memberNo) {
        return members.get(memberNo);
    }

    /** The signed-in member, or null. */
    public static Member signedInMember() {
        return members.get(signedInMemberNo);
    }

    /**
     * Signs the member in, as a finished login does: the member is now online in this game.
     * idType is "device" or the OAuth provider name.
     */
    public static void signIn(long memberNo, String idType) {
        Member member = members.get(memberNo);
        if (member == null) throw new IllegalArgumentException("no member " + memberNo);
        signedInMemberNo = memberNo;
        memberIdType = idType;
        sessionToken = UUID.randomUUID().toString();
        member.lastLoginDate = new Date();
        member.recentGameNo = gameNo;
        member.currentGameNo = gameNo;
        member.playedGames.put(gameNo, member.lastLoginDate);
    }

    static void signOut() {
        Member member = signedInMember();
        if (member != null) member.currentGameNo = 0;
        signedInMemberNo = 0;
        memberIdType = null;
        sessionToken = null;
    }

    /** from follows to (and no longer blocks it). */
    public static void follow(long from, long to) {
        members.get(from).blocks.remove(to);
        members.get(from).follows.add(to);
    }

    /** from blocks to (and no longer follows it). */
    public static void block(long from, long to) {
        members.get(from).follows.remove(to);
        members.get(from).blocks.add(to);
    }

    public static Game addGame(int gameNo, String name) {
        Game game = new Game(gameNo, name);
        games.put(gameNo, game);
        return game;
    }

    public static Achievement addAchievement(int gameNo, String title, String detail, int score) {
        Achievement achievement = new Achievement(gameNo, title, detail, score);
        achievements.add(achievement);
        return achievement;
    }

    /** The first ranking added for a game is its representative ranking. */
    public static Ranking addRanking(int gameNo, int factor, String name, String unit) {
        Ranking ranking = new Ranking(gameNo, factor, name, unit);
        rankings.add(ranking);
        return ranking;
    }

    public static Ranking ranking(int gameNo, int factor) {
        for (Ranking ranking : rankings) {
            if (ranking.gameNo == gameNo && ranking.factor == factor) return ranking;
        }
        return null;
    }

    /** Sets this device user's account on an SNS; add its friends with addFriend. */
    public static SnsAccount setSnsAccount(HSPIDPCode idp, String id, String name) {
        SnsAccount account = new SnsAccount(id, name, null);
        snsAccounts.put(idp, account);
        return account;
    }

    /** A new message reaches the platform: counted, and delivered to the message receive listeners. */
    public static void receiveMessage() {
        newMessageCount++;
        HSPMessage.deliver();
    }

    /** Forgets all data, the session and the message listeners; configuration back to its defaults. */
    public static void reset() {
        gameNo = 0;
        usePush = true;
        idpClientId = "hsp-standin";
        loginUrls.clear();
        loginUrls.put("toastLoginUrl", "https://login.hsp-standin.invalid/");
        loginUrls.put("emailToastLoginUrl", "https://login.hsp-standin.invalid/email.nhn");
        loginUrls.put("paycoPwdChangeUrl", "https://login.hsp-standin.invalid/password.nhn");
        pageUrls.clear();
        for (String page : new String[] {"gameplus", "supports.notice", "supports.cscenter", "supports.faq", "supports.terms.hangame",
                "supports.terms.personal.collection", "supports.terms.punish"}) {
            pageUrls.put(page, "https://www.hsp-standin.invalid/" + page);
        }
        members.clear();
        games.clear();
        achievements.clear();
        rankings.clear();
        recommendedGameNos.clear();
        snsAccounts.clear();
        newMessageCount = 0;
        newNoticeCount = 0;
        HSPMessage.sListeners.clear();
        outbox.clear();
        deviceMemberNo = 0;
        signedInMemberNo = 0;
        memberIdType = null;
        sessionToken = null;
        certificationPhoneNo = null;
        certificationNo = 0;
    }

    // ---- shared by the stand-in's classes ----

    /** Delivers an SDK callback: posted to the main Looper. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Items offset to offset + count of all (fewer at the end), in order. */
    public static <T> List<T> page(Collection<T> all, int offset, int count) {
        List<T> list = new ArrayList<T>(all);
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = Math.min(from + Math.max(count, 0), list.size());
        return new ArrayList<T>(list.subList(from, to));
    }

    /** The answer of a call that needs a signed-in member when nobody is signed in. */
    public static HSPResult notSignedIn() {
        return new HSPResult(HSPResult.CODE_FAILURE, "not signed in");
    }

    /** True for a phone number: digits and dashes, 10 or 11 digits. */
    static boolean isPhoneNo(String phoneNo) {
        return phoneNo != null && phoneNo.matches("[0-9-]+") && PhoneNumberUtil.checkPhoneNumberLength(phoneNo);
    }

    /** This device's account on the SNS when the signed-in member is linked to it, else null. */
    public static SnsAccount linkedSnsAccount(HSPIDPCode idp) {
        Member me = signedInMember();
        SnsAccount account = snsAccounts.get(idp);
        return (me != null && account != null && account.id.equals(me.idpIds.get(idp))) ? account : null;
    }

    /** This device's account on the SNS or one of its friends, by id; null when none has it. */
    public static SnsAccount snsAccount(HSPIDPCode idp, String id) {
        SnsAccount account = snsAccounts.get(idp);
        if (account == null || id == null) return null;
        if (account.id.equals(id)) return account;
        for (SnsAccount friend : account.friends) {
            if (friend.id.equals(id)) return friend;
        }
        return null;
    }

    /**
     * SNS login: links this device's account on the SNS (named sns in the failure) to the signed-in
     * member; with no account, the login is cancelled.
     */
    public static HSPResult snsLogin(HSPIDPCode idp, String sns) {
        Member me = signedInMember();
        SnsAccount account = snsAccounts.get(idp);
        if (me == null) return notSignedIn();
        if (account == null) return new HSPResult(CODE_LOGIN_CANCELLED, "no " + sns + " account on this device");
        me.idpIds.put(idp, account.id);
        return HSPResult.getSuccessResult("login");
    }

    /** SNS logout: the signed-in member is no longer linked to the SNS. */
    public static HSPResult snsLogout(HSPIDPCode idp) {
        Member me = signedInMember();
        if (me == null) return notSignedIn();
        me.idpIds.remove(idp);
        return HSPResult.getSuccessResult("logout");
    }
}
