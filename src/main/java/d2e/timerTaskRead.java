package d2e;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Succeeds after a short delay, so that the caller's onSucceeded can mark the shown message read.
 * cancel stops a pending delay and its onSucceeded never runs.
 */
public class timerTaskRead extends Service<Void> {

    private static final long delay = 2000;

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                Thread.sleep(delay);
                return null;
            }
        };
    }
}
