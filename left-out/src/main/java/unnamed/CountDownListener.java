/*
 * Completion callback that counts down its shared latch once for each result it receives, whatever
 * the result holds, so a thread waiting on the latch can continue.
 */
package unnamed;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.CountDownLatch;

public final class CountDownListener implements CompletionListener {
    public final CountDownLatch latch;

    public CountDownListener(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }

    @Override
    public final void onComplete(AsyncResult result) {
        IdStore store = FirebaseInstanceId.j;
        this.latch.countDown();
    }
}
