/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A game of the platform, read from {@link HSPStandIn#games}. */
public final class HSPGame {

    public interface HSPLoadGamesCB {
        void onGamesLoad(List<HSPGame> games, HSPResult result);
    }

    public interface HSPDownloadGameIconCB {
        void onIconDownload(Bitmap icon, HSPResult result);
    }

    public interface HSPQueryPlayedGamesCB {
        void onPlayedGamesReceive(Map<HSPGame, Date> playedGames, HSPResult result);
    }

    private final HSPStandIn.Game mGame;

    private HSPGame(HSPStandIn.Game game) {
        mGame = game;
    }

    /** The known games among the numbers asked, in the order asked. */
    public static void loadGames(List<Integer> gameNos, final HSPLoadGamesCB callback) {
        final List<HSPGame> games = new ArrayList<HSPGame>();
        for (Integer gameNo : gameNos) {
            HSPStandIn.Game game = HSPStandIn.games.get(gameNo);
            if (game != null) games.add(new HSPGame(game));
        }
        final HSPResult result = HSPResult.getSuccessResult("loadGames");
        HSPStandIn.post(new Runnable() { public void run() { callback.onGamesLoad(games, result); } });
    }

    /** The known games the member played, most recent first, each with when it was last played. */
    public static void queryPlayedGames(long memberNo, final HSPQueryPlayedGamesCB callback) {
        HSPStandIn.Member member = HSPStandIn.members.get(memberNo);
        List<Map.Entry<Integer, Date>> played = new ArrayList<Map.Entry<Integer, Date>>();
        if (member != null) played.addAll(member.playedGames.entrySet());
        Collections.sort(played, Collections.reverseOrder(Map.Entry.<Integer, Date>comparingByValue()));
        final Map<HSPGame, Date> games = new LinkedHashMap<HSPGame, Date>();
        for (Map.Entry<Integer, Date> entry : played) {
            HSPStandIn.Game game = HSPStandIn.games.get(entry.getKey());
            if (game != null) games.put(new HSPGame(game), entry.getValue());
        }
        final HSPResult result = HSPResult.getSuccessResult("queryPlayedGames");
        HSPStandIn.post(new Runnable() { public void run() { callback.onPlayedGamesReceive(games, result); } });
    }

    /** The known games recommended to the signed-in member (HSPStandIn.recommendedGameNos), in order. */
    public static void queryRecommendedGames(HSPLoadGamesCB callback) {
        loadGames(HSPStandIn.recommendedGameNos, callback);
    }

    public int getGameNo() {
        return mGame.gameNo;
    }

    public String getGameName() {
        return mGame.name;
    }

    public String getRedirectionURL() {
        return mGame.redirectionUrl;
    }

    public boolean isSupported() {
        return mGame.supported;
    }

    /** A small icon made for the game (no network). */
    public void downloadGameIcon(final HSPDownloadGameIconCB callback) {
        final Bitmap icon = HSPUtil.makeImage("game:" + mGame.gameNo);
        final HSPResult result = HSPResult.getSuccessResult("downloadGameIcon");
        HSPStandIn.post(new Runnable() { public void run() { callback.onIconDownload(icon, result); } });
    }
}
