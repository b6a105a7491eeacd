/*
 * Holds one record for the leave and missed-PPT lists: date, detail and status strings, plus an
 * int title that those adapters treat as a state code from 0 to 3.
 */
package app.ralnoren;

public class RecordItem {
    String date,detail,status;
    /**
     * Starts at 0, which the adapters show as the "Request PPT" state. The strings stay null until
     * set, and the adapters call isEmpty on date and status.
     */
    int title;

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date=date;
    }


    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String detail)
    {
        this.detail=detail;
    }


    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status=status;
    }


    public int getTitle()
    {
        return title;
    }

    public void setTitle(int title)
    {
        this.title=title;
    }

}
