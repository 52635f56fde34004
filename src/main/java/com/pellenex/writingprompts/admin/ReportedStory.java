package com.pellenex.writingprompts.admin;

/*
A report stored under Admin/ReportedStories/<storyID>.
 */
public class ReportedStory {
    String storyID;
    String message;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public ReportedStory() {
    }

    public String getStoryID() {
        return storyID;
    }

    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
