/*
 * Holds the descriptive fields of one test, mostly strings plus an int score and count, set one by
 * one through setters. Getters exist for code, score, end date, venue and label, while the other
 * fields are reached through their package-private names by code in app.ralnoren.
 */
package app.ralnoren;

public class TestDetails {
    /**
     * All of these start as null, so a reader must allow for any field whose setter was never
     * called.
     */
    String code,label,subject,level,category,name,venue,topic,startDate,endDate,status,description,group,note,remarks,duration;
    /**
     * Both default to 0 when not set, which cannot be told apart from a real zero.
     */
    int score,count;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code=code;
    }

    /**
     * Returns the stored int unchanged, with no range check applied in either direction.
     */
    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score=score;
    }


    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate=endDate;
    }

    public String getVenue()
    {
        return venue;
    }
    public void setVenue(String venue)
    {
        this.venue=venue;
    }
    public void setName(String name)
    {
        this.name=name;
    }


    public String getLabel()
    {
        return label;
    }
    public void setLabel(String label)
    {
        this.label=label;
    }

    public void setTopic(String topic)
    {
        this.topic=topic;
    }

    public void setGroup(String group)
    {
        this.group=group;
    }


    public void setCategory(String category)
    {
        this.category=category;
    }

    public void setNote(String note)
    {
        this.note=note;
    }

    public void setLevel(String level)
    {
        this.level=level;
    }

    public void setSubject(String subject)
    {
        this.subject=subject;
    }

    public void setDuration(String duration)
    {
        this.duration=duration;
    }

    public void setCount(int count)
    {
        this.count=count;
    }



    public void setStatus(String status)
    {
        this.status=status;
    }
    public void setStartDate(String startDate)
    {
        this.startDate=startDate;
    }
    public void setDescription(String description)
    {
        this.description=description;
    }

    public void setRemarks(String remarks)
    {
        this.remarks=remarks;
    }
}
