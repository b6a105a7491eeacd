package model;

/** An exam level or product row (ExamLevels, ExamLevelSubcatsFragment): name in teamName, id in playerName, attempted tests in losses, total tests in wins. */
public class Standing {
    private String teamName = "";
    private String playerName = "";
    private int losses;
    private int wins;

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }
}
