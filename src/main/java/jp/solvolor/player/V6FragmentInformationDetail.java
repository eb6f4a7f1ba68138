/*
 * Detail screen for one information entry: create encodes the SolvolorInformation into the
 * arguments, and onViewCreated decodes it, fills the header, category, date and title views,
 * renders the body into a WebViewWrapper as a small HTML page, and records the entry as read. An
 * entry is recorded through RealmOperation only when its id is not yet in the stored read list,
 * and only then is an UpdateReadInformationListEvent published on RxBus. A Karte view event is
 * sent every time the view is created.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;

public class V6FragmentInformationDetail extends SolvolorFragmentBase {
    ImageView imageView_Menu;
    TextView tvHeaderTitle;
    ImageView btnHeaderBack;
    TextView tvText;
    WebViewWrapper wvw;

    static final String ARG_INFO = "info";

    public static V6FragmentInformationDetail create(@NonNull SolvolorInformation info) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(ARG_INFO, info.encode());
        V6FragmentInformationDetail fragment = new V6FragmentInformationDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_information_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent before decoding, so it fires even when the info cannot be read.
        KarteManager.getInstance().sendViewEvent("menu_information_content","各お知らせ / メンテナンスページ内容");

        imageView_Menu = view.findViewById(R.id.imageView_Menu);
        tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle);
        btnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        imageView_Menu.setVisibility(View.GONE);
        tvHeaderTitle.setText("お知らせ");
        // The back button delegates to the activity's back handling.
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                env.act.onBackPressed();
            }
        });

        // Only openBrowser is acted on, forwarding links to the activity; close requests and title
        // updates are ignored.
        wvw = new WebViewWrapper(env.act.env, env.getSolvolor(),env.getMeta(), true,
                view.findViewById(R.id.wvContent), "information detail", new WebViewWrapper.Callback() {
            @Override
            public void onRequestClosing() {
            }
            @Override
            public void updateTitle(String title) {
            }
            @Override
            public void openBrowser(String url) {
                env.act.open_browser(url);
            }
        });

        // Any failure while decoding or filling views is printed and swallowed, leaving whatever
        // was already set on screen.
        try {
            Bundle arguments = getArguments();
            final SolvolorInformation info = SolvolorInformation.decode(arguments.getByteArray(ARG_INFO));
            if (info != null) {
                final TextView textView_Category = view.findViewById(R.id.textView_Category);
                final TextView tvBody = view.findViewById(R.id.tvBody);
                // tvBody shows the body as parsed HTML, and the web view below shows it again
                // through renderInformationDetail.
                tvBody.setText(Html.fromHtml(info.body));
                textView_Category.setText(info.category_name);

                // Category ids are compared exactly: "info" and "maitenance" get their own icons
                // and any other id falls back to the campaign icon; a null category_id throws and
                // ends in the catch below.
                if (info.category_id.equals("info")) {
                    textView_Category.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_info_red_12dp,0,0,0);
                } else if (info.category_id.equals("maitenance")) {
                    textView_Category.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_maintenance_gray, 0, 0, 0);
                } else {
                    textView_Category.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_campaign_yellow, 0, 0, 0);
                }

                final TextView textView_Date = view.findViewById(R.id.tvDate);
                textView_Date.setText(SolvolorTime.formatDateForInformation(info.getDataLong()));
                final TextView textView_Title = view.findViewById(R.id.tvTitle);
                textView_Title.setText(DataUtil.font_taisaku(info.title, false));

                wvw.getView().setVerticalScrollBarEnabled(false);
                wvw.setContent(renderInformationDetail(info), "text/html");

                // Checking before inserting keeps the read list free of duplicates and avoids
                // publishing an event when nothing changed.
                if (!(RealmOperation.getReadInformationRealmDTO().getReadInformationIdList().contains(info.id))) {
                    RealmOperation.insertReadInformationId(info.id);
                    RxBus.publish(new UpdateReadInformationListEvent());
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Header cleanup runs only while the view still exists.
        if(getView() != null) V6Styler.disposeHeaderClose(getView());
        super.onDestroyView();
    }


    /**
     * Wraps the body in a minimal UTF-8 document with 1em body padding and small font text;
     * font_taisaku is applied with true here, while the title view uses false.
     */
    public String renderInformationDetail(SolvolorInformation info) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<head>");
        stringBuilder.append("<style>");
        stringBuilder.append("body{padding:1em}");
        stringBuilder.append("</style>");
        stringBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        stringBuilder.append("</head>");
        stringBuilder.append("<body>");
        stringBuilder.append("<p><font size=\"2\">");
        stringBuilder.append(DataUtil.font_taisaku(info.body, true));
        stringBuilder.append("</p>");
        stringBuilder.append("</body>");

        return stringBuilder.toString();
    }
}
