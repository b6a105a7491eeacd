/*
 * Plain holder for one test-history entry. Text fields start as empty strings and numeric fields
 * start at 0. Only title, subtitle, type, time limit, duration, question count, marks, status and
 * phase have getters. The fields are package-private, so code in app.ralnoren can also read them
 * directly.
 */
package app.ralnoren;

public class TestHistoryItem {
    /**
     * Empty defaults mean a getter returns null only if a setter was given null.
     */
    String title="",subtitle="",startDate="",phase="",dueDate="",remarks="";
    /**
     * All numbers start at 0, so an unset value cannot be told apart from a real 0.
     */
    int status,maxScore,timeLimit,minScore,questionCount,duration,marks,answered,attempts,rank,type;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title=title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle=subtitle;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type=type;
    }

    public int getTimeLimit()
    {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit)
    {
        this.timeLimit=timeLimit;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration=duration;
    }

    public int getQuestionCount()
    {
        return questionCount;
    }

    public void setQuestionCount(int questionCount)
    {
        this.questionCount=questionCount;
    }

    public int getMarks()
    {
        return marks;
    }

    public void setMarks(int marks)
    {
        this.marks=marks;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status=status;
    }


    public void setMaxScore(int maxScore)
    {
        this.maxScore=maxScore;
    }

    public void setMinScore(int minScore)
    {
        this.minScore=minScore;
    }

    public void setAnswered(int answered)
    {
        this.answered=answered;
    }

    public void setAttempts(int attempts)
    {
        this.attempts=attempts;
    }

    public void setRank(int rank)
    {
        this.rank=rank;
    }

    public void setStartDate(String startDate)
    {
        this.startDate=startDate;
    }

    public String getPhase()
    {
        return phase;
    }

    public void setPhase(String phase)
    {
        this.phase=phase;
    }

    public void setDueDate(String dueDate)
    {
        this.dueDate=dueDate;
    }

    public void setRemarks(String remarks)
    {
        this.remarks=remarks;
    }
}
