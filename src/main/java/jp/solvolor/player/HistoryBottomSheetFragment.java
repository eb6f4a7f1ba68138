/*
 * Shows a bottom-sheet menu for one program from a history list, with share, my-list and delete
 * actions handed to the HistoryMenuSelectListener the caller sets. newInstance packs the program
 * into the arguments, and onViewCreated unpacks it, works out a resume offset and fills the sheet.
 * The click handlers then read the program and seekPosition fields set there. Between onResume and
 * onStop the sheet listens on the RxBus for DispatchUrlLiveEvent and closes itself when one
 * arrives.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.databinding.FragmentHistoryBottomSheetBinding;
import jp.solvolor.player.model.event.DispatchUrlLiveEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.ProgramUtils;

public class HistoryBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String KEY_PROGRAM = "KEY_PROGRAM";

    private HistoryMenuSelectListener historyMenuSelectListener;
    private FragmentHistoryBottomSheetBinding binding;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SolvolorProgram.Item program;
    /**
     * Offset into the program passed to onShareClick; it stays 0 unless onViewCreated finds a
     * matching live playback or a usable bookmark.
     */
    private long seekPosition = 0;

    @NonNull
    public static HistoryBottomSheetFragment newInstance(SolvolorProgram.Item program) {
        Bundle args = new Bundle();
        // The program travels as a nested Bundle under KEY_PROGRAM, which onViewCreated turns back
        // into an item with SolvolorProgram.decodeBundle.
        args.putBundle(KEY_PROGRAM, program.encodeBundle());

        HistoryBottomSheetFragment fragment = new HistoryBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHistoryBottomSheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            // Without arguments the method returns before any view is filled or listener attached,
            // and the sheet is not dismissed.
            return;
        }

        this.program = SolvolorProgram.decodeBundle(args.getBundle(KEY_PROGRAM));
        if (this.program == null) {
            dismiss();
            return;
        }

        // The host must be ActCustomSchema, which supplies the fallback artwork; any other host
        // type fails this cast.
        ActCustomSchema activity = (ActCustomSchema) getActivity();
        if (activity == null) {
            dismiss();
            return;
        }

        // A fresh container is made here, and onResume, which runs after this, adds its
        // subscription to it.
        this.compositeDisposable = new CompositeDisposable();

        /**
         * ライブ or 聴き逃し　シークポジションを取得する。
         */
        long now = System.currentTimeMillis();
        // A program counts as live while its end time is still ahead of the current clock.
        boolean isLive = program.time_end > now;
        if (isLive) {
            // ライブの場合
            if (V6MinimizePlayer.getInstance().isMediaPlaying() &&
                    program.station_id.equals(V6MinimizePlayer.getInstance().getStationID()) &&
                    (program.time_start == V6MinimizePlayer.getInstance().getProgramStart())) {
                // A position is taken only from a player that is playing the same station and the
                // same program start; otherwise a live program keeps 0.
                seekPosition = V6MinimizePlayer.getInstance().getSeekPosition();
            }
        } else {
            TimeFreeLimiterDB.Entry timeFree = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(program.station_id, program.time_start, program.time_end);
            if (timeFree != null && !ProgramUtils.isDateLimit(program.time_start)) {
                // The bookmark holds an absolute position, so the program start is subtracted to
                // get an offset into the program: seek_position 1600 with time_start 1000 gives
                // 600. Programs past the date limit keep 0.
                seekPosition = timeFree.seek_position - program.time_start;
            }
        }

        // DefaultImage
        binding.ivProgram.setImageDrawable(activity.getProgramFallbackDrawable(isLive));
        // Image
        Glide.with(activity.getApplicationContext())
                .load(program.img)
                .into(binding.ivProgram);
        binding.programTitle.setText(program.title);
        String pfms = program.pfm;
        binding.performer.setText(pfms);

        // Past the date limit, sharing is disabled and the label switches to the limit text, so
        // the share listener below cannot fire.
        if (ProgramUtils.isDateLimit(program.time_start)) {
            binding.share.setEnabled(false);
            binding.shareText.setTextColor(0xFFD2D2D2);
            binding.shareText.setText(R.string.btn_share_limit);
        }

        binding.share.setOnClickListener(v -> {
            if (historyMenuSelectListener == null) {
                return;
            }

            historyMenuSelectListener.onShareClick(program, seekPosition);
            dismiss();
        });

        // A program already in the favorites shows the remove label, with the icon and colour
        // chosen by whether it is live.
        if (RealmOperation.getFavoriteProgram(program) != null) {
            binding.mylistIcon.setImageResource(isLive ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf);
            binding.mylistText.setTextColor(isLive ? 0xFF00A7E9 : 0xFFE73C64);
            binding.mylistText.setText(R.string.history_mylist_delete);
        }

        // Unlike share and delete, this handler leaves the sheet open and also passes the tapped
        // view to the listener.
        binding.mylist.setOnClickListener(v -> {
            if (historyMenuSelectListener == null) {
                return;
            }

            historyMenuSelectListener.onMyListClick(program, v);
        });

        binding.delete.setOnClickListener(v -> {
            if (historyMenuSelectListener == null) {
                return;
            }

            historyMenuSelectListener.onDeleteClick(program);
            dismiss();
        });

        binding.cancel.setOnClickListener(v -> {
            dismiss();
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribing on each resume and clearing on each stop keeps at most one subscription
        // active while the sheet is in front.
        Disposable subscriber = RxBus.listen(DispatchUrlLiveEvent.class)
                .subscribe(event -> {
                    /**
                     * 再生時　ボトムシートを閉じる。
                     */
                    dismiss();
                }, Throwable::printStackTrace);

        compositeDisposable.add(subscriber);
    }

    @Override
    public void onStop() {
        super.onStop();

        // clear disposes the subscriptions but leaves the container usable for the next onResume.
        compositeDisposable.clear();
    }

    public void setHistoryMenuSelectListener(HistoryMenuSelectListener historyMenuSelectListener) {
        this.historyMenuSelectListener = historyMenuSelectListener;
    }

    /**
     * Each callback gets the program decoded in onViewCreated; no callback is made while no
     * listener is set.
     */
    public interface HistoryMenuSelectListener {
        void onShareClick(SolvolorProgram.Item program, long seekPosition);
        void onMyListClick(SolvolorProgram.Item program, View view);
        void onDeleteClick(SolvolorProgram.Item program);
    }
}
