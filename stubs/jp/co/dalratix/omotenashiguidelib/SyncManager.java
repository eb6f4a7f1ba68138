// Stand-in for the guide SDK's missing sync driver (jp.co.dalratix.omotenashiguidelib.SyncManager):
// asks the guide's API for the sync files of a group (full, or the update since the stored versions),
// downloads them from the cache server, and applies them to the SDK's Realm in one transaction; the
// on-demand (partial) sync does the same for one trigger's resources.
package jp.co.dalratix.omotenashiguidelib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import io.realm.Realm;
import jp.co.dalratix.omotenashiguidelib.assets.ParallelDownload;
import jp.co.dalratix.omotenashiguidelib.assets.SyncOperation;
import jp.co.dalratix.omotenashiguidelib.exceptions.NetworkUnreachableException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceListFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.resources.TriggerPayload;
import jp.co.dalratix.omotenashiguidelib.service.AppConfig;
import jp.co.dalratix.omotenashiguidelib.service.Result;

public class SyncManager {

    public enum SyncType {
        Minimal, Emergency, TextFull, Full;

        public static SyncType of(OmotenashiGuide.SyncTypeEnum type) {
            if (type == null) return null;
            switch (type) {
                case Minimal: return Minimal;
                case Emergency: return Emergency;
                case TextFull: return TextFull;
                case Full: return Full;
                default: return null;
            }
        }

        public static SyncType parse(String value) {
            if (value == null) return null;
            for (SyncType type : values()) {
                if (type.toString().equals(value)) return type;
            }
            return null;
        }
    }

    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    private volatile boolean stopRequested;
    private AppConfig appConfig = AppConfig.createDefault();

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    private static void checkNetwork() throws NetworkUnreachableException {
        ConnectivityManager cm = (ConnectivityManager) OmotenashiGuide.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) throw new NetworkUnreachableException();
    }

    /** An update uses the type of the last sync; null when there is nothing to sync. */
    private static SyncType typeOf(SyncType type, boolean update) {
        return update ? SyncType.parse(AppSettings.getInstance().getSyncType()) : type;
    }

    private Pair<Result<List<SyncOperation>>, AppConfig> operations(SyncType type, boolean reset)
            throws NetworkUnreachableException, ResourceListFetchFailedException {
        checkNetwork();
        Pair<Result<List<SyncOperation>>, AppConfig> result =
                OmotenashiGuide.getInstance().getService().getResourcesSync(type.toString(), reset);
        if (result == null || result.first == null || !result.first.isSuccess()) {
            throw new ResourceListFetchFailedException();
        }
        return result;
    }

    public long getSyncDataSize(SyncType type, boolean update, boolean reset)
            throws NetworkUnreachableException, ResourceListFetchFailedException, ResourceFetchFailedException {
        SyncType syncType = typeOf(type, update);
        if (syncType == null) return 0;
        long size = 0;
        for (SyncOperation operation : operations(syncType, reset).first.getPayload()) {
            size += operation.getDataSize();
        }
        return size;
    }

    public void sync(SyncType type, boolean update, boolean reset, SyncProgressChangeListener listener)
            throws NetworkUnreachableException, ResourceListFetchFailedException, ResourceFetchFailedException {
        SyncType syncType = typeOf(type, update);
        if (syncType == null) return;
        stopRequested = false;
        if (reset) AppSettings.getInstance().setLastSyncDate(null);
        Pair<Result<List<SyncOperation>>, AppConfig> result = operations(syncType, reset);
        List<SyncOperation> operations = result.first.getPayload();
        new ParallelDownload().download(operations, operations.size(), 0, listener);
        apply(operations);
        if (result.second != null) appConfig = result.second;
        AppSettings.getInstance().setSyncType(syncType.toString());
        AppSettings.getInstance().setGroupId(syncType.toString());
        Date resultAt = result.first.getResultAt();
        AppSettings.getInstance().setLastSyncDate(resultAt != null ? resultAt : new Date());
        OmotenashiGuide.getInstance().setTriggerPayload(TriggerPayload.get());
    }

    public void partialSync(TriggerCode triggerCode, LinkedHashSet<String> uuids)
            throws NetworkUnreachableException, ResourceListFetchFailedException, ResourceFetchFailedException {
        checkNetwork();
        List<SyncOperation> operations = OmotenashiGuide.getInstance().getService().getResourcesSync(triggerCode, uuids);
        if (operations == null) throw new ResourceListFetchFailedException();
        apply(operations);
    }

    private void apply(final List<SyncOperation> operations) throws ResourceFetchFailedException {
        try {
            for (SyncOperation operation : operations) {
                if (stopRequested) return;
                operation.prepare();
            }
            OmotenashiGuide.getInstance().getRealmManager().execute(new RealmManager.Transaction<Void, Exception>() {
                @Override
                public Void execute(Realm realm) throws Exception {
                    for (SyncOperation operation : operations) {
                        operation.execute(realm);
                    }
                    return null;
                }
            });
        } catch (ResourceFetchFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceFetchFailedException(e);
        }
    }
}
