/*
 * Collects the raw sound resource ids used by the kids play screens as public int constants.
 * Callers such as PlayController can then pass a single int to the media player.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

import com.evdanix.module_maincourse.R;

public class MusicRes {
    /**
     * Each value is an Android R.raw id fixed at build time, so it can go to any API that takes a
     * raw resource id.
     */
    public static final int jump = R.raw.music_mc_kp_jump;
    public static final int bridgeUp = R.raw.music_mc_kp_bridge_up;
    public static final int tonyWalk = R.raw.music_mc_kp_tony_walk;
    public static final int tonyAmazing = R.raw.music_mc_kp_tony_amazing;
    public static final int tonyWow = R.raw.music_mc_kp_tony_wow;
    public static final int happyWithBox = R.raw.music_mc_kp_happy_with_box;
    public static final int happyOpenBox = R.raw.music_mc_kp_happy_open_box;
    public static final int taffyUp = R.raw.music_mc_kp_taffy_up;

    public static final int monsterDizzy = R.raw.music_mc_kp_monster_dizzy;
    public static final int hitMonster = R.raw.music_mc_kp_hit_monster;
    public static final int collectPuzzle = R.raw.music_mc_kp_collect_puzzle;

    public static final int collectStar = R.raw.music_mc_kp_collect_star;
    public static final int ladderCome = R.raw.music_mc_kp_ladder_come;
    public static final int chocolateBarUp1 = R.raw.music_mc_kp_chocolate_bar_up_1;
    /**
     * Points at the same raw file as chocolateBarUp1, so playing either constant gives the
     * identical sound.
     */
    public static final int chocolateBarUp1Repeat = R.raw.music_mc_kp_chocolate_bar_up_1;

    public static final int chocolateBarUp3 = R.raw.music_mc_kp_chocolate_bar_up_3;
    public static final int donutUp = R.raw.music_mc_kp_donut_up;
    public static final int boxPen = R.raw.music_mc_kp_box_pen;
    public static final int youAreGreat = R.raw.music_mc_kp_you_are_great;

    public static final int watchReport = R.raw.music_mc_kp_watch_report;
    public static final int wellDone = R.raw.music_mc_kp_well_done;
    public static final int yeah = R.raw.music_mc_kp_yeah;
}
