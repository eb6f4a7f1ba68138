/*
 * Renders one clipped-program row: station logo, airing day and time, and a title, plus share,
 * delete and push-notification buttons. bindData fills the views and installs click listeners that
 * capture the bound program, so each rebind retargets the listeners of a recycled cell. The
 * hosting context must be ActMain, which supplies the logo, sharing, the screen environment and
 * the content resolver wrapper. An alarm_id greater than -1 marks a program linked to a stored
 * alarm, and that link changes the title, the push button state and the delete steps.
 */
package jp.solvolor.Player.views.clip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.util.TextUtils;

import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActAlarmForm;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.Player.model.Program;
import jp.solvolor.player.table.ProgramClip;

public class CellClipProgram extends RelativeLayout {

    private ImageView logoView;
    private TextView dateView;
    private TextView titleView;

    public CellClipProgram(final Context context) {
        super(context);

        // Inflates the row layout into this view itself, so the lookups below find the children
        // directly.
        inflate(context, R.layout.cell_clip_program, this);

        logoView  = findViewById(R.id.cell_program_thumbnail);
        dateView  = findViewById(R.id.cell_program_date);
        titleView = findViewById(R.id.cell_program_title);
    }

    public void bindData(final Program program) {
        StationAndLogo.fillImageView(
                logoView,
                ((ActMain)getContext()).getStationAndLogo(2, program.station.station_id));

        dateView.setText(program.displayDay + "  " + program.displayTime);

        // A linked alarm with a non-empty title overrides the program title; if loading fails, the
        // error is logged and the program title is used.
        AlarmData alarmData = null;
        try {
            if ( program.alarm_id > -1 ) {
                alarmData = AlarmData.loadItem(getContext().getContentResolver(), AlarmData.meta.getItemURI(program.alarm_id));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if ( null == alarmData || TextUtils.isEmpty(alarmData.title) ) {
            titleView.setText(program.title);
        } else {
            titleView.setText(alarmData.title);
        }

        final View shareButton = findViewById(R.id.cell_program_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActMain)getContext()).share(program);
            }
        });

        final View deleteButton = findViewById(R.id.cell_program_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(program);
            }
        });

        final View pushButton = findViewById(R.id.cell_program_push);
        // The button shows as on only when an alarm exists and is enabled; it shows as off for a
        // disabled alarm and for a program whose alarm_id is -1.
        boolean isOn = program.alarm_id > -1 && program.alarm_enabled;
        pushButton.setSelected(isOn);
        pushButton.setContentDescription(isOn ?
                "プッシュ通知の設定,現在ON" :
                "プッシュ通知を設定,現在OFF");
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the alarm form for this clip. An existing alarm is passed by its item URI;
                // otherwise the program is encoded as ProgramInfo so the form can start a new
                // alarm.
                Intent nextIntent = ((ActMain)getContext()).env.makeNextIntent(ActAlarmForm.class);
                nextIntent.putExtra("KEY_CLIP_ID", program.id);
                if ( -1 < program.alarm_id ) {
                    Uri itemUri = AlarmData.meta.getItemURI(program.alarm_id);
                    nextIntent.setData(itemUri);
                } else {
                    ProgramInfo p = new ProgramInfo(ProgramInfo.toGuideItem(program, program.station.station_name), program.station.station_name, false);
                    p.encode(nextIntent);
                }

                ((ActMain)getContext()).env.moveScreen(nextIntent);
            }
        });
    }

    private void showConfirmDialog(final Program program) {
        new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The linked alarm row is deleted first and then the clip; a clip without
                        // an alarm goes straight to the clip delete.
                        if ( -1 < program.alarm_id ) {
                            Uri deleteUri = AlarmData.meta.getItemURI(program.alarm_id);
                            ((ActMain) getContext()).env.cr.delete(deleteUri, null, null );
                        }

                        ProgramClip.delete(getContext(), program);

                        Toast.makeText(getContext(), "クリップを削除しました", Toast.LENGTH_SHORT).show();
                    }
                })
                .setTitle(R.string.myclip_delete_program_dialog_title)
                .setMessage(R.string.myclip_delete_dialog_text)
                .show();
    }
}
