// Stand-in for the Instagram4Android library's payload StatusResult (not served here): the status
// and message every answer carries.
package dev.niekirk.com.instagram4android.requests.payload;

public class StatusResult {

    private String status;
    private String message;
    private String feedback_message;
    private String feedback_title;
    private boolean spam;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFeedback_message() {
        return feedback_message;
    }

    public String getFeedback_title() {
        return feedback_title;
    }

    public boolean isSpam() {
        return spam;
    }
}
