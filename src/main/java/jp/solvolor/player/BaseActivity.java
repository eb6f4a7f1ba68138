package jp.solvolor.player;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the main activity. Full-screen pages go into the container that getContainerId names;
 * pages added with addFragment stack under their simple class name, which is what
 * FragmentController.popFragment pops by.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getContainerId();

    /**
     * Pushes a full-screen page. State loss is allowed because this also runs from callbacks that
     * may fire after the state is saved.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(getContainerId(), fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the full-screen page, without a back stack entry.
     */
    public void replaceFragment(Fragment fragment) {
        replaceFragmentWithAnimation(fragment, ActCustomSchema.PAGE_ANIMATION_NONE);
    }

    /**
     * Replaces the full-screen page, without a back stack entry, with the enter and exit
     * animations of the PAGE_ANIMATION_* row given.
     */
    public void replaceFragmentWithAnimation(Fragment fragment, int animation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (1 <= animation && animation < ActCustomSchema.page_animation_list.length) {
            int[] anim = ActCustomSchema.page_animation_list[animation];
            transaction.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
        }
        transaction.replace(getContainerId(), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pops every back stack entry at once.
     */
    public void popAll() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(
                    fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
