// Stand-in for Google's Programmatic Access Library (PAL, not on Maven Central): makes a nonce for
// a request. The nonce is an opaque random token (an ad service's value; nothing is encoded in it),
// made on a background thread and handed back as a Task, as PAL does.
package com.google.ads.interactivemedia.pal;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NonceLoader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final ConsentSettings consentSettings;

    public NonceLoader(Context context, ConsentSettings consentSettings) {
        this.context = context;
        this.consentSettings = consentSettings;
    }

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        TaskCompletionSource<NonceManager> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            if (request.descriptionUrl == null || request.descriptionUrl.isEmpty()) {
                source.setException(new IllegalArgumentException("descriptionURL is required"));
                return;
            }
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            source.setResult(new NonceManager(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)));
        });
        return source.getTask();
    }

    public void release() {
    }
}
