/*
 * Holds one leaderboard row: rank, name and score, set by the constructor.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

/**
 * One row of a level's leaderboard.
 */
public class LeaderBoardInfoScore {
    public int rank;
    public String name;
    public int score;

    public LeaderBoardInfoScore(int rank, String name, int score) {
        this.rank = rank;
        this.name = name;
        this.score = score;
    }
}
