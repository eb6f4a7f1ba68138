package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.AuthStateManager;
import jp.solvolor.LibClient.PlayCommandTest.DeviceAudioTrack;
import jp.solvolor.player.start.ReturningUser;
import jp.solvolor.player.start.ServiceHost;

/**
 * From the launcher: My Page and the screens it opens, and the area-free
 * purchase reached from the main screen, on this host where no Play billing service answers;
 * the login through the browser (a device with one) against the stand-in's sign-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountScreensTest {
    private MainScreenRig rig;
    private ActCustomSchema act;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
        ServiceHost.installBrowser(rig.app);
        act = rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private View myPage() throws InterruptedException {
        rig.tapTab(R.id.ll_my_page_container);
        MainScreenRig.waitFor("My Page", () -> rig.shown() instanceof FragmentMyPage && rig.shown().getView() != null);
        return rig.shown().getView();
    }

    private View fullScreen(Class<? extends Fragment> screen) throws InterruptedException {
        MainScreenRig.waitFor(screen.getSimpleName(), () -> screen.isInstance(act.getFragmentController().fullScreenFragment())
                && act.getFragmentController().fullScreenFragment().getView() != null);
        return act.getFragmentController().fullScreenFragment().getView();
    }


    private View inTab(Class<? extends Fragment> screen) throws InterruptedException {
        MainScreenRig.waitFor(screen.getSimpleName(), () -> screen.isInstance(rig.shown()) && rig.shown().getView() != null);
        return rig.shown().getView();
    }

    /**
     * The main screen has asked AppAuth for a sign-in (requestCode): AppAuth's activity opens the
     * server's page in the browser; the server redirects to the app's redirect URI, which Android
     * hands to the launcher; the launcher forwards it to AppAuth's receiver, and AppAuth's
     * activity answers the main screen. In the browser the user signs in as account, or as the
     * page's default user when it is null. Returns the redirect URI the server answered.
     */
    private Uri signInInTheBrowser(int requestCode) throws Exception {
        return signInInTheBrowser(requestCode, null);
    }

    private Uri signInInTheBrowser(int requestCode, String account) throws Exception {
        ShadowActivity.IntentForResult[] signIn = new ShadowActivity.IntentForResult[1];
        MainScreenRig.waitFor("the sign-in", () -> (signIn[0] = shadowOf(act).getNextStartedActivityForResult()) != null
                && signIn[0].requestCode == requestCode);
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, signIn[0].intent).setup();
        Intent[] opened = new Intent[1];
        MainScreenRig.waitFor("the browser", () -> (opened[0] = shadowOf(rig.app).getNextStartedActivity()) != null
                && "com.android.chrome".equals(opened[0].getPackage()));
        Intent browser = opened[0];
        auth.pause().stop();

        HttpURLConnection http = (HttpURLConnection) new URL(browser.getDataString()
                + (account == null ? "" : "&login_hint=" + account)).openConnection();
        http.setInstanceFollowRedirects(false);
        Uri location = Uri.parse(http.getHeaderField("Location"));
        Intent redirect = new Intent(Intent.ACTION_VIEW, location).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo launcher = rig.app.getPackageManager().resolveActivity(redirect, 0).activityInfo;
        assertEquals(InitTermActivity.class.getName(), launcher.name);
        Robolectric.buildActivity(InitTermActivity.class, redirect.setClassName(launcher.packageName, launcher.name)).setup();
        Intent[] forwarded = new Intent[1];
        MainScreenRig.waitFor("the redirect forwarded to AppAuth", () -> (forwarded[0] = shadowOf(rig.app).getNextStartedActivity()) != null
                && RedirectUriReceiverActivity.class.getName().equals(forwarded[0].getComponent().getClassName()));
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, forwarded[0]).setup();
        Intent[] response = new Intent[1];
        MainScreenRig.waitFor("the redirect handed to AppAuth's activity", () -> (response[0] = shadowOf(rig.app).getNextStartedActivity()) != null
                && response[0].getData() != null && AuthorizationManagementActivity.class.getName().equals(response[0].getComponent().getClassName()));
        auth.newIntent(response[0]).restart().resume();
        assertTrue(auth.get().isFinishing());
        shadowOf(act).receiveResult(signIn[0].intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
        return location;
    }

    /** The area check runs again (the device's GPS reports again meanwhile), then the tabs. */
    private void areaCheckedAgain() throws InterruptedException {
        MainScreenRig.waitFor("the area check again", () -> act.getFragmentController().fullScreenFragment() instanceof V6FragmentAreaCheck);
        MainScreenRig.waitFor("the tabs", () -> {
            ReturningUser.locate(rig.app);
            return act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment;
        });
    }

    /** A user not logged in opens My Page, the member info (free plan), then the history. */
    @Test
    public void myPageOpensMemberInfoAndHistory() throws Exception {
        View page = myPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvLogin).getVisibility());
        rig.tap(page.findViewById(R.id.user_info));
        View info = inTab(FragmentMemberInfo.class);
        assertEquals("無料プラン", ((TextView) info.findViewById(R.id.member_status)).getText().toString());

        act.onBackPressed();
        inTab(FragmentMyPage.class);
        rig.tap(rig.shown().getView().findViewById(R.id.listening_history));
        View history = inTab(FragmentHistory.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_history).getVisibility());
    }

    /** The program the user listened to is in My Page's history; its menu deletes it. */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void historyListsWhatWasPlayedAndItsMenuDeletesIt() throws Exception {
        MainScreenRig.waitFor("the programs on air", () -> V6MinimizePlayer.getInstance().getLiveProgramMap() != null);
        rig.open(Uri.parse("solvolor://solvolor.jp/player_control/play?station_id=TBS"));
        MainScreenRig.waitFor("TBS playing", () -> act.solvolor.getPlayStatus().isPlaying());

        rig.tap(myPage().findViewById(R.id.listening_history));
        View history = inTab(FragmentHistory.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        MainScreenRig.waitFor("the history's row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(MainScreenRig.texts(MainScreenRig.rows(list).get(0).itemView).contains(MainScreenRig.onAirTitle("TBS")));
        rig.tap(MainScreenRig.rows(list).get(0).itemView.findViewById(R.id.my_list_action_view));
        MainScreenRig.waitFor("the history's menu", () -> rig.find(HistoryBottomSheetFragment.class) != null
                && rig.find(HistoryBottomSheetFragment.class).getView() != null);
        rig.tap(rig.find(HistoryBottomSheetFragment.class).requireView().findViewById(R.id.delete));
        MainScreenRig.waitFor("the history emptied", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_history).getVisibility());
        act.solvolor.play_stop(jp.solvolor.LibBase.PlayStopReason.UserControl); // the play this test started ends with it
    }

    /**
     * My Page's restore finds no purchase; from its area picker the user opens the plans,
     * then the in-app purchase; no billing service answers, so the purchase does not happen and the
     * user stays on the free plan.
     */
    @Test
    public void purchaseFromTheAreaPickerLeavesTheUserUnpaid() throws Exception {
        View page = myPage();
        // The restore finds no purchase and says so.
        ShadowAlertDialog.reset();
        rig.tap(page.findViewById(R.id.purchased_restore));
        MainScreenRig.waitFor("the restore's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rig.app.getString(R.string.dialog_error_restore_not_billing), shadowOf(restore).getTitle().toString());
        rig.tap(restore.getButton(DialogInterface.BUTTON_NEGATIVE));

        rig.tap(page.findViewById(R.id.location_picker_container));
        View area = fullScreen(V6FragmentArea.class);
        assertEquals(View.VISIBLE, area.findViewById(R.id.linear_NonPremium).getVisibility());
        rig.tap(area.findViewById(R.id.button_premium_detail));
        View plans = fullScreen(FragmentSelectPlan.class);
        assertEquals(View.VISIBLE, plans.findViewById(R.id.free_user).getVisibility());

        rig.tap(plans.findViewById(R.id.billing));
        MainScreenRig.waitFor("the purchase sheet", () -> rig.find(FragmentAreaFreeBillingBottomSheet.class) != null
                && rig.find(FragmentAreaFreeBillingBottomSheet.class).getView() != null);
        rig.tap(rig.find(FragmentAreaFreeBillingBottomSheet.class).requireView().findViewById(R.id.billing));

        // The main screen took the purchase (it closes the sheet) and the purchase did not start.
        MainScreenRig.waitFor("the sheet closed", () -> rig.find(FragmentAreaFreeBillingBottomSheet.class) == null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(act.solvolor.getLoginState().isAreaFree());
        assertTrue(act.getFragmentController().fullScreenFragment() instanceof FragmentSelectPlan);
        assertEquals(View.VISIBLE, plans.findViewById(R.id.free_user).getVisibility());
        assertEquals(View.GONE, plans.findViewById(R.id.area_free_user).getVisibility());
    }

    /**
     * A member whose payment has stopped logs in; after the area check the unpaid warning
     * shows, and the user asks not to see it for a week.
     */
    @Test
    public void anUnpaidMemberIsWarnedAfterLogin() throws Exception {
        View page = myPage();
        MainScreenRig.waitFor("the sign-in server's configuration",
                () -> AuthStateManager.getInstance(rig.app).getCurrent().getAuthorizationServiceConfiguration() != null);
        rig.tap(page.findViewById(R.id.tvLogin));
        signInInTheBrowser(100, "listener2");

        MainScreenRig.waitFor("the unpaid warning", () -> {
            ReturningUser.locate(rig.app);
            return act.getFragmentController().fullScreenFragment() instanceof FragmentUnpaid
                    && act.getFragmentController().fullScreenFragment().getView() != null;
        });
        View warning = act.getFragmentController().fullScreenFragment().requireView();
        rig.tap(warning.findViewById(R.id.check));
        rig.tap(warning.findViewById(R.id.done_button));
        TabScreensRig.tabs(act);
        assertTrue(act.solvolor.pref().getLong("suppress_unpaid:listener2@example.jp", 0) > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
    }

    /**
     * From My Page a paid member (the test adds one: the server's data holds none) logs in in
     * the browser; the server redirects to the app's redirect URI, the app exchanges the code and
     * checks the ID token, shows the area-free notice, checks the area again, and My Page then shows
     * the member; the logout from the member info brings the login back and ends the sign-in's token.
     */
    @Test
    public void loginThroughTheBrowser() throws Exception {
        MainScreenRig.addPaidMember(rig.server, "paid1", "paid-pass1");
        View page = myPage();
        MainScreenRig.waitFor("the sign-in server's configuration",
                () -> AuthStateManager.getInstance(rig.app).getCurrent().getAuthorizationServiceConfiguration() != null);
        rig.tap(page.findViewById(R.id.tvLogin));
        signInInTheBrowser(100, "paid1");

        // The area-free member's notice, then the area check again and the tabs.
        MainScreenRig.waitFor("the area-free notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        rig.tap(notice.findViewById(R.id.btnOk));
        areaCheckedAgain();
        assertTrue(act.solvolor.getLoginState().isLogin());
        assertTrue(act.solvolor.getLoginState().isAreaFree());

        page = myPage();
        assertEquals(View.GONE, page.findViewById(R.id.tvLogin).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.purchased_restore).getVisibility());

        // From the member info the user links a Google account in the browser: the member info
        // then shows it linked.
        rig.tap(page.findViewById(R.id.user_info));
        View info = inTab(FragmentMemberInfo.class);
        rig.tap(info.findViewById(R.id.link_button_google));
        signInInTheBrowser(205, "paid1"); // SNSProvider.GOOGLE's request code
        ImageView google = info.findViewById(R.id.link_button_google);
        MainScreenRig.waitFor("the link shown", () -> google.getDrawable() != null
                && shadowOf(google.getDrawable()).getCreatedFromResId() == R.drawable.ic_sns_unlink);
        assertTrue(act.solvolor.getLoginState().account_data.providers.contains("google"));

        // The user edits the member data on the web page; the service's link that it is done
        // closes the page and the member info is fetched again.
        rig.tap(info.findViewById(R.id.edit_account_data));
        fullScreen(FragmentEditUserInfo.class);
        rig.open(Uri.parse("solvolor://solvolor.jp/userinfo_updated"));
        MainScreenRig.waitFor("the member info again", () -> act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment
                && rig.shown() instanceof FragmentMemberInfo && !AuthManager.getInstance().isFetchingUserInfo());

        // Logout from the member info: the area is checked again, and My Page offers the login;
        // the sign-in's access token reads no member any more.
        String access = AuthManager.getInstance().getAccessToken();
        rig.tap(info.findViewById(R.id.logout));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        rig.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        areaCheckedAgain();
        assertFalse(act.solvolor.getLoginState().isLogin());
        page = myPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvLogin).getVisibility());
        HttpURLConnection userInfo = (HttpURLConnection) new URL(rig.server.baseUrl() + "/oidc/userinfo").openConnection();
        userInfo.setRequestProperty("Authorization", "Bearer " + access);
        assertEquals(401, userInfo.getResponseCode());
    }

    /** A new user signs in in the browser from My Page as the sign-in page's own user, and opens the member info. */
    private View signedInMemberInfo() throws Exception {
        View page = myPage();
        MainScreenRig.waitFor("the sign-in server's configuration",
                () -> AuthStateManager.getInstance(rig.app).getCurrent().getAuthorizationServiceConfiguration() != null);
        rig.tap(page.findViewById(R.id.tvLogin));
        signInInTheBrowser(100);
        areaCheckedAgain();
        assertTrue(act.solvolor.getLoginState().isLogin());
        rig.tap(myPage().findViewById(R.id.user_info));
        return inTab(FragmentMemberInfo.class);
    }

    /** The sign-in gives a free member; the member info names the member's plan, as the server's data names it. */
    @Test
    public void aSignInGivesAFreeMemberWhoseMemberInfoNamesItsPlan() throws Exception {
        View info = signedInMemberInfo();
        assertFalse(act.solvolor.getLoginState().isAreaFree());
        com.google.gson.JsonObject users = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs", "server", "base", "users.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        com.google.gson.JsonObject member = users.getAsJsonObject("users").getAsJsonObject(users.get("default_user").getAsString());
        assertEquals("free", member.get("https://solvolor.jp/oidc/claims/member_type").getAsString());
        assertEquals(member.get("https://solvolor.jp/oidc/claims/member_type_name").getAsString(),
                ((TextView) info.findViewById(R.id.member_status)).getText().toString());
    }

    /** A signed-in free member's purchase sheet asks for no login and shows no empty price (with its tax label). */
    @Test
    public void aSignedInFreeMembersPurchaseSheetAsksNoLogin() throws Exception {
        signedInMemberInfo();
        rig.tap(myPage().findViewById(R.id.location_picker_container));
        rig.tap(fullScreen(V6FragmentArea.class).findViewById(R.id.button_premium_detail));
        rig.tap(fullScreen(FragmentSelectPlan.class).findViewById(R.id.billing));
        MainScreenRig.waitFor("the purchase sheet", () -> rig.find(FragmentAreaFreeBillingBottomSheet.class) != null
                && rig.find(FragmentAreaFreeBillingBottomSheet.class).getView() != null);
        View sheet = rig.find(FragmentAreaFreeBillingBottomSheet.class).requireView();
        MainScreenRig.pressable(sheet.findViewById(R.id.billing));
        assertFalse(sheet.findViewById(R.id.login).isShown());
        TextView price = sheet.findViewById(R.id.price);
        assertFalse(price.getText().length() == 0 && (price.isShown() || sheet.findViewById(R.id.plan_tax_included).isShown()));
    }

    /** A provider linked from the member info and then unlinked there is gone from it. */
    @Test
    public void anUnlinkedProviderIsGoneFromTheMemberInfo() throws Exception {
        View info = signedInMemberInfo();
        ImageView google = info.findViewById(R.id.link_button_google);
        // a finger finds it: shown, with a size, showing the link's image
        MainScreenRig.waitFor("the link button", () -> google.isShown() && google.getWidth() > 0 && google.getHeight() > 0);
        assertEquals(R.drawable.ic_sns_link, shadowOf(google.getDrawable()).getCreatedFromResId());
        assertEquals("Google", ((TextView) ((android.view.ViewGroup) google.getParent()).getChildAt(1)).getText().toString()); // its word beside it
        rig.tap(google);
        signInInTheBrowser(205); // SNSProvider.GOOGLE's request code
        MainScreenRig.waitFor("the link shown", () -> google.getDrawable() != null
                && shadowOf(google.getDrawable()).getCreatedFromResId() == R.drawable.ic_sns_unlink);

        rig.tap(google);
        MainScreenRig.waitFor("the unlink shown", () -> shadowOf(google.getDrawable()).getCreatedFromResId() == R.drawable.ic_sns_link
                && !AuthManager.getInstance().isFetchingUserInfo());
        assertFalse(act.solvolor.getLoginState().account_data.providers.contains("google"));
        // opened again, the member info shows Google not linked
        act.onBackPressed();
        rig.tap(inTab(FragmentMyPage.class).findViewById(R.id.user_info));
        ImageView again = inTab(FragmentMemberInfo.class).findViewById(R.id.link_button_google);
        assertEquals(R.drawable.ic_sns_link, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    /**
     * A user not logged in opens My Favorites; the login prompt's sign-up goes through the
     * browser, where the server makes a new free member; the app signs it in, checks the area
     * again and says the registration is complete.
     */
    @Test
    public void registrationThroughTheBrowser() throws Exception {
        MainScreenRig.waitFor("the sign-in server's configuration",
                () -> AuthStateManager.getInstance(rig.app).getCurrent().getAuthorizationServiceConfiguration() != null);
        rig.tapTab(R.id.ll_my_favorite_container);
        MainScreenRig.waitFor("the login prompt", () -> rig.find(FragmentPromptLoginDialog.class) != null
                && rig.find(FragmentPromptLoginDialog.class).getView() != null);
        rig.tap(rig.find(FragmentPromptLoginDialog.class).requireView().findViewById(R.id.tv_registration));
        signInInTheBrowser(100);

        areaCheckedAgain();
        MainScreenRig.waitFor("the registration's completion", () -> rig.find(FragmentRegistrationCompleteDialog.class) != null);
        assertTrue(act.solvolor.getLoginState().isLogin());
        assertFalse(act.solvolor.getLoginState().isAreaFree());
    }
}
