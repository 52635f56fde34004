package com.pellenex.writingprompts;

/*
A prompt saved on the device: its title and content, as DBHelper stores them.
 */
public class WritingPromptDAO {
    String title;
    String content;

    public WritingPromptDAO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
