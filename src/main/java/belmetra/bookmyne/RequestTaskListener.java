package belmetra.bookmyne;

/**
 * Receives the response body of a RequestTask.
 */
public interface RequestTaskListener {

    void onTaskCompleted(String aResponse);
}
