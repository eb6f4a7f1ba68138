/*
 * An onboarding screen where the user picks a gender and types a birth month as YYYY/MM. Two text
 * watchers take turns on the birth-month field: one reformats the text, and the other runs after
 * that reformat to fix the cursor, swap the first back in and recheck whether saving is allowed.
 * Saving writes the profile to local storage, marks it saved in preferences, sends click events
 * and closes. Skipping only marks the profile saved and reports the skip.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentUserProfileBinding;
import jp.solvolor.player.realm.RealmOperation;

public class FragmentUserProfile extends SolvolorFragmentBase {
    private FragmentUserProfileBinding binding;

    /**
     * Length of the birth-month text after the last reformat. Comparing it with the current length
     * tells a deletion from an insertion.
     */
    private int beforeTextSize = 0;
    /**
     * Set once any gender is chosen and never cleared in this class, and the save button stays
     * disabled until it is set.
     */
    private boolean isSelectedGender = false;
    /**
     * While the field has focus, a one-digit month is not padded, so the user can keep typing the
     * second digit.
     */
    private boolean hasFocusBirth = false;

    /**
     * A calendar in Asia/Tokyo time that isFeatureMonth reuses to read the current year and month.
     */
    private Calendar now;

    public static FragmentUserProfile newInstance() {

        Bundle args = new Bundle();

        FragmentUserProfile fragment = new FragmentUserProfile();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The watcher that is active during normal typing, so each edit triggers a reformat.
     */
    private final TextWatcher birthMonthChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            birthMonthAutoCompletion();
        }
    };

    /**
     * Installed only for the setText inside birthMonthAutoCompletion. It records the new length,
     * puts the cursor at the end when the field is focused, then removes itself and restores
     * birthMonthChangeListener, so the reformat's own edit does not start another reformat.
     */
    private final TextWatcher autoEditChangeLister = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int inputLength = binding.birthMonth.length();
            beforeTextSize = inputLength;
            if (hasFocusBirth) {
                binding.birthMonth.setSelection(inputLength);
            }

            binding.birthMonth.removeTextChangedListener(this);
            binding.birthMonth.addTextChangedListener(birthMonthChangeListener);

            updateSave();
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Pan mode keeps the focused field visible above the keyboard by shifting the window
        // instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        binding = FragmentUserProfileBinding.inflate(inflater, container, false);
        now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.getRoot().setOnClickListener(v -> {
        });
        KarteManager.getInstance().sendViewEvent("onboarding_profile", "プロフィール登録画面");

        binding.birthMonth.setOnFocusChangeListener((v, hasFocus) -> {
            this.hasFocusBirth = hasFocus;
            if (!hasFocus) {
                birthMonthAutoCompletion();
            }
        });

        binding.genderGroup.setOnCheckedChangeListener((group, checkedId) -> {
            isSelectedGender = true;
            updateSave();
        });

        binding.saveButton.setOnClickListener(v -> {
            // Slashes are stripped, so "1990/05" is saved and reported as "199005".
            String birthMonth = binding.birthMonth.getText().toString().replace("/", "");
            save(getGender(), birthMonth);

            // Skip sets the same flag, so either path marks the profile step as done.
            PreferencesUtils.putBoolean(env.context, "KEY_IS_SAVED_PROFILE", true);

            HashMap<String, Object> params = new HashMap<>();

            // Maps getGender's codes 1 and 2 to male and female. Code 0, for no selection or any
            // other button, becomes other.
            switch (getGender()) {
                case 1:
                    params.put("gender", "male");
                    break;
                case 2:
                    params.put("gender", "female");
                    break;
                default:
                    params.put("gender", "other");
                    break;
            }
            params.put("birth_month", birthMonth);

            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "user_profile_register", "Z-1-0", "", params);
            TreasureDataManager.getInstance().sendProfileClickEvent(env.act.solvolor, "user_profile_register", "Z-1-0", "", params);

            env.act.getFragmentController().clearFullScreenFragment();
        });

        binding.doneButton.setOnClickListener(v -> {
            PreferencesUtils.putBoolean(env.context, "KEY_IS_SAVED_PROFILE", true);
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "user_profile_skip", "Z-1-0", "", new HashMap<String, Object>());
            env.act.getFragmentController().clearFullScreenFragment();
        });


        binding.birthMonth.addTextChangedListener(birthMonthChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void birthMonthAutoCompletion() {
        // Swaps the watchers before the setText below, so that write triggers autoEditChangeLister
        // and not this method again.
        binding.birthMonth.removeTextChangedListener(birthMonthChangeListener);
        binding.birthMonth.addTextChangedListener(autoEditChangeLister);

        int inputLength = binding.birthMonth.length();
        boolean isDeleteKey = beforeTextSize > inputLength;
        String str = binding.birthMonth.getText().toString();

        str = str.replace("/", "");

        // Trace: typing "19905" gives length 5 with no deletion, so the year is "1990" and the
        // month "5". It shows as "1990/5" while focused and as "1990/05" after focus is lost.
        // Deleting "1990/0" down to "1990/" gives length 5 with a deletion, so the slash is
        // dropped and "1990" remains. Shorter input passes through with no slash added.
        if (inputLength == 5 && isDeleteKey) {
            str = str.substring(0, 4);
        } else if (inputLength >= 5) {
            String year = str.substring(0, 4);
            String month = str.substring(4);
            if (!hasFocusBirth && month.length() == 1 && !month.equals("0")) {
                month = "0" + month;
            }
            str = year + "/" + month;
        }

        // Caps the text at YYYY/MM: "1990/123" becomes "1990123", then "1990/123", then "1990/12".
        if (str.length() > 7) {
            str = str.substring(0, 7);
        }

        binding.birthMonth.setText(str);
    }

    private void updateSave() {
        String birthMonthText = binding.birthMonth.getText().toString();
        // The short-circuit order matters: isFeatureMonth parses the text with no checks of its
        // own and is reached only after the pattern has matched.
        boolean isOk = isSelectedGender && hasMatchingMonthPattern(birthMonthText) && !isFeatureMonth(birthMonthText);

        binding.saveButton.setEnabled(isOk);
    }

    private boolean hasMatchingMonthPattern(String str) {
        // Accepts years 1900 to 2099 and months 01 to 12 separated by a slash, such as "1990/05"
        // but not "1990/5".
        String regularExpression = "^(19[0-9]{2}|20[0-9]{2})/(0[1-9]|1[0-2])$";

        return str.matches(regularExpression);
    }

    private boolean isFeatureMonth(String str) {
        String[] monthArray = str.split("/");

        int year = Integer.parseInt(monthArray[0]);
        int month = Integer.parseInt(monthArray[1]);

        now.setTimeInMillis(System.currentTimeMillis());
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;

        // A month counts as future when its year is later, or when the year matches and the month
        // is later, so the current month is allowed. Calendar.MONTH is zero-based, hence the +1
        // above.
        return year > nowYear || (year == nowYear && month > nowMonth);
    }

    private int getGender() {
        int selectedId = binding.genderGroup.getCheckedRadioButtonId();

        if (selectedId == R.id.gender_man) {
            return 1;
        } else if (selectedId == R.id.gender_woman) {
            return 2;
        } else {
            return 0;
        }
    }

    private void save(int gender, String birthMonth) {
        RealmOperation.insertOrUpdateUserProfile(gender, birthMonth);
    }
}
