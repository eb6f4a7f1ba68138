/*
 * Starts one asynchronous download per operation through the service. It blocks on a
 * CountDownLatch sized to the list until every callback has arrived, and each callback hands its
 * archive path to its operation. The listener gets progress as currentCount plus the number of
 * finished downloads. After the wait, a null path or an interrupt raises
 * ResourceFetchFailedException; otherwise the method returns currentCount plus the number of
 * operations.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.SyncProgressChangeListener;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.service.OmotenashiGuideService;

public class ParallelDownload {
    /**
     * Reset at the start of each download call and set by any callback that receives a null path.
     */
    private boolean isError = false;

    public int download(List<SyncOperation> operations, final int totalCount, final int currentCount, final SyncProgressChangeListener listener) throws ResourceFetchFailedException {
        Logger2.debug("download: totalCount=" + totalCount + ", currentCount=" + currentCount);
        // A total of zero returns at once, without starting any download, even if operations is
        // not empty.
        if (totalCount == 0) {
            return currentCount;
        }
        isError = false;

        final int size = operations.size();
        final CountDownLatch latch = new CountDownLatch(size);
        for (final SyncOperation operation : operations) {
            OmotenashiGuide.getInstance().getService().asyncDownload(operation.getDownloadUrl(), new OmotenashiGuideService.AsyncDownloadCallback() {
                @Override
                public void onComplete(Uri archivePath) {
                    operation.setArchivePath(archivePath);
                    if (archivePath == null) {
                        isError = true;
                    }
                    latch.countDown();
                    if (listener != null) {
                        // For example, with currentCount 10 and 4 operations, once the latch count
                        // reaches 2 the progress is 10+4-2 = 12.
                        int makedProgress = currentCount + size - (int) latch.getCount();
                        listener.onChangeProgress(totalCount, makedProgress);
                        Logger2.debug("download: totalCount=" + totalCount + ", currentCount=" + makedProgress);
                    }
                }
            });
        }

        try {
            // There is no timeout, so this waits until every callback has counted down.
            latch.await();
        } catch (InterruptedException e) {
            isError = true;
            Logger2.error(e);
        }

        if (isError) {
            throw new ResourceFetchFailedException();
        }

        // The count rises by the number of operations in this batch, for the caller's next batch
        // to continue from.
        return currentCount + operations.size();
    }
}
