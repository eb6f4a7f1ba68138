/*
 * Hosts the clip screen's tab bar and a container for the clip list below it. Checking a tab calls
 * replaceContent. That either tells the list already in the container to switch data type or
 * places a new list there. onActivityCreated clicks the program tab so the program list is shown
 * first.
 */
package jp.solvolor.Player.views.clip;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import jp.solvolor.Player.R;
import jp.solvolor.Player.views.common.AbsFragmentBase;

/**
 * クリップ
 */
public class FragmentClip extends AbsFragmentBase {

    public FragmentClip() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                       final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_clip, container, false);

        final RadioGroup radioGroup = view.findViewById(R.id.clip_tabs);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.clip_tab_program: replaceContent(FragmentClipList.class, FragmentClipList.DATA_TYPE_PROGRAM); break;
                    case R.id.clip_tab_onair: replaceContent(FragmentClipList.class, FragmentClipList.DATA_TYPE_ONAIR); break;
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has installed the tab listener, so this click takes the same
        // path as a user tap.
        getView().findViewById(R.id.clip_tab_program).performClick();
    }

    private void replaceContent(final Class<? extends Fragment> fClass, int dataType) {
        final FragmentManager fm = getChildFragmentManager();

        Fragment f = null;
        if(fClass.equals(FragmentClipList.class)){
            // Reuse if alive, create new one otherwise
            final Fragment current = fm.findFragmentById(R.id.clip_container);
            // Reusing the live list keeps its adapters and only restarts its loader for the new
            // type; a new list is created only when the container is empty or holds another
            // fragment.
            if ( current instanceof FragmentClipList ) {
                ((FragmentClipList)current).setDataType(dataType);
            } else {
                f = FragmentClipList.newInstance(dataType);
            }
        }else{
            try {
                // Other fragment classes are built through their no-argument constructor; if that
                // fails, f stays null and no transaction is committed.
                f = fClass.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if ( f != null ) {
            fm.beginTransaction().replace(R.id.clip_container, f).commit();
        }
    }

}
