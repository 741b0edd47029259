// Stand-in for the Instagram4Android library's payload InstagramGetChallengeResult (not served
// here): the checkpoint's step data.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramGetChallengeResult extends StatusResult {

    private StepData step_data;

    public StepData getStep_data() {
        return step_data;
    }

    public static class StepData {
        private int choice;

        public int getChoice() {
            return choice;
        }
    }
}
