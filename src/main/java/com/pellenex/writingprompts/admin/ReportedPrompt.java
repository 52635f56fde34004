package com.pellenex.writingprompts.admin;

/*
A report stored under Admin/ReportedPrompts/<promptID>.
 */
public class ReportedPrompt {
    String promptID;
    String message;

    //EMPTY CONSTRUCTOR APPARENTLY REQUIRED FOR FIREBASE
    public ReportedPrompt() {
    }

    public String getPromptID() {
        return promptID;
    }

    public void setPromptID(String promptID) {
        this.promptID = promptID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
