/*
 * Renders one page of the feature tutorial from a page number stored in its arguments. newInstance
 * puts the page under KEY_PAGE. onCreateView reads it back, defaulting to 0, and picks a matching
 * pair of image and text drawables. Pages other than 1 and 2 show the first pair.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.solvolor.player.databinding.FragmentAppFeaturePageBinding;

/**
 * アプリ機能説明Fragment
 */
public class FragmentAppFeaturePage extends Fragment {

    private static final String KEY_PAGE = "KEY_PAGE";

    private FragmentAppFeaturePageBinding binding;

    public static FragmentAppFeaturePage newInstance(final int page) {
        final Bundle b = new Bundle();
        b.putInt(KEY_PAGE, page);
        final FragmentAppFeaturePage f = new FragmentAppFeaturePage();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAppFeaturePageBinding.inflate(inflater, container, false);
        // A missing KEY_PAGE reads as 0, so such a page shows the first image and text.
        int page = getArguments().getInt(KEY_PAGE, 0);
        int imageId = R.drawable.app_feature_image_1;
        int textId = R.drawable.app_feature_text_1;
        switch (page) {
            case 1:
                imageId = R.drawable.app_feature_image_2;
                textId = R.drawable.app_feature_text_2;
                break;
            case 2:
                imageId = R.drawable.app_feature_image_3;
                textId = R.drawable.app_feature_text_3;
                break;
            // Page 0 and any other value, such as 3, keep the image_1/text_1 defaults set above.
            case 0:
            default:
                break;
        }
        binding.image.setImageResource(imageId);
        binding.imageText.setImageResource(textId);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
