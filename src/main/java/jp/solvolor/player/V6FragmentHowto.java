/*
 * Screen that lists the entries of one how-to item: create stores the encoded how-to map and the
 * selected id in the arguments, and onViewCreated decodes them, titles the close header with the
 * item's title and fills llContent with one tappable row per entry that has an id. Tapping a row
 * asks the activity to open the how-to for that entry's id, passing the same map along.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.ArrayList;

import jp.solvolor.LibClient.SolvolorHowto;

public class V6FragmentHowto extends SolvolorFragmentBase {

    public static V6FragmentHowto create(@NonNull SolvolorHowto.Map map, @NonNull String id) {
        Bundle bundle = new Bundle();
        V6FragmentHowto fragment = new V6FragmentHowto();
        bundle.putBundle(ARG_MAP, map.encodeBundle());
        bundle.putString(ARG_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    static final String ARG_MAP = "map";
    static final String ARG_ID = "id";

    ImageView imageView_Menu;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    ////////////////////////////////////////////////////////////////
    // Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_howto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView_Menu = view.findViewById(R.id.imageView_Menu);
        imageView_Menu.setVisibility(View.GONE);
        // The header is set up with an empty title first so it is configured even when the id is
        // not found; it is retitled below when the item exists.
        V6Styler.updateHeaderClose(env, view, true, "", 1);

        Bundle arguments = getArguments();
        LinearLayout llContent = view.findViewById(R.id.llContent);
        // The map is rebuilt from the bundle written by create; an id missing from it gives a null
        // howto and leaves llContent empty.
        SolvolorHowto.Map map = SolvolorHowto.decodeMap(arguments.getBundle(ARG_MAP));
        SolvolorHowto howto = map.get(arguments.getString(ARG_ID));
        if(howto != null) {
            V6Styler.updateHeaderClose(env, view, true, howto.title, 1);
            ArrayList<SolvolorHowto.Entry> list_entry = howto.list_entry;
            if(list_entry != null) {
                StringBuilder sb = new StringBuilder();
                int index =0;
                for(final SolvolorHowto.Entry entry : list_entry) {
                    // Entries with a null or empty id get no row; their titles only go into sb,
                    // separated by newlines.
                    if(TextUtils.isEmpty(entry.id)) {
                        if(sb.length() > 0) sb.append("\n");
                        sb.append(entry.title);
                        continue;
                    }
                    // index counts rows added so far, so the leading divider is inflated only
                    // before the first row, and each row is then followed by its own divider. For
                    // two entries with ids the result is divider, row, divider, row, divider.
                    if(index == 0) {
                        // line
                        env.getLayoutInflater().inflate(R.layout.inc_howto_divider, llContent, true);
                    }
                    View view_entry = env.getLayoutInflater().inflate(R.layout.inc_howto_child, llContent, false);
                    // Copied into a final local so each click listener captures its own entry's
                    // id.
                    final String id = entry.id;
                    view_entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                            env.act.openHowto(map, id);
                        }
                    });
                    ((TextView) view_entry.findViewById(R.id.tvText)).setText(entry.title);
                    llContent.addView(view_entry);

                    // line
                    env.getLayoutInflater().inflate(R.layout.inc_howto_divider, llContent, true);
                    ++ index;
                }
            }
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
}
