/*
 * Presents a menu page with three buttons (app info, privacy policy, terms), each pushing a new
 * page through env.act.page_push when clicked. The layout is inflated in onCreateView;
 * onViewCreated then sets up the close header and registers this fragment as the listener for
 * every id in btn_id_list. onDestroyView undoes both on the same id list. onResume reports the
 * "other" state each time the page becomes visible.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class V6FragmentOther extends SolvolorFragmentBase
            implements View.OnClickListener {

    /**
     * Arguments are an empty Bundle, so nothing is carried into the fragment.
     */
    public static V6FragmentOther create(){
        Bundle args = new Bundle();
        V6FragmentOther fragment = new V6FragmentOther();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Ids with no matching case fall through with no action.
        switch( view.getId() ){
            case R.id.btnAppInfo:
                env.act.page_push(V6FragmentAppInfo.create(), 1);
                break;
            case R.id.btnPrivacyPolicy:
                env.act.page_push(V6FragmentWeb.create(
                        "https://service.example/rg/app/sp_pp.html",
                        env.getString(R.string.privacy_policy_1),
                        true), 1);
                break;
            case R.id.btnTerms:
                env.act.page_push(V6FragmentWeb.create(
                        "https://service.example/rg/app/sp_guidelines.html",
                        env.getString(R.string.terms),
                        true), 1);
                break;
        }
    }

    /**
     * Shared by onViewCreated and onDestroyView, so the same buttons get listeners and lose them;
     * a new button needs an entry here and a case in onClick.
     */
    final static int[] btn_id_list = {
            R.id.btnAppInfo, R.id.btnPrivacyPolicy, R.id.btnTerms
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.v6_frag_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        V6Styler.updateHeaderClose(env, view, true, "その他", 1);

        for (int btn_id : btn_id_list) {
            View btn = view.findViewById(btn_id);
            // A missing button in the layout is skipped rather than throwing.
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a pushed page reports this state again.
        trackState("other");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null) {
            V6Styler.disposeHeaderClose(getView());

            for (int btn_id : btn_id_list) {
                View btn = root.findViewById(btn_id);
                if (btn != null) {
                    btn.setOnClickListener(null);
                }
            }
        }
        // Called last so the header and listeners are cleared before the base class tears down the
        // view.
        super.onDestroyView();
    }

}
