package model;

/** One video of a topic (TopicAdapter, VideoDialogAdapter): its name (title), link and description. */
public class Video {
    private String videoName = "";
    private String videoLink = "";
    private String description = "";

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getTitle() {
        return videoName;
    }

    public String getLink() {
        return videoLink;
    }

    public String getDescription() {
        return description;
    }
}
