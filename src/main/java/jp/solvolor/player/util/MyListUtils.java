/*
 * Keeps the user's my-list of programs and on-air songs in step across the Realm database, the
 * tapped view and remote endpoints. toggleMyList handles a tap. It either confirms and removes a
 * favorite, or adds one. It then updates the view, publishes UpdateMyFavoriteEvent, restarts the
 * alarm service and, after an add, may offer a login prompt. The post and delete helpers read the
 * stored DTO back from Realm and send a device-keyed local request; they add an account request
 * only for a logged-in, non-trial session needing no update, and write the returned version into
 * Realm. The sync methods move legacy favorite and on-air song rows into the owner, list and item
 * structure, and uploadLocalMyListIfNeeded pushes that list through the local endpoints once.
 */
package jp.solvolor.player.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.player.FragmentGenreRegisterResult;
import jp.solvolor.player.FragmentPromptLoginDialog;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.model.event.UpdateMyFavoriteEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.FavoriteProgramRealmDTO;
import jp.solvolor.player.realm.model.MyListAPINoaDTO;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;
import jp.solvolor.player.realm.model.MyListNoaDTO;
import jp.solvolor.player.realm.model.MyListNoaListDTO;
import jp.solvolor.player.realm.model.MyListNoaOwnerDTO;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.player.realm.model.MyListProgramListDTO;
import jp.solvolor.player.realm.model.MyListProgramOwnerDTO;
import jp.solvolor.player.realm.model.OnAirSongRealmDTO;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.repo.ApiRepository;

import retrofit2.HttpException;

/**
 * Holds the ApiRepository injected through the constructor. Every network call here is subscribed
 * on the io scheduler and observed on the main thread, where Realm is updated, and errors are only
 * printed.
 */
public class MyListUtils {

    /**
     * Process-wide instance; it stays null until setInstance is called, so getInstance callers
     * such as uploadLocalMyListIfNeeded depend on that set-up order.
     */
    private static MyListUtils sInstance;

    public ApiRepository apiRepository;


    @Inject
    public MyListUtils(ApiRepository apiRepository) {
        this.apiRepository = apiRepository;
    }

    public static MyListUtils getInstance() {
        return sInstance;
    }

    public static void setInstance(MyListUtils instance) {
        sInstance = instance;
    }

    /**
     * ＊＊＊共通処理＊＊＊
     * マイリスト登録/解除
     */
    public void toggleMyList(SolvolorFragmentEnv env, final SolvolorProgram.Item item, final boolean isLive, View btn_mylist, final String tdfc, final String tdfl) {

        //入力チェック
        SolvolorStation station = env.getSolvolor().findStationFromID(item.station_id);
        // A program whose station_id the client does not know is ignored entirely: no Realm
        // change, no view update, no toast and no event.
        if (null == station) {
            return;
        }

        // add is fixed before any dialog is shown and is true when Realm has no favorite for this
        // item. In the confirmation branch below it is therefore false, so that branch reports
        // mylist_regist_or_delete as "0" and passes 0 to KarteManager.
        final boolean add = RealmOperation.getFavoriteProgram(item) == null;

        //td用パラメーター
        final HashMap<String, Object> parameters = new HashMap<>();
        // Analytics payload shared by both branches; the delete branch captures it in the OK
        // lambda, so it describes the item as it was when tapped.
        parameters.put("program_title", item.title);
        parameters.put("program_date", TreasureDataManager.convertTimeStringToDateString(item.ft));
        parameters.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(item.time_start)));
        parameters.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(item.time_end)));
        parameters.put("station_id", station.id);
        parameters.put("mylist_regist_or_delete", add ? "1" : "0");

        // already registered?
        if (RealmOperation.getFavoriteProgram(item) != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle);
            builder.setCancelable(true);
            builder.setMessage(env.act.getString(R.string.mylist_delete_confirm));
            // Cancel only closes the dialog; nothing is sent, stored or restyled.
            builder.setNegativeButton("キャンセル", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton("OK", (dialogInterface, id) -> {
                // Click events are sent only when the caller supplied both tracking labels; a null
                // for either suppresses both the TreasureData and the KarteManager event.
                if (null != tdfc && null != tdfl) {
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, tdfc, tdfl, tdfl, parameters);
                    KarteManager.getInstance().sendCustomEvent("mylist_star_tap",
                                                               item.title,
                                                               station.id,
                                                               new Date(item.time_start),
                                                               new Date(item.time_start),
                                                               new Date(item.time_end),
                                                               add ? 1 : 0
                    );
                }
                // Looked up again inside the lambda, so if the favorite is already gone when OK is
                // pressed, the server, Realm and view are left untouched, though the toast still
                // shows.
                SolvolorProgram.Item data = RealmOperation.getFavoriteProgram(item);
                if (data != null) {
                    // Must run before the Realm delete: deleteServerMyListProgram reads the stored
                    // DTO back from Realm, and once the row is gone it would find null and send no
                    // request.
                    deleteServerMyListProgram(env, data);
                    RealmOperation.deleteFavoriteProgram(data);
                    // The tapped view can be a Button, an ImageView, or a LinearLayout whose
                    // children are found by tag strings; any other view type keeps its look.
                    if (btn_mylist instanceof Button) {
                        Button btn = (Button) btn_mylist;
                        btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
                        btn.setTextColor(0xFF707070);
                    } else if (btn_mylist instanceof ImageView) {
                        ImageView btn = (ImageView) btn_mylist;
                        btn.setImageResource(R.drawable.ic_mylist_off);
                    } else if (btn_mylist instanceof LinearLayout) {
                        ImageView img = btn_mylist.findViewWithTag(env.act.getResources().getString(R.string.tag_mylist_icon));
                        if (img != null) {
                            img.setImageResource(R.drawable.ic_mylist_off);
                        }
                        // A LinearLayout without the plain text tag falls back to the
                        // history-style label, which also swaps its caption to the add text.
                        TextView tv = btn_mylist.findViewWithTag(env.act.getResources().getString(R.string.tag_mylist_text));
                        if (tv != null) {
                            tv.setTextColor(0xFF707070);
                        } else {
                            TextView tv_delete = btn_mylist.findViewWithTag(env.act.getResources().getString(R.string.tag_mylist_history_text));
                            if (tv_delete != null) {
                                tv_delete.setTextColor(Color.BLACK);
                                tv_delete.setText(R.string.history_mylist_add);
                            }
                        }
                    }
                    // notify mylist changed.
                    RxBus.publish(new UpdateMyFavoriteEvent());
                    // update alarm service.
                    SolvolorMeta1.startAlarmService(env.act);
                }

                Toast toast = Toast.makeText(env.act, "マイリストから削除しました", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            });
            // The view event for the confirmation dialog is sent whenever the dialog opens,
            // independent of the tdfc/tdfl check used for click events.
            KarteManager.getInstance().sendViewEvent("dialog_delete_mylist_program", KarteManager.formatEventTitleProgram(item.title, item.station_id, item.time_start));
            builder.show();
            return;
        }

        //登録処理
        {
            // Only the TreasureData click is sent on add; unlike removal, no KarteManager custom
            // event is sent here.
            if (null != tdfc && null != tdfl) {
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, tdfc, tdfl, tdfl, parameters);

            }
            // An empty or null searchTitle is filled from title before storing, so the saved
            // record carries a title to search by.
            if (TextUtils.isEmpty(item.searchTitle)) {
                item.searchTitle = item.title;
            }
            // The Realm insert must come before postServerMyListProgram, which looks the DTO up
            // from Realm and returns without sending when it is not there.
            RealmOperation.insertOrUpdateMyFavoriteProgram(item, station);
            postServerMyListProgram(env, item);
            // isLive picks between the _live and _tf icon and the matching text color for every
            // supported view type.
            if (btn_mylist instanceof Button) {
                Button btn = (Button) btn_mylist;
                btn.setCompoundDrawablesWithIntrinsicBounds(isLive ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
                btn.setTextColor(isLive ? 0xFF00A7E9 : 0xFFE73C64);
            } else if (btn_mylist instanceof ImageView) {
                ImageView btn = (ImageView) btn_mylist;
                btn.setImageResource(isLive ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf);
            } else if (btn_mylist instanceof LinearLayout) {
                ImageView img = btn_mylist.findViewWithTag(env.act.getResources().getString(R.string.tag_mylist_icon));
                if (img != null) {
                    img.setImageResource(isLive ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf);
                }
                TextView tv = btn_mylist.findViewWithTag(env.act.getResources().getString(R.string.tag_mylist_text));
                if (tv != null) {
                    tv.setTextColor(isLive ? 0xFF00A7E9 : 0xFFE73C64);
                } else {
                    TextView tv_add = btn_mylist.findViewWithTag(env.act.getResources().getString(R.string.tag_mylist_history_text));
                    if (tv_add != null) {
                        tv_add.setTextColor(isLive ? 0xFF00A7E9 : 0xFFE73C64);
                        tv_add.setText(R.string.history_mylist_delete);
                    }
                }
            }
        }

        // The toast, the event publish and the alarm restart follow the add directly, because
        // adding has no confirmation step.
        Toast toast = Toast.makeText(env.act, "マイリストに追加しました", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();

        // notify mylist changed.
        RxBus.publish(new UpdateMyFavoriteEvent());
        // update alarm service.
        SolvolorMeta1.startAlarmService(env.act);

        // remember count.
        try {
            ConfigurationFileSP pref = SolvolorPref.getConfig(env.context);
            {
                // Counts adds in the config file; a stored 4 becomes 5. An IOException from
                // opening the config skips only the count, not the login prompt below.
                int count = pref.getInt("KEY_MY_LIST_ADD_COUNT", 0);
                count++;
                pref.edit().putInt("KEY_MY_LIST_ADD_COUNT", count).commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // No intrid is passed, so showPromptLoginDialog sends the formatted program title
        // unchanged as its view-event label.
        showPromptLoginDialog(env, tdfl, KarteManager.formatEventTitleProgram(item.title, item.station_id, item.time_start), null);
    }

    /**
     * Shows the login and registration prompt after a my-list action. Returns early when the user
     * opted out, when logged in as a full member (an interim trial member still sees it), or when
     * the genre registration result fills the screen.
     */
    public void showPromptLoginDialog(SolvolorFragmentEnv env, String tdflog, String rcmid, String intrid) {
        //「ログインして使ってみる」ダイアログが「次回以降の確認をしない」でコミットされている。
        final boolean promptLoginDialogSuppressed = env.getSolvolor().pref().getBoolean("suppress_prompt_login_dialog", false);
        if (promptLoginDialogSuppressed) {
            return;
        }

        if (env.getSolvolor().getLoginState().isLogin() && !env.getSolvolor().getLoginState().account_data.isIntermMembersTrial) {
            return;
        }
        if (env.act.getFragmentController().fullScreenFragment() instanceof FragmentGenreRegisterResult) {
            // skip while the genre registration result is shown.
            return;
        }
        // newInstance runs even when a dialog with the tag is already showing; the tag check keeps
        // only one on screen, and the unshown instance gets no listeners.
        final FragmentManager fm = env.act.getSupportFragmentManager();
        FragmentPromptLoginDialog dialog = FragmentPromptLoginDialog.newInstance();
        // ダイアログ未表示か？
        if (fm.findFragmentByTag("FragmentPromptLoginDialog") == null) {
            // The blur over the fragment container starts before show and is ended only in the
            // dismiss listener, so the blur lasts exactly as long as a shown dialog.
            BlurHelper blurHelper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
            blurHelper.startBlur();
            dialog.show(fm, "FragmentPromptLoginDialog");
            // Each listener receives the dialog's don't-show state and reports it as
            // redisplay_flag "1" or "0"; login and registration then start their flows with the
            // same label.
            dialog.setOnLoginListener(dontShow -> {
                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("redisplay_flag", dontShow ? "1" : "0");
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "free_membership_registration_dialog_login", "Z-0-2", "G-2-2", parameters);
                env.act.startLogin("Z-0-2");
            });
            dialog.setOnRegistrationListener(dontShow -> {
                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("redisplay_flag", dontShow ? "1" : "0");
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "free_membership_registration_dialog_enter", "Z-0-2", "G-2-3", parameters);
                env.act.startRegistration("Z-0-2");
            });
            dialog.setOnCloseListener(dontShow -> {
                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("redisplay_flag", dontShow ? "1" : "0");
                // Close reports under the caller's tdflog label rather than a fixed one, linking
                // the close to the screen that triggered the prompt.
                TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "free_membership_registration_dialog_close", "Z-0-2", tdflog, parameters);
            });
            dialog.setOnDismissListener(dontShow -> {
                // The opt-out flag checked at the top of this method is written only here, and
                // only when dontShow is true.
                if (dontShow) {
                    env.getSolvolor().pref().edit().putBoolean("suppress_prompt_login_dialog", true).commit();
                }
                blurHelper.endBlur();
            });
        }
        // Reached even when a dialog was already showing, so the view event is still sent. With
        // both ids a music-style title is built; with only rcmid it is sent raw; with neither an
        // empty string is sent.
        String rcm;
        if (rcmid != null && intrid != null) {
            rcm = KarteManager.formatEventTitleMusic(rcmid, intrid);
        } else {
            rcm = rcmid == null ? "" : rcmid;
        }
        KarteManager.getInstance().sendViewEvent("dialog_recommend_login_mylist", rcm);
    }

    /**
     * Reads the program's DTO from Realm rather than using item, so the item must already be
     * stored. The auth token is fetched before the guard, so getAreaAuthResult is called even when
     * nothing is sent.
     */
    public void postServerMyListProgram(SolvolorFragmentEnv env, SolvolorProgram.Item item) {
        SolvolorManager solvolor = env.getSolvolor();
        MyListProgramDTO dto = RealmOperation.getRealmFavoriteProgram(item);
        String token = solvolor.getAreaAuthResult().getAuthToken();
        int id = RealmOperation.getCurrentMyListProgramId();
        if (dto == null || id == -1) {
            return;
        }

        final String programKey = dto.getKey();
        final String deviceId = Settings.Secure.getString(env.context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The device-keyed local request goes out for logged-in and anonymous users alike; the
        // account request below is added only for eligible sessions.
        postLocalMyListProgram(env.getSolvolor(), deviceId, dto);

        LoginState loginState = solvolor.getLoginState();
        // Account sync requires a login, no pending session update and no interim trial
        // membership; the same three checks gate every account request in this class.
        if (loginState.isLogin() && !loginState.isSessionUpdateRequired() && !loginState.account_data.isIntermMembersTrial) {
            apiRepository.postMyListProgram(token, String.valueOf(id), dto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(myListApiResDTO -> {
                        // On success the server's version and added-at time are written to the
                        // Realm entry found by list id and program key; a failure is only printed
                        // and leaves Realm unchanged.
                        RealmOperation.updateMyFavoriteProgramVersion(id, programKey, myListApiResDTO.getVersion(), myListApiResDTO.getAddedAt());
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Also used by uploadLocalMyListIfNeeded to replay stored DTOs; the response body is ignored.
     */
    public void postLocalMyListProgram(SolvolorManager solvolor, String deviceId, MyListProgramDTO dto) {
        final String token = solvolor.getAreaAuthResult().getAuthToken();
        final int id = RealmOperation.getCurrentMyListProgramId();
        if (dto == null || id == -1) {
            return;
        }
        apiRepository.postLocalMyListProgram(token, deviceId, String.valueOf(id), dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myListApiResDTO -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Must be called while the favorite still exists in Realm. The local delete is sent regardless
     * of login; the account delete follows only under the same checks as posting.
     */
    public void deleteServerMyListProgram(SolvolorFragmentEnv env, SolvolorProgram.Item item) {
        SolvolorManager solvolor = env.getSolvolor();
        MyListProgramDTO dto = RealmOperation.getRealmFavoriteProgram(item);
        String token = solvolor.getAreaAuthResult().getAuthToken();
        LoginState loginState = solvolor.getLoginState();
        final int id = RealmOperation.getCurrentMyListProgramId();
        if (dto == null || id == -1) {
            return;
        }

        final String deviceId = Settings.Secure.getString(env.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        apiRepository.deleteLocalMyListProgram(token, deviceId, String.valueOf(id), dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myListApiResDTO -> {
                }, Throwable::printStackTrace);

        if (loginState.isLogin() && !loginState.isSessionUpdateRequired() && !loginState.account_data.isIntermMembersTrial) {
            // The account delete sends only the program key, and on success stores the list-level
            // version rather than a per-program one.
            apiRepository.deleteMyListProgram(token, String.valueOf(id), dto.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(myListApiResDTO -> {
                        RealmOperation.updateMyFavoriteProgramListVersion(id, myListApiResDTO.getVersion());
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Asks the server to clear every device-keyed program entry of the current list; Realm itself
     * is not changed here.
     */
    public void deleteAllLocalMyListProgram(Context context, SolvolorManager solvolor) {
        int id = RealmOperation.getCurrentMyListProgramId();
        if (id == -1) {
            return;
        }
        String token = solvolor.getAreaAuthResult().getAuthToken();
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        apiRepository.allDeleteLocalMyListProgram(token, deviceId, String.valueOf(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myListApiResDTO -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Song counterpart of postServerMyListProgram: the DTO is found by the feed's itemid, and the
     * on-air song list id replaces the program list id.
     */
    public void postServerMyListNoa(SolvolorFragmentEnv env, SolvolorFeed item) {
        SolvolorManager solvolor = env.getSolvolor();
        MyListNoaDTO dto = RealmOperation.getRealmFavoriteOnAirSong(item.itemid);
        String token = solvolor.getAreaAuthResult().getAuthToken();
        int id = RealmOperation.getCurrentMyListOnAirSongId();
        if (dto == null || id == -1) {
            return;
        }
        final String noaKey = dto.getKey();
        final String deviceId = Settings.Secure.getString(env.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        postLocalMyListNoa(env.getSolvolor(), deviceId, dto);

        LoginState loginState = solvolor.getLoginState();
        if (loginState.isLogin() && !loginState.isSessionUpdateRequired() && !loginState.account_data.isIntermMembersTrial) {
            apiRepository.postMyListNoa(token, String.valueOf(id), dto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(myListApiResDTO -> {
                        // Stores version and added-at on the song entry found by list id and
                        // itemid key.
                        RealmOperation.updateMyFavoriteOnAirSongVersion(id, noaKey, myListApiResDTO.getVersion(), myListApiResDTO.getAddedAt());
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Sends only when a current song list id exists; used both by postServerMyListNoa and by the
     * one-time upload.
     */
    public void postLocalMyListNoa(SolvolorManager solvolor, String deviceId, MyListNoaDTO dto) {
        final String token = solvolor.getAreaAuthResult().getAuthToken();
        final int id = RealmOperation.getCurrentMyListOnAirSongId();
        if (dto == null || id == -1) {
            return;
        }
        apiRepository.postLocalMyListNoa(token, deviceId, String.valueOf(id), dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myListApiResDTO -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Like deleteServerMyListProgram, this reads Realm, so callers must invoke it before removing
     * the song locally. The account delete here sends the whole DTO, and success stores the list
     * version.
     */
    public void deleteServerMyListNoa(SolvolorFragmentEnv env, SolvolorFeed item) {
        SolvolorManager solvolor = env.getSolvolor();
        MyListNoaDTO dto = RealmOperation.getRealmFavoriteOnAirSong(item.itemid);
        String token = solvolor.getAreaAuthResult().getAuthToken();
        LoginState loginState = solvolor.getLoginState();
        final int id = RealmOperation.getCurrentMyListOnAirSongId();
        if (dto == null || id == -1) {
            return;
        }
        final String deviceId = Settings.Secure.getString(env.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        apiRepository.deleteLocalMyListNoa(token, deviceId, String.valueOf(id), dto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myListApiResDTO -> {
                }, Throwable::printStackTrace);

        if (loginState.isLogin() && !loginState.isSessionUpdateRequired() && !loginState.account_data.isIntermMembersTrial) {
            apiRepository.deleteMyListNoa(token, String.valueOf(id), dto)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(myListApiResDTO -> {
                        RealmOperation.updateMyFavoriteOnAirSongListVersion(id, myListApiResDTO.getVersion());
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Asks the server to clear all device-keyed song entries of the current list, leaving Realm as
     * is.
     */
    public void deleteAllLocalMyListNoa(Context context, SolvolorManager solvolor) {
        int id = RealmOperation.getCurrentMyListOnAirSongId();
        if (id == -1) {
            return;
        }
        String token = solvolor.getAreaAuthResult().getAuthToken();
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        apiRepository.allDeleteLocalMyListNoa(token, deviceId, String.valueOf(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myListApiResDTO -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Builds but does not show the dialog. For an HttpException the title format receives the HTTP
     * status, for example 404; any other throwable leaves the dialog untitled with the generic
     * message.
     */
    public AlertDialog createMyListApiErrorDialog(Context context, Throwable throwable, DialogInterface.OnClickListener onPositiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            builder.setTitle(String.format(context.getString(R.string.dialog_mylist_api_error_title), e.code()));
        }
        builder.setMessage(context.getString(R.string.dialog_mylist_api_error_message));
        builder.setPositiveButton("閉じる", onPositiveButtonClickListener);
        return builder.create();
    }

    /**
     * Migrates legacy FavoriteProgramRealmDTO rows into the owner, list and program structure
     * inside one transaction, then deletes the legacy rows, so a second run finds nothing to move.
     * Alarm fields come from the stored alarm when one exists; otherwise defaults are derived from
     * the start time.
     */
    public void syncOldMyListProgram(SolvolorManager solvolor, ContentResolver resolver) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(inner -> {
            MyListProgramOwnerDTO owner = inner.where(MyListProgramOwnerDTO.class).findFirst();
            if (owner == null) {
                // A missing owner is created with a fixed primary key, and an owner with no lists
                // gets a list with id 1, the list id uploadLocalMyListIfNeeded later reads.
                owner = realm.createObject(MyListProgramOwnerDTO.class, "MYLIST_PROGRAM_OWNER");
            }
            RealmList<MyListProgramListDTO> lists = owner.getMyLists();
            MyListProgramListDTO list;
            if (lists.isEmpty()) {
                list = realm.createObject(MyListProgramListDTO.class, 1);
                lists.add(list);
            } else {
                list = lists.first();
            }
            RealmList<MyListProgramDTO> programs = list.getPrograms();
            if (programs == null) {
                programs = new RealmList<>();
            }
            RealmResults<FavoriteProgramRealmDTO> favorites = realm.where(FavoriteProgramRealmDTO.class).findAll();
            for (FavoriteProgramRealmDTO favo : favorites) {
                // Ids join the list id, station id and ft: list 1, station S and ft F give key
                // "S_F" and id "1_S_F". An existing entry with that id is reused rather than
                // created again.
                String programKey = favo.getStation_id() + "_" + favo.getFt();
                String id = list.getId() + "_" + programKey;
                MyListProgramDTO program = programs.where().equalTo("id", id).findFirst();
                if (program == null) {
                    program = inner.createObject(MyListProgramDTO.class, id);
                }
                program.setKey(programKey);
                // The ft string is parsed into a calendar in the Tokyo zone.
                Calendar start = Calendar.getInstance(SolvolorTime.tz_tokyo);
                start.setTimeInMillis(SolvolorTime.parseEPGTimeSpec(favo.getFt()));
                // broadcast day starts at 5:00; earlier hours belong to the previous day
                int hour = start.get(Calendar.HOUR_OF_DAY);
                // A 02:30 Tuesday start becomes hour 26 on Monday, so both the week and the
                // default alarm refer to Monday.
                if (hour < 5) {
                    hour += 24;
                    start.add(Calendar.DATE, -1);
                }
                // Maps Calendar's Sunday=1 through Saturday=7 to Monday=0 through Sunday=6: Monday
                // (2) gives (2+5)%7=0, and Sunday (1) gives (1+5)%7=6.
                int week = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                program.setWeek(week);

                // Searched across the whole Realm by the same id, so a detail row from an earlier
                // run is reused.
                MyListAPIProgramDTO apiProgram = realm.where(MyListAPIProgramDTO.class).equalTo("id", id).findFirst();
                if (apiProgram == null) {
                    apiProgram = inner.createObject(MyListAPIProgramDTO.class, id);
                }
                apiProgram.setStartTimeLabel(favo.getFtl());
                apiProgram.setEndTimeLabel(favo.getTol());
                apiProgram.setStartTime(favo.getFt());
                apiProgram.setEndTime(favo.getTo());
                apiProgram.setMyListTitle(favo.getTitle());
                apiProgram.setTitle(favo.getSearchTitle());
                apiProgram.setPerformer(favo.getPfm());
                apiProgram.setUrl(favo.getUrl());
                apiProgram.setDesc(favo.getDesc());
                apiProgram.setInfo(favo.getInfo());
                apiProgram.setStationId(favo.getStation_id());
                apiProgram.setStatus(favo.getStatus());
                apiProgram.setTimeShiftInNg(favo.getTs_in_ng());
                apiProgram.setTimeShiftOutNg(favo.getTs_out_ng());
                apiProgram.setImageURL(favo.getImg());
                apiProgram.setAlarmEnabled(favo.isAlarm_enabled());

                SolvolorStation station = solvolor.findStationFromID(favo.getStation_id());
                // An unknown station yields an empty station name instead of an error.
                apiProgram.setStationName(station == null ? "" : station.name);

                AlarmData alarm = AlarmUtils.loadItem(resolver, favo.getAlarm_id());
                // A stored alarm also overrides the station id, station name and title set above,
                // since those setters run again here.
                if (alarm != null) {
                    apiProgram.setAlarmLast(alarm.last);
                    apiProgram.setAlarmRepeat(alarm.repeat);
                    apiProgram.setAlarmHour(alarm.hour);
                    apiProgram.setAlarmMinute(alarm.minute);
                    apiProgram.setAlarmYear(alarm.year);
                    apiProgram.setAlarmMonth(alarm.month);
                    apiProgram.setAlarmDay(alarm.day);
                    apiProgram.setAlarmWeek(alarm.week);
                    apiProgram.setStationId(alarm.station_id);
                    apiProgram.setStationName(alarm.station_name);
                    apiProgram.setMyListTitle(alarm.title);
                    apiProgram.setAlarmPrior(alarm.prior);
                    apiProgram.setAlarmSound(alarm.sound);
                    apiProgram.setAlarmAutoPlay(alarm.autoplay);
                    apiProgram.setAlarmNoise(alarm.noise);
                    apiProgram.setAlarmEnabled(alarm.enabled);
                } else {
                    // Defaults: an enabled alarm at the program start, using the possibly 24-plus
                    // hour from above, with month shifted to 1..12 and week counted
                    // Sunday=0..Saturday=6, a different base from the program week.
                    Random random = new Random();
                    apiProgram.setAlarmEnabled(true);
                    apiProgram.setAlarmLast(System.currentTimeMillis());
                    apiProgram.setAlarmRepeat(1);
                    apiProgram.setAlarmHour(hour);
                    apiProgram.setAlarmMinute(start.get(Calendar.MINUTE));
                    apiProgram.setAlarmYear(start.get(Calendar.YEAR));
                    apiProgram.setAlarmMonth(start.get(Calendar.MONTH) + 1);
                    apiProgram.setAlarmDay(start.get(Calendar.DATE));
                    apiProgram.setAlarmWeek(start.get(Calendar.DAY_OF_WEEK) - 1);
                    apiProgram.setAlarmPrior(10);
                    apiProgram.setAlarmSound("チャイム/vibe");
                    apiProgram.setAlarmAutoPlay(0);
                    // The noise value is a random non-negative int below Integer.MAX_VALUE.
                    apiProgram.setAlarmNoise(random.nextInt(Integer.MAX_VALUE));
                }
                program.setProgram(apiProgram);
                programs.add(program);
            }
            list.setPrograms(programs);
            owner.setMyLists(lists);
            // Legacy rows are removed in the same transaction as the copy, so an exception inside
            // it cancels both the copy and the delete.
            inner.delete(FavoriteProgramRealmDTO.class);
            inner.insertOrUpdate(owner);
        });
        // Closes the instance opened by getDefaultInstance once the transaction has finished.
        realm.close();
    }

    /**
     * The same migration for legacy OnAirSongRealmDTO rows: each itemid K becomes the key, the
     * entry id becomes "1_K" for list 1, and the song detail is copied from the row's feed form.
     */
    public void syncOldMyListOnAirSong() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(inner -> {
            MyListNoaOwnerDTO owner = inner.where(MyListNoaOwnerDTO.class).findFirst();
            if (owner == null) {
                owner = inner.createObject(MyListNoaOwnerDTO.class, "MYLIST_NOA_OWNER");
            }
            RealmList<MyListNoaListDTO> lists = owner.getMylists();
            MyListNoaListDTO list;
            if (lists.isEmpty()) {
                list = realm.createObject(MyListNoaListDTO.class, 1);
                lists.add(list);
            } else {
                list = lists.first();
            }
            RealmList<MyListNoaDTO> noas = list.getNoas();
            if (noas == null) {
                noas = new RealmList<>();
            }
            RealmResults<OnAirSongRealmDTO> noaSongs = realm.where(OnAirSongRealmDTO.class).findAll();
            for (OnAirSongRealmDTO export : noaSongs) {
                String key = export.getItemid();
                String id = list.getId() + "_" + key;
                MyListNoaDTO noa = noas.where().equalTo("id", id).findFirst();
                if (noa == null) {
                    noa = inner.createObject(MyListNoaDTO.class, id);
                }
                noa.setKey(key);

                MyListAPINoaDTO apiNoa = realm.where(MyListAPINoaDTO.class).equalTo("id", id).findFirst();
                if (apiNoa == null) {
                    apiNoa = realm.createObject(MyListAPINoaDTO.class, id);
                }
                apiNoa.copy(export.toSolvolorFeed());
                noa.setNoa(apiNoa);
                noas.add(noa);
            }
            list.setNoas(noas);
            // The list was already appended when it was created above, so this check only keeps it
            // from being added twice.
            if (!lists.contains(list)) lists.add(list);
            owner.setMylists(lists);
            inner.delete(OnAirSongRealmDTO.class);
            inner.insertOrUpdate(owner);
        });
        realm.close();
    }

    public void uploadLocalMyListIfNeeded(SolvolorManager solvolor, String deviceId) {
        // The pref defaults to true, so the first call uploads every stored program and song of
        // list 1 through the local endpoints and then sets the pref false. The flag is cleared as
        // soon as the requests are issued, without waiting for their responses.
        if (solvolor.pref().getBoolean("KEY_NONMEMBER_MYLIST_NEEDS_UPLOAD", true)) {
            Realm realm = Realm.getDefaultInstance();
            MyListProgramListDTO listProgram = RealmOperation.getMyListProgramList(1);
            RealmList<MyListProgramDTO> programs = listProgram.getPrograms();
            for (MyListProgramDTO program : programs) {
                MyListUtils.getInstance().postLocalMyListProgram(solvolor, deviceId, program);
            }

            MyListNoaListDTO listNoa = RealmOperation.getMyListOnAirSongList(1);
            RealmList<MyListNoaDTO> noas = listNoa.getNoas();
            for (MyListNoaDTO noa : noas) {
                MyListUtils.getInstance().postLocalMyListNoa(solvolor, deviceId, noa);
            }

            // While this stays false, later calls skip the whole block.
            solvolor.pref().edit().putBoolean("KEY_NONMEMBER_MYLIST_NEEDS_UPLOAD", false).commit();
            realm.close();
        }
    }
}
