/*
 * Holds one comparison row: the owner's achievement and the opponent's counterpart.
 */
package com.obdano.hsp.ui.view.achievement.vs;

import com.hangame.hsp.HSPAchievement;

public class AchievementRecord {
	HSPAchievement achievement;
	HSPAchievement vsAchievement;
}
