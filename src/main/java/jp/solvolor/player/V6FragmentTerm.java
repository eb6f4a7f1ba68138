/*
 * Shows the terms page in a WebView, with a close button that goes back. onViewCreated records a
 * view event and builds the page URL from the base URL the metadata returns for key 50 plus a
 * fixed path. It then enables JavaScript and loads the page.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.KarteManager;

public class V6FragmentTerm extends SolvolorFragmentBase {

    /**
     * The arguments bundle is empty, so the page takes no parameters.
     */
    public static V6FragmentTerm create() {
        Bundle bundle = new Bundle();

        V6FragmentTerm fragmentTerm = new V6FragmentTerm();
        fragmentTerm.setArguments(bundle);

        return fragmentTerm;
    }

    ////Member Views
    WebView webView_Term;
    ImageButton button_CloseTerm;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_menu_term, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KarteManager.getInstance().sendViewEvent("mypage_terms_of_service", "利用規約");

        webView_Term = view.findViewById(R.id.webView_Term);
        button_CloseTerm = view.findViewById(R.id.button_CloseTerm);

        String url = env.getSolvolor().getMeta().getURL(50) + "/rg/app/sp_guidelines.html";

        // JavaScript is enabled before loadUrl so that the setting is in place for the first load.
        webView_Term.getSettings().setJavaScriptEnabled(true);
        webView_Term.loadUrl(url);

        //閉じるボタン
        button_CloseTerm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is reported to the visual-tracking hook before the back press closes
                // the fragment.
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                env.act.onBackPressed();
            }
        });
    }
}
